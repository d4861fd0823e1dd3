/*
 * Tests Complex arithmetic, its elementary functions and its text form, with components compared
 * to 1e-12. The cases aim at the sign rules: a negative zero imaginary part must not flip a result
 * across the branch cut. pow must give Math.pow's exact real value where there is one and the
 * principal value elsewhere. Values within 1e-11 of zero must print as zero.
 */
package com.syvilix.algebraiccalc.engine.algebra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ComplexTest {

    private static void assertComplex(double re, double im, Complex z) {
        assertEquals(re, z.re, 1e-12, "re of " + z);
        assertEquals(im, z.im, 1e-12, "im of " + z);
    }

    @Test
    void sqrtIsThePrincipalRoot() {
        assertComplex(0, 2, new Complex(-4).sqrt());
        // neg() gives an imaginary part of -0.0, which sqrt treats as 0, so the result is +2i, not
        // -2i.
        assertComplex(0, 2, new Complex(4).neg().sqrt()); // negative zero imaginary part
        // m = 5, t = sqrt((5 + 3) / 2) = 2, and the imaginary part is 4 / (2 · 2) = 1.
        assertComplex(2, 1, new Complex(3, 4).sqrt());
        // Here re < 0, so re = |-4| / 4 = 1 and the sign of t follows im: 1 - 2i.
        assertComplex(1, -2, new Complex(-3, -4).sqrt());
        assertComplex(0, 0, Complex.ZERO.sqrt());
    }

    @Test
    void divisionByZeroThrows() {
        assertEquals("Division by zero", assertThrows(ArithmeticException.class, () -> Complex.ONE.div(Complex.ZERO)).getMessage());
        assertEquals("Division by zero", assertThrows(ArithmeticException.class, () -> Complex.I.div(0.0)).getMessage());
        // 1 / (1 - 2i): d = 5, re = 1/5, im = 2/5.
        assertComplex(0.2, 0.4, Complex.ONE.div(new Complex(1, -2)));
    }

    @Test
    void powTakesTheRealValueWhereThereIsOneAndThePrincipalValueElsewhere() {
        Complex exact = new Complex(2).pow(10);
        // No tolerance here, since the real-base branch returns Math.pow's exact 1024.
        assertEquals(1024.0, exact.re);
        assertEquals(0.0, exact.im);
        assertComplex(-8, 0, new Complex(-2).pow(3));
        // The exponent 1/3 is not an integer, so the result is the principal root 2e^(iπ/3) = 1 +
        // √3i, not -2.
        assertComplex(1, Math.sqrt(3), new Complex(-8).pow(1.0 / 3));
        assertComplex(-1, 0, Complex.I.pow(2));
        // i^i = exp(i · iπ/2) = e^(-π/2), a real number.
        assertComplex(Math.exp(-Math.PI / 2), 0, Complex.I.pow(Complex.I));
    }

    @Test
    void lnAndTrigonometryOnComplexArguments() {
        // ONE.neg() has imaginary part -0.0, and arg treats it as 0, so ln(-1) = +πi.
        assertComplex(0, Math.PI, Complex.ONE.neg().ln());
        assertComplex(-1, 0, new Complex(0, Math.PI).exp());
        assertComplex(0, Math.sinh(1), Complex.I.sin());
        assertComplex(Math.cosh(1), 0, Complex.I.cos());
        assertComplex(0, Math.tanh(1), Complex.I.tan());
    }

    @Test
    void formatting() {
        assertEquals("42", Complex.formatDouble(42.0));
        assertEquals("0.3333333333", Complex.formatDouble(1.0 / 3));
        // 0.1 + 0.2 is slightly above 0.3 and rounds to 0.3 at ten significant digits.
        assertEquals("0.3", Complex.formatDouble(0.1 + 0.2));
        assertEquals("0", Complex.formatDouble(Math.cos(Math.PI / 2)));
        assertEquals("5 + 5i", new Complex(5, 5).toString());
        assertEquals("2 - 3i", new Complex(2, -3).toString());
        // A real part of 1e-17 formats as "0", so only the imaginary part is printed.
        assertEquals("2i", new Complex(1e-17, 2).toString());
        assertEquals("-i", new Complex(0, -1).toString());
        // An imaginary part of 1e-13 is below the tolerance, so the value prints as real.
        assertEquals("7", new Complex(7, 1e-13).toString());
    }
}
