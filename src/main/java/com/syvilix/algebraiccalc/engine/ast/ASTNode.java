/*
 * Contract shared by every expression-tree node: numeric evaluation over a variable map, symbolic
 * differentiation, simplification, variable collection and constant tests.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.Map;
import java.util.Set;

/** Base interface for all AST nodes. */
public interface ASTNode {
    Complex eval(Map<String, Complex> env);

    ASTNode diff(String variable);

    ASTNode simplify();

    void collectVariables(Set<String> vars);

    boolean isConstant();

    boolean isZero();

    boolean isOne();
}
