/*
 * Leaf holding a fixed Complex value. eval ignores env, the derivative is zero, and simplify
 * returns the same node; other nodes fold their constant results into this type.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.Map;
import java.util.Set;

public class NumberNode implements ASTNode {
    public final Complex value;
    public NumberNode(Complex v) { value = v; }
    public NumberNode(double v) { this(new Complex(v, 0)); }
    @Override public Complex eval(Map<String,Complex> env) { return value; }
    @Override public ASTNode diff(String v) { return new NumberNode(0); }
    @Override public ASTNode simplify() { return this; }
    @Override public void collectVariables(Set<String> vars) {}
    @Override public boolean isConstant() { return true; }
    @Override public boolean isZero() { return value.isZero(); }
    /**
     * Counts as one only when the value is real and within 1e-11 of 1, rather than requiring exact
     * equality.
     */
    @Override public boolean isOne() { return value.isReal() && Math.abs(value.re-1)<1e-11; }
    /**
     * Drops any imaginary part.
     */
    public double doubleValue() { return value.re; }
    @Override public String toString() { return value.toString(); }
}
