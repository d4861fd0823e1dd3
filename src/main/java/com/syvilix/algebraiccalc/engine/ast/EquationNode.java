/*
 * Pairs the two sides of an equation. eval yields ONE when the difference of the sides is zero by
 * Complex.isZero and ZERO otherwise. diff and simplify act on each side separately and keep the
 * equation form.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.Map;
import java.util.Set;

/** Represents left = right. Evaluates: leftVal - rightVal should be 0. */
public class EquationNode implements ASTNode {
    public final ASTNode left, right;
    public EquationNode(ASTNode l, ASTNode r) { left=l; right=r; }
    @Override public Complex eval(Map<String,Complex> env) {
        return left.eval(env).sub(right.eval(env)).isZero() ? Complex.ONE : Complex.ZERO;
    }
    @Override public ASTNode diff(String v) { return new EquationNode(left.diff(v), right.diff(v)); }
    @Override public ASTNode simplify() { return new EquationNode(left.simplify(), right.simplify()); }
    @Override public void collectVariables(Set<String> vars) { left.collectVariables(vars); right.collectVariables(vars); }
    @Override public boolean isConstant() { return left.isConstant() && right.isConstant(); }
    /**
     * Never reported as zero or one, so operator simplification never collapses an equation.
     */
    @Override public boolean isZero() { return false; }
    @Override public boolean isOne() { return false; }
    @Override public String toString() { return left.toString() + " = " + right.toString(); }
}
