/*
 * Tests root finding above degree two on polynomials in x built from parsed expressions. Roots
 * come back in no fixed order, so hasRoot accepts any root within 1e-8 of the expected value.
 */
package com.syvilix.algebraiccalc.engine.algebra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.syvilix.algebraiccalc.engine.Parser;
import com.syvilix.algebraiccalc.engine.Tokenizer;

import org.junit.jupiter.api.Test;

class PolynomialTest {

    private static Polynomial polynomial(String input) {
        return Polynomial.fromAST(new Parser(Tokenizer.tokenize(input)).parse(), "x", null);
    }

    private static boolean hasRoot(List<Complex> roots, Complex expected) {
        return roots.stream().anyMatch(r -> r.sub(expected).abs() < 1e-8);
    }

    @Test
    void rootsAboveDegreeTwoIncludingComplexOnes() {
        List<Complex> roots = polynomial("x^4 - 1").solveRoots();
        // x^4 - 1 = (x² - 1)(x² + 1), so there are four roots, two of them complex.
        assertEquals(4, roots.size());
        for (Complex expected : new Complex[] {Complex.ONE, Complex.ONE.neg(), Complex.I, Complex.I.neg()}) {
            assertTrue(hasRoot(roots, expected), roots + " lacks " + expected);
        }
        List<Complex> scaled = polynomial("2x^3 - 4x^2 - 2x + 4").solveRoots(); // 2(x - 1)(x + 1)(x - 2)
        // The leading 2 scales the polynomial without moving its roots.
        for (double expected : new double[] {1, -1, 2}) assertTrue(hasRoot(scaled, new Complex(expected)), scaled.toString());
    }
}
