/*
 * Represents a prefix sign, factorial or bitwise NOT applied to one child expression. eval
 * evaluates the child first and then applies the operator. simplify simplifies the child and, when
 * it is constant, folds the whole node into a NumberNode by calling eval with no variable map.
 * diff recurses into the child and rewraps it only for the sign operators.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.Map;
import java.util.Set;

/** Unário aplicado a um nó (ex.: -expr). */
public class UnaryOpNode implements ASTNode {
    public enum Op {
        NEG("-"), POS("+"), FACT("!"), NOT("~");
        public final String symbol;
        Op(String s) { this.symbol = s; }
    }
    public final Op op;
    public final ASTNode child;

    public UnaryOpNode(Op op, ASTNode child) {
        this.op = op;
        this.child = child;
    }

    @Override
    public Complex eval(Map<String, Complex> vars) {
        Complex val = child.eval(vars);
        return switch (op) {
            case NEG  -> val.neg();
            case POS  -> val;
            case FACT -> {
                if (!val.isReal()) throw new ArithmeticException("Factorial only defined for real numbers");
                double n = val.re;
                if (n < 0) throw new ArithmeticException("Factorial not defined for negative numbers");
                // Values within 1e-11 of an integer take the exact product loop, so 5 gives
                // 2·3·4·5 = 120; above 170 the product would exceed the double range, so infinity
                // is returned directly; other values go through gamma(n+1), so 0.5 gives about
                // 0.886.
                if (Math.abs(n - Math.round(n)) < 1e-11) {
                    long m = Math.round(n);
                    if (m > 170) yield new Complex(Double.POSITIVE_INFINITY);
                    double r = 1.0;
                    for (long i = 2; i <= m; i++) r *= i;
                    yield new Complex(r);
                } else {
                    yield new Complex(gamma(n + 1));
                }
            }
            // Truncates the real part to long and complements its bits, ignoring the imaginary
            // part: 5 becomes -6.
            case NOT  -> new Complex(~(long) val.re);
        };
    }

    /**
     * For z below 0.5 it uses the reflection formula π/(sin(πz)·Γ(1−z)); otherwise it shifts z
     * down by one, sums the fixed coefficients over z+i and scales by √(2π)·t^(z+0.5)·e^(−t) with
     * t = z + gm + 0.5.
     */
    public static double gamma(double z) {
        double[] g = {0.99999999999980993, 676.5203681218851, -1259.1392167224028,
                      771.32342877765313, -176.61502916214059, 12.507343278686905,
                      -0.138571095836526, 9.9843695780195716e-6, 1.5056327351493116e-7};
        int    gm = 7;
        if (z < 0.5) return Math.PI / (Math.sin(Math.PI * z) * gamma(1 - z));
        z -= 1;
        double x  = g[0];
        double t  = z + gm + 0.5;
        for (int i = 1; i < g.length; i++) x += g[i] / (z + i);
        return Math.sqrt(2 * Math.PI) * Math.pow(t, z + 0.5) * Math.exp(-t) * x;
    }

    @Override
    public ASTNode diff(String variable) {
        ASTNode dChild = child.diff(variable);
        return switch (op) {
            case NEG -> new UnaryOpNode(Op.NEG, dChild).simplify();
            case POS -> dChild;
            // Factorial and NOT give a zero derivative whatever the child is.
            default  -> new NumberNode(0.0);
        };
    }

    @Override
    public ASTNode simplify() {
        ASTNode c = child.simplify();
        if (c.isConstant()) {
            // Avalia constantes; se a avaliação falhar, mantém o nó simbólico
            try { return new NumberNode(new UnaryOpNode(op, c).eval(null)); }
            catch (Exception ignored) {}
        }
        if (op == Op.POS) return c;
        if (op == Op.NEG && c instanceof UnaryOpNode u && u.op == Op.NEG)
            return u.child;  // --x = x
        return new UnaryOpNode(op, c);
    }

    @Override public void collectVariables(Set<String> out) { child.collectVariables(out); }
    @Override public boolean isConstant() { return child.isConstant(); }
    @Override public boolean isZero()  { return (op == Op.NEG || op == Op.POS) && child.isZero(); }   // -0 = 0
    @Override public boolean isOne()   { return false; }

    @Override
    public String toString() {
        if (op == Op.FACT) return child.toString() + "!";
        // Binary children are parenthesized so -(a+b) keeps its grouping; factorial is printed
        // postfix with no parentheses.
        if (child instanceof BinaryOpNode) return op.symbol + "(" + child.toString() + ")";
        return op.symbol + child.toString();
    }
}
