/*
 * Represents a named function call over a list of argument subtrees, dispatching evaluation,
 * differentiation and simplification on the lower-cased name. Eval evaluates the first three
 * arguments up front, then a switch computes the result from their Complex values, with many cases
 * using only real parts. Diff applies the chain rule to the first argument only, building the
 * derivative from FunctionNode, BinaryOpNode, UnaryOpNode and NumberNode trees. Simplify folds
 * calls whose arguments are all constant into a NumberNode, except for the two names it keeps
 * symbolic.
 */
package com.syvilix.algebraiccalc.engine.ast;

import com.syvilix.algebraiccalc.engine.algebra.Complex;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionNode implements ASTNode {
    public final String name;
    public final List<ASTNode> args;

    public FunctionNode(String name, List<ASTNode> args) {
        // Lower-casing here makes every name switch below ignore the letter case the name was
        // written in.
        this.name = name.toLowerCase();
        this.args = args;
    }

    @Override public Complex eval(Map<String,Complex> env) {
        int n = args.size();
        // Missing arguments default to ZERO, so a two-argument function called with one acts as if
        // the second were 0; gcd(6) works as gcd(6, 0) and returns 6.
        Complex a0 = n>0 ? args.get(0).eval(env) : Complex.ZERO;
        Complex a1 = n>1 ? args.get(1).eval(env) : Complex.ZERO;
        Complex a2 = n>2 ? args.get(2).eval(env) : Complex.ZERO;

        return switch (name) {
            // Powers & roots
            case "sqrt"  -> a0.sqrt();
            case "cbrt"  -> a0.pow(1.0/3.0);
            // The degree is taken from the real part only, so root(8, 3) raises 8 to the power
            // 1/3.
            case "root"  -> { if (n<2) throw new IllegalArgumentException("root(x, n) requires 2 arguments"); yield a0.pow(1.0/a1.re); }

            // Exponential/logarithmic
            case "exp"   -> a0.exp();
            case "ln"    -> a0.ln();
            // log and log10 both convert the natural log to base 10 by dividing by ln 10.
            case "log"   -> a0.ln().div(Math.log(10));
            case "log2"  -> a0.ln().div(Math.log(2));
            case "log10" -> a0.ln().div(Math.log(10));

            // Trigonometric
            case "sin"   -> a0.sin();
            case "cos"   -> a0.cos();
            case "tan"   -> a0.tan();
            case "sec"   -> Complex.ONE.div(a0.cos());
            case "csc"   -> Complex.ONE.div(a0.sin());
            case "cot"   -> Complex.ONE.div(a0.tan());

            // Inverse trig
            case "asin"  -> Complex.I.neg().mul(Complex.I.mul(a0).add(Complex.ONE.sub(a0.mul(a0)).sqrt()).ln());
            // Evaluates asin on a NumberNode wrapping the already computed value, giving acos(z) =
            // π/2 − asin(z).
            case "acos"  -> new Complex(Math.PI/2, 0).sub(new FunctionNode("asin", List.of(new NumberNode(a0))).eval(env));
            // Computes atan(z) = (i/2)·ln((1 − iz)/(1 + iz)).
            case "atan"  -> { Complex iz=Complex.I.mul(a0); yield new Complex(0, 0.5).mul(Complex.ONE.sub(iz).div(Complex.ONE.add(iz)).ln()); }
            // Only the real parts are used, with a0 as y and a1 as x in the order Math.atan2
            // expects.
            case "atan2" -> new Complex(Math.atan2(a0.re, a1.re));

            // Hyperbolic
            case "sinh"  -> a0.isReal() ? new Complex(Math.sinh(a0.re)) : Complex.I.neg().mul(Complex.I.mul(a0).sin());
            case "cosh"  -> a0.isReal() ? new Complex(Math.cosh(a0.re)) : Complex.I.mul(a0).cos();
            case "tanh"  -> a0.isReal() ? new Complex(Math.tanh(a0.re)) : Complex.I.neg().mul(Complex.I.mul(a0).tan());
            // The three inverse hyperbolic functions work on the real part alone through their
            // logarithmic forms, with explicit domain checks for acosh and atanh.
            case "asinh" -> new Complex(Math.log(a0.re + Math.sqrt(a0.re*a0.re+1)));
            case "acosh" -> { if (a0.re < 1) throw new ArithmeticException("acosh domain error: x >= 1"); yield new Complex(Math.log(a0.re + Math.sqrt(a0.re*a0.re-1))); }
            case "atanh" -> { if (Math.abs(a0.re) >= 1) throw new ArithmeticException("atanh domain error: |x| < 1"); yield new Complex(0.5*Math.log((1+a0.re)/(1-a0.re))); }

            // Angle conversion
            case "deg"   -> new Complex(Math.toDegrees(a0.re));
            case "rad"   -> new Complex(Math.toRadians(a0.re));

            // Magnitude & rounding
            case "abs"   -> new Complex(a0.abs());
            case "floor" -> new Complex(Math.floor(a0.re));
            case "ceil"  -> new Complex(Math.ceil(a0.re));
            // With a second argument the value is first scaled by 10^digits: round(3.14159, 2)
            // gives round(314.159) = 314, then 3.14.
            case "round" -> { if (n==1) yield new Complex(Math.round(a0.re)); double factor=Math.pow(10,a1.re); yield new Complex(Math.round(a0.re*factor)/factor); }
            case "sign", "sgn" -> new Complex(Math.signum(a0.re));

            // Statistical (variadic)
            case "min"   -> { double m=a0.re; for (int i=1;i<n;i++) m=Math.min(m,args.get(i).eval(env).re); yield new Complex(m); }
            case "max"   -> { double m=a0.re; for (int i=1;i<n;i++) m=Math.max(m,args.get(i).eval(env).re); yield new Complex(m); }
            // With no arguments both s and n are 0, so the double division yields NaN.
            case "avg", "mean" -> { double s=0; for (ASTNode a : args) s+=a.eval(env).re; yield new Complex(s/n); }
            case "sum"   -> { double s=0; for (ASTNode a : args) s+=a.eval(env).re; yield new Complex(s); }

            // Number theory
            case "gcd"   -> new Complex(gcd((long)a0.re,(long)a1.re));
            case "lcm"   -> new Complex(lcm((long)a0.re,(long)a1.re));
            case "comb", "ncr" -> new Complex(nCr((long)a0.re,(long)a1.re));
            case "perm", "npr" -> new Complex(nPr((long)a0.re,(long)a1.re));
            // Delegates to the factorial operator node, applied to the unevaluated first argument.
            case "fact"  -> new UnaryOpNode(UnaryOpNode.Op.FACT, args.get(0)).eval(env);

            // Geometry
            case "hypot" -> { if (n==2) yield new Complex(Math.hypot(a0.re, a1.re));
                               if (n==3) yield new Complex(Math.sqrt(a0.re*a0.re+a1.re*a1.re+a2.re*a2.re));
                               double s=0; for (ASTNode a:args){double v=a.eval(env).re; s+=v*v;} yield new Complex(Math.sqrt(s)); }
            case "dist"  -> {
                // Points are given as x1, y1, x2, y2, with z coordinates added for six arguments,
                // and each difference is the second point minus the first.
                if (n==4) { double dx=args.get(2).eval(env).re-a0.re, dy=args.get(3).eval(env).re-a1.re; yield new Complex(Math.hypot(dx,dy)); }
                if (n==6) { double dx=args.get(3).eval(env).re-a0.re, dy=args.get(4).eval(env).re-a1.re, dz=args.get(5).eval(env).re-a2.re; yield new Complex(Math.sqrt(dx*dx+dy*dy+dz*dz)); }
                throw new IllegalArgumentException("dist requires 4 args (2D) or 6 args (3D)");
            }

            // Minecraft-specific
            case "stacks"    -> a0;
            case "shulkers"  -> a0;

            // Boolean/bitwise (on integers)
            case "and"   -> new Complex((long)a0.re & (long)a1.re);
            case "or"    -> new Complex((long)a0.re | (long)a1.re);
            case "xor"   -> new Complex((long)a0.re ^ (long)a1.re);
            // Java masks a long shift count to its low six bits, so shl(1, 64) gives 1.
            case "shl"   -> new Complex((long)a0.re << (int)(long)a1.re);
            case "shr"   -> new Complex((long)a0.re >> (int)(long)a1.re);
            case "bitand" -> new Complex((long)a0.re & (long)a1.re);
            case "bitor"  -> new Complex((long)a0.re | (long)a1.re);
            case "bitxor" -> new Complex((long)a0.re ^ (long)a1.re);

            // Unknown names throw here; simplify catches the exception and leaves the call
            // unfolded.
            default -> throw new UnsupportedOperationException("Unknown function: " + name);
        };
    }

    /**
     * Euclid's algorithm: gcd(12, 18) steps through the pairs (18, 12), (12, 6) and (6, 0) and
     * returns 6.
     */
    private static long gcd(long a, long b) { while(b!=0){long t=b;b=a%b;a=t;} return Math.abs(a); }
    /**
     * Dividing b by the gcd before multiplying keeps the intermediate value small: lcm(4, 6) is 4
     * * (6 / 2) = 12.
     */
    private static long lcm(long a, long b) { return (a==0||b==0)?0:Math.abs(a*(b/gcd(a,b))); }
    private static long nCr(long n, long k) {
        if (k<0||k>n) return 0; if (k==0||k==n) return 1;
        // The symmetry C(n, k) = C(n, n − k) shortens the loop. After step i, r equals C(n, i), so
        // each division is exact. For nCr(5, 3), k becomes 2 and r goes from 5 to 5 * 4 / 2 = 10.
        if (k>n/2) k=n-k; long r=1;
        for (long i=1;i<=k;i++) r=r*(n-i+1)/i;
        return r;
    }
    private static long nPr(long n, long k) {
        // Multiplies the k falling factors, so nPr(5, 2) = 5 * 4 = 20; an out-of-range k gives 0.
        if (k<0||k>n) return 0; long r=1;
        for (long i=0;i<k;i++) r*=(n-i);
        return r;
    }

    @Override public ASTNode diff(String v) {
        // A call with no arguments is treated as having a zero derivative.
        if (args.isEmpty()) return new NumberNode(0);
        ASTNode a0 = args.get(0), da0 = a0.diff(v);
        // Each rule multiplies or divides by da0, the chain-rule factor, and only the first
        // argument is differentiated.
        return switch (name) {
            case "sin"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new FunctionNode("cos", List.of(a0)), da0).simplify();
            case "cos"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new UnaryOpNode(UnaryOpNode.Op.NEG, new FunctionNode("sin",List.of(a0))), da0).simplify();
            case "tan"  -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.POW, new FunctionNode("cos",List.of(a0)), new NumberNode(2))).simplify();
            // exp is its own derivative, so this node is reused as the factor.
            case "exp"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, this, da0).simplify();
            case "ln"   -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, a0).simplify();
            // sqrt and cbrt reuse this node: d sqrt(a) = da / (2·sqrt(a)) and d cbrt(a) = da /
            // (3·cbrt(a)^2).
            case "sqrt" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.MUL, new NumberNode(2), this)).simplify();
            case "log", "log10" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.MUL, a0, new NumberNode(Math.log(10)))).simplify();
            case "log2" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.MUL, a0, new NumberNode(Math.log(2)))).simplify();
            case "cbrt" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.MUL, new NumberNode(3), new BinaryOpNode(BinaryOpNode.Op.POW, this, new NumberNode(2)))).simplify();
            case "sec"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new BinaryOpNode(BinaryOpNode.Op.MUL, this, new FunctionNode("tan", List.of(a0))), da0).simplify();
            case "csc"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new UnaryOpNode(UnaryOpNode.Op.NEG, new BinaryOpNode(BinaryOpNode.Op.MUL, this, new FunctionNode("cot", List.of(a0)))), da0).simplify();
            case "cot"  -> new BinaryOpNode(BinaryOpNode.Op.DIV, new UnaryOpNode(UnaryOpNode.Op.NEG, da0), new BinaryOpNode(BinaryOpNode.Op.POW, new FunctionNode("sin", List.of(a0)), new NumberNode(2))).simplify();
            case "asin" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new FunctionNode("sqrt", List.of(new BinaryOpNode(BinaryOpNode.Op.SUB, new NumberNode(1), new BinaryOpNode(BinaryOpNode.Op.POW, a0, new NumberNode(2)))))).simplify();
            case "acos" -> new BinaryOpNode(BinaryOpNode.Op.DIV, new UnaryOpNode(UnaryOpNode.Op.NEG, da0), new FunctionNode("sqrt", List.of(new BinaryOpNode(BinaryOpNode.Op.SUB, new NumberNode(1), new BinaryOpNode(BinaryOpNode.Op.POW, a0, new NumberNode(2)))))).simplify();
            case "atan" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.ADD, new NumberNode(1), new BinaryOpNode(BinaryOpNode.Op.POW, a0, new NumberNode(2)))).simplify();
            case "sinh" -> new BinaryOpNode(BinaryOpNode.Op.MUL, new FunctionNode("cosh", List.of(a0)), da0).simplify();
            case "cosh" -> new BinaryOpNode(BinaryOpNode.Op.MUL, new FunctionNode("sinh", List.of(a0)), da0).simplify();
            case "tanh" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.POW, new FunctionNode("cosh", List.of(a0)), new NumberNode(2))).simplify();
            case "asinh" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new FunctionNode("sqrt", List.of(new BinaryOpNode(BinaryOpNode.Op.ADD, new BinaryOpNode(BinaryOpNode.Op.POW, a0, new NumberNode(2)), new NumberNode(1))))).simplify();
            case "acosh" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new FunctionNode("sqrt", List.of(new BinaryOpNode(BinaryOpNode.Op.SUB, new BinaryOpNode(BinaryOpNode.Op.POW, a0, new NumberNode(2)), new NumberNode(1))))).simplify();
            case "atanh" -> new BinaryOpNode(BinaryOpNode.Op.DIV, da0, new BinaryOpNode(BinaryOpNode.Op.SUB, new NumberNode(1), new BinaryOpNode(BinaryOpNode.Op.POW, a0, new NumberNode(2)))).simplify();
            // Uses sign(a) as the slope of abs, and the sign case in eval gives 0 at a = 0.
            case "abs"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new FunctionNode("sign", List.of(a0)), da0).simplify();
            // deg and rad are linear, so their derivatives are the constant conversion factors.
            case "deg"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new NumberNode(180 / Math.PI), da0).simplify();
            case "rad"  -> new BinaryOpNode(BinaryOpNode.Op.MUL, new NumberNode(Math.PI / 180), da0).simplify();
            // Any other name, such as floor, min or sum, gets a zero derivative.
            default -> new NumberNode(0);
        };
    }

    @Override public ASTNode simplify() {
        List<ASTNode> sa = args.stream().map(ASTNode::simplify).toList();
        // allMatch is true for an empty list, so zero-argument calls are also tried for folding.
        // Eval errors are swallowed, and the call is then rebuilt from the simplified arguments.
        if (sa.stream().allMatch(ASTNode::isConstant) && !name.equals("stacks") && !name.equals("shulkers"))
            try { return new NumberNode(new FunctionNode(name, sa).eval(null)); } catch (Exception ignored) {}
        return new FunctionNode(name, sa);
    }

    @Override public void collectVariables(Set<String> vars) { for (ASTNode a:args) a.collectVariables(vars); }
    /**
     * Vacuously true for a call with no arguments.
     */
    @Override public boolean isConstant() { return args.stream().allMatch(ASTNode::isConstant); }
    @Override public boolean isZero() { return false; }
    @Override public boolean isOne() { return false; }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder(name).append("(");
        for (int i=0;i<args.size();i++){if(i>0)sb.append(", ");sb.append(args.get(i).toString());}
        return sb.append(")").toString();
    }
}
