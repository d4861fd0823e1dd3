/*
 * Immutable complex number on two doubles, the value type that every AST node evaluates to. Real
 * numbers are complex numbers with a zero imaginary part; isReal and isZero allow the same 1e-11
 * tolerance the AST nodes use. The elementary functions return principal values, taking the
 * argument in (-pi, pi] so that a negative zero imaginary part, which neg() produces, does not
 * move a result to the other side of the branch cut. formatDouble turns a double into the text
 * that results show.
 */
package com.syvilix.algebraiccalc.engine.algebra;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Complex number re + im·i with the arithmetic and elementary functions the engine evaluates.
 */
public class Complex {
    private static final double EPS = 1e-11;

    public final double re;
    public final double im;

    public static final Complex ZERO = new Complex(0, 0);
    public static final Complex ONE = new Complex(1, 0);
    public static final Complex I = new Complex(0, 1);

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex(double re) {
        this(re, 0);
    }

    // ----- arithmetic -----

    public Complex add(Complex o) { return new Complex(re + o.re, im + o.im); }
    public Complex sub(Complex o) { return new Complex(re - o.re, im - o.im); }
    public Complex mul(Complex o) { return new Complex(re * o.re - im * o.im, re * o.im + im * o.re); }
    public Complex mul(double d) { return new Complex(re * d, im * d); }

    public Complex div(Complex o) {
        if (o.re == 0 && o.im == 0) throw new ArithmeticException("Division by zero");
        double d = o.re * o.re + o.im * o.im;
        return new Complex((re * o.re + im * o.im) / d, (im * o.re - re * o.im) / d);
    }

    public Complex div(double d) {
        if (d == 0) throw new ArithmeticException("Division by zero");
        return new Complex(re / d, im / d);
    }

    public Complex neg() { return new Complex(-re, -im); }

    /** Modulus |z|. */
    public double abs() { return Math.hypot(re, im); }

    public boolean isZero() { return Math.abs(re) < EPS && Math.abs(im) < EPS; }

    public boolean isReal() { return Math.abs(im) < EPS; }

    /** Principal argument in (-pi, pi]; a negative zero imaginary part counts as zero. */
    private double arg() { return Math.atan2(im == 0 ? 0 : im, re); }

    // ----- elementary functions -----

    /** Principal square root: the real part is never negative, sqrt(-4) = 2i. */
    public Complex sqrt() {
        double m = abs();
        if (m == 0) return ZERO;
        double t = Math.sqrt((m + Math.abs(re)) / 2);
        double y = im == 0 ? 0 : im;
        if (re >= 0) return new Complex(t, y / (2 * t));
        return new Complex(Math.abs(y) / (2 * t), y >= 0 ? t : -t);
    }

    public Complex exp() {
        double r = Math.exp(re);
        return new Complex(r * Math.cos(im), r * Math.sin(im));
    }

    /** Principal natural logarithm: ln|z| + i·arg(z). */
    public Complex ln() { return new Complex(Math.log(abs()), arg()); }

    public Complex sin() {
        return new Complex(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
    }

    public Complex cos() {
        return new Complex(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im));
    }

    public Complex tan() { return sin().div(cos()); }

    /**
     * A real base that is non-negative, or raised to an integer, gives Math.pow's real value, so
     * 2^10 = 1024 and (-2)^3 = -8 exactly. Anything else is the principal value exp(w·ln z).
     */
    public Complex pow(Complex w) {
        if (isReal() && w.isReal() && (re >= 0 || w.re == Math.rint(w.re))) {
            return new Complex(Math.pow(re, w.re));
        }
        if (re == 0 && im == 0) return ZERO;
        return w.mul(ln()).exp();
    }

    public Complex pow(double d) { return pow(new Complex(d)); }

    // ----- formatting -----

    /** A real value as formatDouble prints it, otherwise "a + bi", "a - bi" or "bi", with i for 1i. */
    @Override
    public String toString() {
        if (isReal()) return formatDouble(re);
        String imAbs = formatDouble(Math.abs(im));
        String imStr = (imAbs.equals("1") ? "" : imAbs) + "i";
        String reStr = formatDouble(re);
        if (reStr.equals("0")) return (im < 0 ? "-" : "") + imStr;
        return reStr + (im < 0 ? " - " : " + ") + imStr;
    }

    /**
     * Whole numbers print without a decimal point, others to ten significant digits with no
     * trailing zeros; anything within 1e-11 of zero prints as 0, so rounding noise and -0 never
     * show.
     */
    public static String formatDouble(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return String.valueOf(v);
        if (Math.abs(v) < EPS) return "0";
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return String.valueOf((long) v);
        BigDecimal rounded = new BigDecimal(v).round(new MathContext(10)).stripTrailingZeros();
        return Math.abs(v) < 1e15 ? rounded.toPlainString() : rounded.toString();
    }
}
