/*
 * Exact rational arithmetic on a long numerator and denominator. The constructor flips signs so
 * the denominator is positive and divides both parts by their gcd, so every instance is in
 * canonical form; the arithmetic methods just cross-multiply and let the constructor reduce.
 * fromDouble turns a double into a fraction by walking its continued-fraction convergents, and
 * returns null when none fits.
 */
package com.syvilix.algebraiccalc.engine.algebra;

/**
 * Exact rational number using long numerator/denominator.
 * Always kept in lowest terms with positive denominator.
 */
public class Fraction implements Comparable<Fraction> {
    public final long num;
    public final long den;

    public static final Fraction ZERO = new Fraction(0, 1);
    public static final Fraction ONE = new Fraction(1, 1);

    public Fraction(long num, long den) {
        if (den == 0) throw new ArithmeticException("Division by zero in Fraction");
        // Normalize sign: denominator always positive
        if (den < 0) {
            num = -num;
            den = -den;
        }
        // Example: new Fraction(4, -6) becomes -4/6 after the sign flip; gcd(4, 6) = 2 gives -2/3.
        // A zero numerator gives gcd(0, den) = den, so it always reduces to 0/1.
        long g = gcd(Math.abs(num), den);
        this.num = num / g;
        this.den = den / g;
    }

    public static long gcd(long a, long b) {
        while (b != 0) {
            long t = b;
            b = a % b;
            a = t;
        }
        // gcd(0, 0) yields 1 instead of 0, so a caller can always divide by the result.
        return Math.max(1, Math.abs(a));
    }

    public static long lcm(long a, long b) {
        if (a == 0 || b == 0) return 0;
        // b is divided by the gcd before multiplying, which keeps the intermediate product
        // smaller.
        return Math.abs(a * (b / gcd(a, b)));
    }

    /** Convert a double to a Fraction via continued fractions approximation. */
    public static Fraction fromDouble(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x)) return null;
        // Inputs of magnitude above 1e12 are rejected outright.
        if (Math.abs(x) > 1e12) return null;
        double tolerance = 1e-9;
        // h and k are the convergent recurrences, seeded with the pairs before the first term.
        long h0 = 0, h1 = 1, k0 = 1, k1 = 0;
        // Use convergents
        double fracX = x;
        while (true) {
            // Example x = 0.5: floor gives 0 and convergent 0/1, remainder 0.5 and fracX 2; next
            // floor 2 gives h = 1, k = 2, and 1/2 matches exactly.
            long ai = (long) Math.floor(fracX);
            long hNew = ai * h1 + h0;
            long kNew = ai * k1 + k0;
            // Denominators are capped at 10^7; a negative kNew means the long product wrapped.
            if (kNew > 10_000_000 || kNew < 0) break;
            h0 = h1; k0 = k1;
            h1 = hNew;  k1 = kNew;
            double approx = (double) h1 / k1;
            if (Math.abs(x - approx) <= tolerance) {
                return new Fraction(h1, k1);
            }
            double rem = fracX - ai;
            // A near-zero remainder means x sits on the last convergent, so there are no further
            // terms.
            if (rem < 1e-12) break;
            fracX = 1.0 / rem;
        }
        // fallback: try with tolerance check
        if (k1 > 0 && Math.abs(x - (double) h1 / k1) <= 1e-6) {
            return new Fraction(h1, k1);
        }
        return null; // cannot represent exactly
    }

    public Fraction add(Fraction o) {
        long d = den * o.den;
        long n = num * o.den + o.num * den;
        return new Fraction(n, d);
    }
    public Fraction sub(Fraction o) {
        long d = den * o.den;
        long n = num * o.den - o.num * den;
        return new Fraction(n, d);
    }
    public Fraction mul(Fraction o) {
        return new Fraction(num * o.num, den * o.den);
    }
    public Fraction div(Fraction o) {
        if (o.num == 0) throw new ArithmeticException("Division by zero");
        return new Fraction(num * o.den, den * o.num);
    }
    public Fraction neg() { return new Fraction(-num, den); }
    public boolean isInteger() { return den == 1; }
    public double toDouble() { return (double) num / den; }

    @Override
    public int compareTo(Fraction o) {
        // Cross-multiplying keeps the order correct only because both denominators are positive.
        return Long.compare(num * o.den, o.num * den);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Fraction f)) return false;
        // A field-by-field comparison suffices because every instance is in lowest terms.
        return num == f.num && den == f.den;
    }

    @Override
    public int hashCode() { return (int)(31L * num + den); }

    @Override
    public String toString() {
        if (den == 1) return String.valueOf(num);
        return num + "/" + den;
    }
}
