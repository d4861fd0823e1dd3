/*
 * Tests that Fraction.fromDouble recovers exact fractions, including 1/3 from its rounded double,
 * a negative half and a whole number, and gives null for 1e13 and NaN.
 */
package com.syvilix.algebraiccalc.engine.algebra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class FractionTest {

    @Test
    void fromDoubleFindsTheFractionOrGivesNull() {
        assertEquals(new Fraction(3, 4), Fraction.fromDouble(0.75));
        assertEquals(new Fraction(-1, 2), Fraction.fromDouble(-0.5));
        assertEquals(new Fraction(1, 3), Fraction.fromDouble(1.0 / 3));
        assertEquals(new Fraction(5, 1), Fraction.fromDouble(5));
        assertNull(Fraction.fromDouble(1e13));
        assertNull(Fraction.fromDouble(Double.NaN));
    }
}
