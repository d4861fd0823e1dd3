/*
 * A sparse polynomial in one named variable with complex coefficients, stored as exponent to
 * coefficient in descending exponent order. setTerm drops zero coefficients, so an empty map is
 * the zero polynomial (degree -1) and the first key is always the degree. fromAST walks an
 * expression tree and combines its leaves with add, sub, mul and pow. These build a new polynomial
 * and leave both operands unchanged. solveRoots uses closed forms for degree 1 and 2 and
 * Durand-Kerner iteration above that. toAST and toString render terms back highest power first.
 */
package com.syvilix.algebraiccalc.engine.algebra;

import com.syvilix.algebraiccalc.engine.ast.ASTNode;
import com.syvilix.algebraiccalc.engine.ast.BinaryOpNode;
import com.syvilix.algebraiccalc.engine.ast.NumberNode;
import com.syvilix.algebraiccalc.engine.ast.UnaryOpNode;
import com.syvilix.algebraiccalc.engine.ast.VariableNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Univariate polynomial with complex coefficients.
 * Supports: addition, subtraction, multiplication, integer powers, division by a constant,
 *           and root finding via closed form for degree <= 2 or the
 *           Durand-Kerner (Weierstrass) algorithm for higher degree.
 */
public class Polynomial {

    /** Maps exponent to coefficient, highest exponent first. */
    private final SortedMap<Integer, Complex> terms = new TreeMap<>(Collections.reverseOrder());
    /**
     * Name used for every result polynomial and when rendering.
     */
    public final String var;

    public Polynomial(String var) {
        this.var = var;
    }

    // ----- construction -----

    public static Polynomial constant(String var, Complex c) {
        Polynomial p = new Polynomial(var);
        p.setTerm(0, c);
        return p;
    }

    public static Polynomial variable(String var) {
        Polynomial p = new Polynomial(var);
        p.setTerm(1, Complex.ONE);
        return p;
    }

    /**
     * Removing zero coefficients keeps the invariant that degree() and isZero() rely on.
     */
    public void setTerm(int exp, Complex coeff) {
        if (coeff == null || coeff.isZero()) {
            terms.remove(exp);
        } else {
            terms.put(exp, coeff);
        }
    }

    public Complex getCoeff(int exp) {
        return terms.getOrDefault(exp, Complex.ZERO);
    }

    public int degree() {
        return terms.isEmpty() ? -1 : terms.firstKey();
    }

    public boolean isZero() { return terms.isEmpty(); }

    // ----- arithmetic -----

    public Polynomial add(Polynomial o) {
        Polynomial r = new Polynomial(var);
        // Copy this polynomial, then fold in the other's terms. Cancelling terms vanish: (x + 1) +
        // (-x) leaves only {0: 1}, degree 0.
        for (Map.Entry<Integer, Complex> e : terms.entrySet()) r.setTerm(e.getKey(), e.getValue());
        for (Map.Entry<Integer, Complex> e : o.terms.entrySet()) {
            Complex cur = r.getCoeff(e.getKey());
            r.setTerm(e.getKey(), cur.add(e.getValue()));
        }
        return r;
    }

    public Polynomial sub(Polynomial o) {
        Polynomial r = new Polynomial(var);
        for (Map.Entry<Integer, Complex> e : terms.entrySet()) r.setTerm(e.getKey(), e.getValue());
        for (Map.Entry<Integer, Complex> e : o.terms.entrySet()) {
            Complex cur = r.getCoeff(e.getKey());
            r.setTerm(e.getKey(), cur.sub(e.getValue()));
        }
        return r;
    }

    public Polynomial mul(Polynomial o) {
        Polynomial r = new Polynomial(var);
        for (Map.Entry<Integer, Complex> e1 : terms.entrySet()) {
            for (Map.Entry<Integer, Complex> e2 : o.terms.entrySet()) {
                int exp = e1.getKey() + e2.getKey();
                Complex val = e1.getValue().mul(e2.getValue());
                // Several pairs can land on the same exponent, so products accumulate. In (x +
                // 1)(x + 1) the x term gets 1 from x·1 and another from 1·x.
                r.setTerm(exp, r.getCoeff(exp).add(val));
            }
        }
        return r;
    }

    /**
     * Binary exponentiation: for n = 5 (binary 101) the result multiplies in base^1 and base^4
     * while base is squared each round.
     */
    public Polynomial pow(int n) {
        if (n < 0) throw new IllegalArgumentException("Negative polynomial power not supported");
        if (n == 0) return constant(var, Complex.ONE);
        Polynomial result = constant(var, Complex.ONE);
        Polynomial base = this;
        int e = n;
        while (e > 0) {
            if ((e & 1) == 1) result = result.mul(base);
            base = base.mul(base);
            e >>= 1;
        }
        return result;
    }

    /** Convert an AST (which must contain only constants and the polynomial variable) to a Polynomial. */
    public static Polynomial fromAST(ASTNode node, String var, Map<String, Complex> env) {
        if (node instanceof NumberNode n) {
            return constant(var, n.value);
        }
        if (node instanceof VariableNode vn) {
            if (vn.name.equals(var)) return variable(var);
            // other variables must be in env and must be constants (not polynomial var)
            if (env != null && env.containsKey(vn.name)) {
                return constant(var, env.get(vn.name));
            }
            throw new IllegalArgumentException("Cannot convert foreign variable '" + vn.name + "' to polynomial in '" + var + "'");
        }
        if (node instanceof UnaryOpNode un) {
            Polynomial child = fromAST(un.child, var, env);
            // Negation is built as 0 minus the child.
            if (un.op == UnaryOpNode.Op.NEG) return constant(var, Complex.ZERO).sub(child);
            // Unary operators other than NEG and POS fall through to the constant check at the
            // end.
            if (un.op == UnaryOpNode.Op.POS) return child;
        }
        if (node instanceof BinaryOpNode bn) {
            // Both sides are converted before the switch, so a foreign variable in an exponent or
            // denominator also throws here.
            Polynomial l = fromAST(bn.left, var, env);
            Polynomial r = fromAST(bn.right, var, env);
            switch (bn.op) {
                case ADD: return l.add(r);
                case SUB: return l.sub(r);
                case MUL: return l.mul(r);
                case POW: {
                    // r must be a non-negative integer constant
                    if (r.degree() <= 0) {
                        Complex coeff = r.getCoeff(0);
                        if (coeff.isReal() && Math.abs(coeff.re - Math.round(coeff.re)) < 1e-11 && coeff.re >= 0 && coeff.re <= 20) {
                            return l.pow((int)Math.round(coeff.re));
                        }
                    }
                    throw new IllegalArgumentException("Non-integer or complex polynomial power");
                }
                case DIV: {
                    // r must be a nonzero constant
                    if (r.degree() == 0) {
                        Complex d = r.getCoeff(0);
                        Polynomial quot = new Polynomial(var);
                        for (Map.Entry<Integer, Complex> e : l.terms.entrySet()) {
                            quot.setTerm(e.getKey(), e.getValue().div(d));
                        }
                        return quot;
                    }
                    throw new IllegalArgumentException("Polynomial division by non-constant not supported directly in polynomial mode");
                }
                default:
                    throw new IllegalArgumentException("Unsupported polynomial operation: " + bn.op);
            }
        }
        // Try to evaluate constant subexpressions
        if (node.isConstant()) {
            return constant(var, node.eval(env));
        }
        throw new IllegalArgumentException("Expression cannot be converted to polynomial: " + node);
    }

    // ----- root finding -----

    /**
     * Find all roots numerically using Durand-Kerner method.
     * Returns complex roots.
     */
    public List<Complex> solveRoots() {
        // Returns as many roots as the degree, repeated roots included. The zero polynomial and
        // nonzero constants give an empty list.
        List<Complex> roots = new ArrayList<>();
        int deg = degree();
        if (deg < 0) return roots;
        if (deg == 0) return roots; // no roots (nonzero constant)
        if (deg == 1) {
            Complex a = getCoeff(1);
            Complex b = getCoeff(0);
            roots.add(b.neg().div(a));
            return roots;
        }
        if (deg == 2) {
            Complex a = getCoeff(2);
            Complex b = getCoeff(1);
            Complex c = getCoeff(0);
            // Quadratic formula on complex values. For x^2 - 3x + 2, disc = sqrt(9 - 8) = 1,
            // giving (3 + 1)/2 = 2 and (3 - 1)/2 = 1.
            Complex disc = b.mul(b).sub(a.mul(c).mul(4.0)).sqrt();
            Complex denom = a.mul(2.0);
            roots.add(b.neg().add(disc).div(denom));
            roots.add(b.neg().sub(disc).div(denom));
            return roots;
        }
        // Durand-Kerner for higher degree
        Complex[] coeffs = new Complex[deg + 1];
        // coeffs[i] holds the coefficient of x^i, with absent exponents as zero.
        for (int i = 0; i <= deg; i++) coeffs[i] = getCoeff(i);

        // Normalize to monic
        Complex lead = coeffs[deg];
        // The Weierstrass correction p(z)/∏(z - z_j) assumes a monic polynomial.
        for (int i = 0; i <= deg; i++) coeffs[i] = coeffs[i].div(lead);

        // Initial estimates: powers of (0.4+0.9i)
        Complex[] estimates = new Complex[deg];
        Complex seed = new Complex(0.4, 0.9);
        // Starting points must be distinct or the product below is zero; seed^0 = 1 and higher
        // powers spiral away from it.
        for (int i = 0; i < deg; i++) estimates[i] = seed.pow(i);

        int maxIter = 100;
        double tol = 1e-10;
        for (int iter = 0; iter < maxIter; iter++) {
            double maxDelta = 0;
            for (int i = 0; i < deg; i++) {
                // Evaluate polynomial at estimates[i]
                Complex pval = Complex.ZERO;
                // Horner evaluation from the highest coefficient down.
                for (int k = deg; k >= 0; k--) pval = pval.mul(estimates[i]).add(coeffs[k]);
                // Evaluate product (estimates[i] - estimates[j]) for j != i
                Complex prod = Complex.ONE;
                for (int j = 0; j < deg; j++) {
                    if (j != i) prod = prod.mul(estimates[i].sub(estimates[j]));
                }
                Complex delta = pval.div(prod);
                // The estimate is replaced in place, so later roots in the same sweep already use
                // the updated values.
                estimates[i] = estimates[i].sub(delta);
                maxDelta = Math.max(maxDelta, delta.abs());
            }
            // Stops when the largest correction drops below 1e-10, or after 100 sweeps. In the
            // latter case the current estimates are returned as they stand.
            if (maxDelta < tol) break;
        }
        for (Complex r : estimates) roots.add(new Complex(r.re, r.im));
        return roots;
    }

    // ----- conversion back to AST -----

    public ASTNode toAST() {
        // The zero polynomial renders as the number 0.
        if (terms.isEmpty()) return new NumberNode(0.0);
        ASTNode result = null;
        for (Map.Entry<Integer, Complex> e : terms.entrySet()) {
            int exp = e.getKey();
            Complex c = e.getValue();
            ASTNode term;
            if (exp == 0) {
                term = new NumberNode(c);
            } else {
                ASTNode xPow = exp == 1 ? new VariableNode(var) : new BinaryOpNode(BinaryOpNode.Op.POW, new VariableNode(var), new NumberNode(exp));
                // A real coefficient within 1e-11 of 1 or -1 is dropped, giving x^n or -x^n.
                if (c.isReal() && Math.abs(c.re - 1.0) < 1e-11) {
                    term = xPow;
                } else if (c.isReal() && Math.abs(c.re + 1.0) < 1e-11) {
                    term = new UnaryOpNode(UnaryOpNode.Op.NEG, xPow);
                } else {
                    term = new BinaryOpNode(BinaryOpNode.Op.MUL, new NumberNode(c), xPow);
                }
            }
            if (result == null) result = term;
            else result = new BinaryOpNode(BinaryOpNode.Op.ADD, result, term);
        }
        return result;
    }

    @Override
    public String toString() {
        if (terms.isEmpty()) return "0";
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<Integer, Complex> e : terms.entrySet()) {
            int exp = e.getKey();
            Complex c = e.getValue();
            if (c.isZero()) continue;
            String coeffStr = c.toString();
            boolean neg = c.isReal() && c.re < 0;
            if (!first) {
                // A negative real coefficient's sign becomes the " - " separator, and its
                // magnitude is printed. A leading one gets a bare "-".
                if (neg) { sb.append(" - "); coeffStr = Complex.formatDouble(Math.abs(c.re)); }
                else sb.append(" + ");
            } else {
                if (neg) { sb.append("-"); coeffStr = Complex.formatDouble(Math.abs(c.re)); }
            }
            if (exp == 0) {
                sb.append(coeffStr);
            } else {
                // The coefficient is omitted only for a real coefficient of exactly 1 or -1,
                // unlike toAST's 1e-11 tolerance.
                if (!c.isReal() || Math.abs(c.re) != 1.0) {
                    sb.append(coeffStr);
                }
                sb.append(var);
                if (exp > 1) sb.append("^").append(exp);
            }
            first = false;
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }
}
