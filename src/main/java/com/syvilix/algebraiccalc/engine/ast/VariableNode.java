/*
 * Holds a named symbolic variable whose value is looked up in the map passed to eval; it is never
 * constant, differentiates to 1 or 0 and simplifies to itself.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.Map;
import java.util.Set;

/** Nó de variável simbólica (ex.: x, y, z). */
public class VariableNode implements ASTNode {
    public final String name;

    public VariableNode(String name) { this.name = name; }

    @Override
    public Complex eval(Map<String, Complex> vars) {
        // A null map, as passed during constant folding, or an absent name both end in the
        // exception below.
        if (vars != null && vars.containsKey(name)) return vars.get(name);
        throw new RuntimeException("Undefined variable: '" + name + "'");
    }

    @Override
    public ASTNode diff(String variable) {
        // The derivative is 1 only for the same name, so d/dx of y is 0.
        return name.equals(variable) ? new NumberNode(1.0) : new NumberNode(0.0);
    }

    @Override
    public ASTNode simplify() { return this; }

    @Override
    public void collectVariables(Set<String> out) { out.add(name); }

    @Override public boolean isConstant() { return false; }
    @Override public boolean isZero()     { return false; }
    @Override public boolean isOne()      { return false; }

    @Override public String toString() { return name; }
}
