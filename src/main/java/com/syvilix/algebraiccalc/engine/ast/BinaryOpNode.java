/*
 * Represents one arithmetic operator applied to two subtrees, with evaluation, derivative rules,
 * simplification and printing for it. Evaluation computes both operands first and combines their
 * Complex results. diff applies the sum, product, quotient and power rules by building new trees
 * and passing them through simplify. Simplify folds fully constant subtrees into a NumberNode and
 * otherwise applies identity rules that rely on the children's isZero, isOne and toString.
 * Printing inserts parentheses based on operator precedence.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BinaryOpNode implements ASTNode {
    /**
     * Within this class the precedence values are used only for parenthesization in toString, and
     * a higher number binds tighter.
     */
    public enum Op {
        ADD("+", 1), SUB("-", 1),
        MUL("*", 2), DIV("/", 2), MOD("%", 2),
        POW("^", 3);
        public final String symbol;
        public final int precedence;
        Op(String s, int p) { symbol = s; precedence = p; }
    }
    public final Op op;
    public final ASTNode left, right;

    public BinaryOpNode(Op op, ASTNode l, ASTNode r) { this.op=op; left=l; right=r; }

    @Override public Complex eval(Map<String,Complex> env) {
        Complex l = left.eval(env), r = right.eval(env);
        return switch (op) {
            case ADD -> l.add(r);
            case SUB -> l.sub(r);
            case MUL -> l.mul(r);
            case DIV -> l.div(r);
            // Only the real parts take part, and a divisor within 1e-15 of zero is rejected;
            // Java's % keeps the dividend's sign, so -7 % 3 yields -1.
            case MOD -> { if (Math.abs(r.re) < 1e-15) throw new ArithmeticException("Modulo by zero"); yield new Complex(l.re % r.re, 0); }
            case POW -> l.pow(r);
        };
    }

    @Override public ASTNode diff(String v) {
        ASTNode dl = left.diff(v), dr = right.diff(v);
        return switch (op) {
            case ADD -> new BinaryOpNode(Op.ADD, dl, dr).simplify();
            case SUB -> new BinaryOpNode(Op.SUB, dl, dr).simplify();
            // Product rule: d(l*r) = dl*r + l*dr.
            case MUL -> new BinaryOpNode(Op.ADD,
                    new BinaryOpNode(Op.MUL, dl, right),
                    new BinaryOpNode(Op.MUL, left, dr)).simplify();
            case DIV -> {
                // (dl*right - left*dr) / right^2
                ASTNode num = new BinaryOpNode(Op.SUB,
                        new BinaryOpNode(Op.MUL, dl, right),
                        new BinaryOpNode(Op.MUL, left, dr));
                ASTNode den = new BinaryOpNode(Op.POW, right, new NumberNode(2));
                yield new BinaryOpNode(Op.DIV, num, den).simplify();
            }
            case MOD -> dr.isZero() ? dl : new NumberNode(0); // l % c has the slope of l between its jumps
            case POW -> {
                // a^b: rule (a^b * (dr*ln(a) + b*da/a))
                if (right.isConstant()) {
                    // b constant: b*a^(b-1)*da
                    Complex bv = right.eval(null);
                    yield new BinaryOpNode(Op.MUL,
                            new BinaryOpNode(Op.MUL, right, new BinaryOpNode(Op.POW, left, new NumberNode(bv.sub(Complex.ONE)))),
                            dl).simplify();
                } else if (left.isConstant()) {
                    // a constant: a^b * ln(a) * db
                    yield new BinaryOpNode(Op.MUL,
                            new BinaryOpNode(Op.MUL, new BinaryOpNode(Op.POW, left, right),
                                    new FunctionNode("ln", List.of(left))),
                            dr).simplify();
                } else {
                    // general: a^b * (db*ln(a) + b*da/a)
                    ASTNode term = new BinaryOpNode(Op.ADD,
                            new BinaryOpNode(Op.MUL, dr, new FunctionNode("ln", List.of(left))),
                            new BinaryOpNode(Op.DIV, new BinaryOpNode(Op.MUL, right, dl), left));
                    // Reuses this node as the a^b factor instead of rebuilding it.
                    yield new BinaryOpNode(Op.MUL, this, term).simplify();
                }
            }
        };
    }

    @Override public ASTNode simplify() {
        // Children are simplified first so that the folding and identity checks below see already
        // reduced operands.
        ASTNode l = left.simplify(), r = right.simplify();
        if (l.isConstant() && r.isConstant()) {
            // If evaluation throws, for example on modulo by zero, the exception is dropped and
            // the identity rules below still apply to the unfolded operands.
            try { return new NumberNode(new BinaryOpNode(op, l, r).eval(null)); } catch (Exception ignored) {}
        }
        return switch (op) {
            // Operands are compared by their printed form, so x + x becomes 2 * x, and any two
            // subtrees that print alike count as equal.
            case ADD -> l.isZero() ? r : r.isZero() ? l : l.toString().equals(r.toString()) ? new BinaryOpNode(Op.MUL, new NumberNode(2), l).simplify() : new BinaryOpNode(op, l, r);
            case SUB -> r.isZero() ? l : l.isZero() ? new UnaryOpNode(UnaryOpNode.Op.NEG, r).simplify() : l.toString().equals(r.toString()) ? new NumberNode(0) : new BinaryOpNode(op, l, r);
            // In the same way x * x becomes x^2, and a zero factor is checked before the one
            // checks.
            case MUL -> l.isZero()||r.isZero() ? new NumberNode(0) : l.isOne() ? r : r.isOne() ? l : l.toString().equals(r.toString()) ? new BinaryOpNode(Op.POW, l, new NumberNode(2)).simplify() : new BinaryOpNode(op, l, r);
            case DIV -> l.isZero() ? new NumberNode(0) : r.isOne() ? l : l.toString().equals(r.toString()) ? new NumberNode(1) : new BinaryOpNode(op, l, r);
            // Exponent checks come before base checks, so a zero exponent yields 1 whatever the
            // base is.
            case POW -> r.isZero() ? new NumberNode(1) : r.isOne() ? l : l.isZero() ? new NumberNode(0) : l.isOne() ? new NumberNode(1) : new BinaryOpNode(op, l, r);
            case MOD -> l.isZero() ? new NumberNode(0) : new BinaryOpNode(op, l, r);
        };
    }

    @Override public void collectVariables(Set<String> vars) { left.collectVariables(vars); right.collectVariables(vars); }
    @Override public boolean isConstant() { return left.isConstant() && right.isConstant(); }
    /**
     * Always false for operator nodes, so the identity rules above fire only on children that can
     * report true, such as a NumberNode.
     */
    @Override public boolean isZero() { return false; }
    @Override public boolean isOne() { return false; }

    @Override public String toString() {
        String ls = left.toString(), rs = right.toString();
        // The left operand is wrapped when it binds looser or when both are powers, so (a^b)^c
        // keeps its grouping while a right-nested a^b^c prints bare.
        if (left instanceof BinaryOpNode lb && (lb.op.precedence < op.precedence || (op == Op.POW && lb.op == Op.POW))) ls = "(" + ls + ")";
        // The right operand is also wrapped at equal precedence under SUB or DIV, so a - (b + c)
        // and a / (b * c) keep their grouping.
        if (right instanceof BinaryOpNode rb && (rb.op.precedence < op.precedence || (rb.op.precedence == op.precedence && (op == Op.SUB || op == Op.DIV)))) rs = "(" + rs + ")";
        if (op == Op.MUL) {
            // A number times a variable or function call is printed with the two operands side by
            // side and no operator between them.
            if (left instanceof NumberNode && (right instanceof VariableNode || right instanceof FunctionNode)) return ls + rs;
            return ls + " * " + rs;
        }
        if (op == Op.POW) return ls + "^" + rs;
        return ls + " " + op.symbol + " " + rs;
    }
}
