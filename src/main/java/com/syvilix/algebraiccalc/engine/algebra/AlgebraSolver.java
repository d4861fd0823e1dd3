/*
 * Solves, expands, integrates and simplifies expressions given as AST nodes, returning display
 * strings, except for the definite integral, which returns a double. An equation is rewritten as
 * left − right and handed to Polynomial for exact roots; if that throws, the solver falls back to
 * Newton iteration from fixed starting guesses. Numeric evaluation binds the variable in a fresh
 * HashMap copied from the symbols, so the caller's map is left unchanged. Simplification flattens
 * sums into signed terms and merges constants and number·variable terms by coefficient, keeping
 * all other terms as text.
 */
package com.syvilix.algebraiccalc.engine.algebra;

import com.syvilix.algebraiccalc.engine.ast.ASTNode;
import com.syvilix.algebraiccalc.engine.ast.BinaryOpNode;
import com.syvilix.algebraiccalc.engine.ast.NumberNode;
import com.syvilix.algebraiccalc.engine.ast.UnaryOpNode;
import com.syvilix.algebraiccalc.engine.ast.VariableNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlgebraSolver {

    /**
     * Solves equation ASTLeft = ASTRight for specific var
     */
    public static String solveEquation(ASTNode left, ASTNode right, String var, Map<String, Complex> symbols) {
        // With no variable named, one is picked from both sides. An equation with no variables at
        // all is decided by evaluating both sides and checking whether their difference is zero.
        if (var == null || var.isEmpty()) {
            Set<String> vars = new HashSet<>();
            left.collectVariables(vars);
            right.collectVariables(vars);
            if (vars.isEmpty()) {
                Complex l = left.eval(symbols);
                Complex r = right.eval(symbols);
                if (l.sub(r).isZero()) {
                    return "Identity (True for all values)";
                } else {
                    return "Contradiction (False / No solution)";
                }
            }
            // Prefers "x"; otherwise it takes whichever name the HashSet iterator yields first,
            // which is not guaranteed to follow input order.
            var = vars.contains("x") ? "x" : vars.iterator().next();
        }

        // Form expression: left - right = 0
        ASTNode expr = new BinaryOpNode(BinaryOpNode.Op.SUB, left, right).simplify();
        
        // Any exception from conversion, degree or root finding is caught, and the same expression
        // goes to Newton's method instead.
        try {
            // Try to resolve as polynomial
            Polynomial p = Polynomial.fromAST(expr, var, symbols);
            int deg = p.degree();
            
            // A negative degree is reported as an identity, and degree 0, a nonzero constant, as
            // having no solution.
            if (deg < 0) {
                return "Infinite solutions (Identity)";
            }
            if (deg == 0) {
                return "No solution";
            }
            
            List<Complex> roots = p.solveRoots();
            if (roots.isEmpty()) return "No solution";
            
            // Format roots list clearly with no duplicates
            List<Complex> distinctRoots = new ArrayList<>();
            // A root within 1e-6 of one already kept is dropped, so a repeated root of (x-1)^2 is
            // listed once, with the first occurrence's value.
            for (Complex r : roots) {
                boolean alreadyIn = false;
                for (Complex d : distinctRoots) {
                    if (r.sub(d).abs() < 1e-6) { alreadyIn = true; break; }
                }
                if (!alreadyIn) distinctRoots.add(r);
            }
            
            StringBuilder sb = new StringBuilder();
            // A single distinct root prints as "x = r"; several are numbered, as in "x1 = 2, x2 =
            // -2".
            if (distinctRoots.size() == 1) {
                sb.append(var).append(" = ").append(distinctRoots.get(0).toString());
            } else {
                for (int i = 0; i < distinctRoots.size(); i++) {
                    if (i > 0) sb.append(", ");
                    sb.append(var).append(i + 1).append(" = ").append(distinctRoots.get(i).toString());
                }
            }
            return sb.toString();
        } catch (Exception e) {
            // Numeric solve attempt
            return solveNumerically(expr, var, symbols);
        }
    }

    /**
     * Newton's method using the simplified symbolic derivative, run from each of nine fixed
     * guesses with at most 100 steps each. The update uses only real parts, while convergence is
     * judged on the full complex magnitude.
     */
    private static String solveNumerically(ASTNode expr, String var, Map<String, Complex> symbols) {
        // Derivative for Newton
        ASTNode deriv = expr.diff(var).simplify();
        double[] guesses = {-10, -5, -2, -1, 0, 1, 2, 5, 10};
        List<Double> found = new ArrayList<>();
        
        for (double g : guesses) {
            double x = g;
            for (int i = 0; i < 100; i++) {
                // The map is rebuilt each step so that var holds the current x on a fresh copy.
                Map<String, Complex> map = new HashMap<>(symbols);
                map.put(var, new Complex(x, 0));
                try {
                    Complex valC = expr.eval(map);
                    Complex derC = deriv.eval(map);
                    double val = valC.re;
                    double d = derC.re;
                    // A root is accepted when |f(x)| < 1e-9 and is rounded to six decimals. It is
                    // skipped if it lies within 1e-4 of one already found, so several guesses
                    // converging on one root record it once.
                    if (valC.abs() < 1e-9) {
                        double rounded = Math.round(x * 1e6) / 1e6;
                        if (!found.stream().anyMatch(f -> Math.abs(f - rounded) < 1e-4)) {
                            found.add(rounded);
                        }
                        break;
                    }
                    // A near-zero derivative would send the step far away, so that guess is
                    // abandoned; an evaluation exception also ends only the current guess.
                    if (Math.abs(d) < 1e-12) break;
                    // Newton step x − f(x)/f'(x). For f = x²−4 starting at x = 1: 1 − (−3)/2 =
                    // 2.5, then 2.5 − 2.25/5 = 2.05, approaching 2.
                    x = x - val / d;
                } catch (Exception e) { break; }
            }
        }
        
        if (found.isEmpty()) return "Could not find algebraic root";
        // Roots print in ascending order, numbered only when there are several, with "≈" marking
        // them as approximations.
        Collections.sort(found);
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < found.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(var).append(found.size() > 1 ? (i + 1) : "").append(" ≈ ").append(Complex.formatDouble(found.get(i)));
        }
        return sb.toString();
    }

    /**
     * A tree without variables is evaluated outright. A single-variable tree is printed as a
     * Polynomial when conversion succeeds; otherwise, and whenever there are several variables,
     * the simplified tree is printed.
     */
    public static String expand(ASTNode node, Map<String, Complex> symbols) {
        Set<String> vars = new HashSet<>();
        node.collectVariables(vars);
        if (vars.isEmpty()) {
            return node.eval(symbols).toString();
        }
        if (vars.size() == 1) {
            String var = vars.iterator().next();
            try {
                Polynomial p = Polynomial.fromAST(node, var, symbols);
                return p.toString();
            } catch (Exception ignored) {}
        }
        return node.simplify().toString();
    }

    /**
     * Symbolic Integration of Polynomials
     */
    public static String integrate(ASTNode node, String var) {
        // Integrates term by term: coefficient c of var^i becomes c/(i+1) on var^(i+1), so 3x^2 +
        // 2 gives the terms x^3 and 2x. Any failure returns a message string instead of throwing.
        try {
            Polynomial p = Polynomial.fromAST(node, var, null);
            int deg = p.degree();
            Polynomial integral = new Polynomial(var);
            for (int i = deg; i >= 0; i--) {
                Complex coeff = p.getCoeff(i);
                if (!coeff.isZero()) {
                    integral.setTerm(i + 1, coeff.div(i + 1.0));
                }
            }
            return integral.toString() + " + C";
        } catch (Exception e) {
            return "Symbolic integral not supported for non-polynomial: " + node;
        }
    }

    /**
     * Numerical definite integral using Simpson's 1/3 rule
     */
    public static double integrateDefinite(ASTNode node, String var, double a, double b, Map<String, Complex> symbols) {
        // Simpson's rule over 1000 subintervals, an even count as the rule requires. The endpoints
        // weigh 1, odd interior points 4 and even interior points 2, and the sum is scaled by h/3.
        // It is exact for cubics, e.g. x² on [0,1] gives 1/3; with a > b, h is negative and the
        // sign flips.
        int n = 1000; // Number of subdivisions
        double h = (b - a) / n;
        double sum = evalAt(node, var, a, symbols) + evalAt(node, var, b, symbols);
        
        for (int i = 1; i < n; i++) {
            double x = a + i * h;
            double factor = (i % 2 == 0) ? 2.0 : 4.0;
            sum += factor * evalAt(node, var, x, symbols);
        }
        return (h / 3.0) * sum;
    }

    /**
     * Only the real part of the result is returned.
     */
    private static double evalAt(ASTNode node, String var, double val, Map<String, Complex> symbols) {
        Map<String, Complex> map = new HashMap<>(symbols);
        map.put(var, new Complex(val, 0));
        return node.eval(map).re;
    }

    /**
     * 2x2 system solver: finds solution for eq1 (l1 = r1) and eq2 (l2 = r2)
     */
    public static String solveSystem2(ASTNode l1, ASTNode r1, ASTNode l2, ASTNode r2, String var1, String var2, Map<String, Complex> symbols) {
        // Eq1: a11*v1 + a12*v2 = k1
        // Eq2: a21*v1 + a22*v2 = k2
        ASTNode eq1 = new BinaryOpNode(BinaryOpNode.Op.SUB, l1, r1);
        ASTNode eq2 = new BinaryOpNode(BinaryOpNode.Op.SUB, l2, r2);

        // Coefficients are found by probing each difference at (0,0), (1,0) and (0,1): the origin
        // value is −k, and the increases give the two coefficients. For 2x+3y−8 this gives a11 =
        // 2, a12 = 3, k1 = 8. The results are exact only when each equation is linear in both
        // variables.
        try {
            // Substitute v1=0, v2=0 to find constants
            Map<String, Complex> m00 = new HashMap<>(symbols); m00.put(var1, Complex.ZERO); m00.put(var2, Complex.ZERO);
            Map<String, Complex> m10 = new HashMap<>(symbols); m10.put(var1, Complex.ONE);  m10.put(var2, Complex.ZERO);
            Map<String, Complex> m01 = new HashMap<>(symbols); m01.put(var1, Complex.ZERO); m01.put(var2, Complex.ONE);

            Complex c1_0 = eq1.eval(m00);
            Complex a11 = eq1.eval(m10).sub(c1_0);
            Complex a12 = eq1.eval(m01).sub(c1_0);
            Complex k1 = c1_0.neg();

            Complex c2_0 = eq2.eval(m00);
            Complex a21 = eq2.eval(m10).sub(c2_0);
            Complex a22 = eq2.eval(m01).sub(c2_0);
            Complex k2 = c2_0.neg();

            // Determinant D = a11*a22 - a12*a21
            Complex D = a11.mul(a22).sub(a12.mul(a21));
            // A zero determinant means the two equations are dependent or parallel, so there is no
            // single answer.
            if (D.isZero()) {
                return "Linear system has no unique solution (singular matrix)";
            }

            // Solution v1 = (k1*a22 - k2*a12) / D, v2 = (a11*k2 - a21*k1) / D
            Complex v1num = k1.mul(a22).sub(k2.mul(a12));
            Complex v2num = a11.mul(k2).sub(a21.mul(k1));

            Complex v1 = v1num.div(D);
            Complex v2 = v2num.div(D);

            return var1 + " = " + v1.toString() + ", " + var2 + " = " + v2.toString();
        } catch (Exception e) {
            return "Could not solve system of equations: " + e.getMessage();
        }
    }

    /**
     * A summand paired with the ±1 sign accumulated on the path down to it.
     */
    private static class Term {
        public final double sign;
        public final ASTNode node;
        public Term(double sign, ASTNode node) { this.sign = sign; this.node = node; }
    }

    /**
     * Walks through ADD, SUB and NEG nodes, flipping the sign on the right side of SUB and under
     * negation, and appends every other node, simplified, as a term. For example, a − (b + −c)
     * yields +a, −b, +c.
     */
    private static void flattenTerms(ASTNode n, double sign, List<Term> terms) {
        if (n instanceof BinaryOpNode bn) {
            if (bn.op == BinaryOpNode.Op.ADD) {
                flattenTerms(bn.left, sign, terms);
                flattenTerms(bn.right, sign, terms);
                return;
            } else if (bn.op == BinaryOpNode.Op.SUB) {
                flattenTerms(bn.left, sign, terms);
                flattenTerms(bn.right, -sign, terms);
                return;
            }
        } else if (n instanceof UnaryOpNode un) {
            if (un.op == UnaryOpNode.Op.NEG) {
                flattenTerms(un.child, -sign, terms);
                return;
            }
        }
        terms.add(new Term(sign, n.simplify()));
    }

    public static String simplify(ASTNode node, Map<String, Complex> symbols) {
        // A null tree simplifies to "0".
        if (node == null) return "0";
        try {
            List<Term> terms = new ArrayList<>();
            flattenTerms(node, 1.0, terms);
            // LinkedHashMap keeps the variables in the order they first appear, which fixes the
            // output order.
            Map<String, Double> linear = new LinkedHashMap<>();
            double constant = 0.0;
            List<String> complex = new ArrayList<>();
            // Each term goes to one of three buckets. Numbers add to the constant, and a bare
            // variable or a number·variable product, in either order, adds to that variable's
            // coefficient; only real parts of numbers are used. Anything else is kept as signed
            // text.
            for (Term t : terms) {
                ASTNode child = t.node;
                if (child instanceof NumberNode nn) {
                    constant += t.sign * nn.value.re;
                } else if (child instanceof VariableNode vn) {
                    linear.put(vn.name, linear.getOrDefault(vn.name, 0.0) + t.sign * 1.0);
                } else if (child instanceof BinaryOpNode bn && bn.op == BinaryOpNode.Op.MUL) {
                    if (bn.left instanceof NumberNode ln && bn.right instanceof VariableNode rv) {
                        linear.put(rv.name, linear.getOrDefault(rv.name, 0.0) + t.sign * ln.value.re);
                    } else if (bn.right instanceof NumberNode rn && bn.left instanceof VariableNode lv) {
                        linear.put(lv.name, linear.getOrDefault(lv.name, 0.0) + t.sign * rn.value.re);
                    } else {
                        String term = (t.sign < 0 ? "- " : "+ ") + child.toString();
                        complex.add(term);
                    }
                } else {
                    String term = (t.sign < 0 ? "- " : "+ ") + child.toString();
                    complex.add(term);
                }
            }

            StringBuilder sb = new StringBuilder();
            boolean started = false;
            for (Map.Entry<String, Double> entry : linear.entrySet()) {
                double coeff = entry.getValue();
                // Coefficients within 1e-11 of zero cancel out, ±1 prints no digit, and whole
                // values print without ".0". For example, x + 2x − y gives "3x - y".
                if (Math.abs(coeff) < 1e-11) continue;
                if (!started) {
                    if (coeff < 0) sb.append("-");
                } else {
                    sb.append(coeff < 0 ? " - " : " + ");
                }
                double absVal = Math.abs(coeff);
                if (Math.abs(absVal - 1.0) > 1e-11) {
                    if (Math.abs(absVal - Math.round(absVal)) < 1e-11) {
                        sb.append(Math.round(absVal));
                    } else {
                        sb.append(absVal);
                    }
                }
                sb.append(entry.getKey());
                started = true;
            }

            // The constant prints when nonzero, or as "0" when nothing else would print, so x − x
            // yields "0".
            if (Math.abs(constant) > 1e-11 || (!started && complex.isEmpty())) {
                if (!started) {
                    if (Math.abs(constant - Math.round(constant)) < 1e-11) sb.append(Math.round(constant));
                    else sb.append(constant);
                } else {
                    sb.append(constant < 0 ? " - " : " + ");
                    double absVal = Math.abs(constant);
                    if (Math.abs(absVal - Math.round(absVal)) < 1e-11) sb.append(Math.round(absVal));
                    else sb.append(absVal);
                }
                started = true;
            }

            for (String comp : complex) {
                // The first printed leftover term drops its leading "+ ", while a leading "- " is
                // kept.
                if (!started && comp.startsWith("+ ")) {
                    sb.append(comp.substring(2));
                } else {
                    sb.append(!started ? comp : " " + comp);
                }
                started = true;
            }
            return sb.toString();
        } catch (Exception e) {
            // On any exception, the result falls back to the tree's own simplified string.
            return node.simplify().toString();
        }
    }
}
