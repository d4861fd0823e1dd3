/*
 * Tests every calculator job through evaluate, with the "=" prefix the chat handlers pass on. The
 * engine is a shared singleton whose variables and last answer carry over between calls, so they
 * are reset before each test and tests that chain calls rely on that order. result and error
 * assert success or failure and return the matching text. Derivatives are checked by feeding their
 * symbolic output back in after setting x = 2.
 */
package com.syvilix.algebraiccalc.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The calculator jobs, each through evaluate as the chat handlers call it. */
class CalculatorEngineTest {
    private final CalculatorEngine engine = CalculatorEngine.getInstance();

    @BeforeEach
    void resetVariables() {
        engine.resetVariables();
    }

    private String result(String input) {
        CalculatorEngine.CalcResult r = engine.evaluate(input);
        // The message is built lazily and shows the engine's error when an expected success fails.
        assertTrue(r.success, () -> input + " failed: " + r.error);
        return r.result;
    }

    private String error(String input) {
        CalculatorEngine.CalcResult r = engine.evaluate(input);
        assertFalse(r.success, () -> input + " gave " + r.result);
        return r.error;
    }

    @Test
    void helpAndEmptyInput() {
        assertEquals("HELP", result("= ?"));
        assertEquals("HELP", result("= help"));
        // An "=" with nothing after it is an error, not help.
        assertEquals("Empty expression", error("="));
    }

    @Test
    void arithmeticAndFunctions() {
        // Besides the result text, a result carries hex, binary, fraction and stack-breakdown
        // strings for the chat hover.
        CalculatorEngine.CalcResult four = engine.evaluate("= 2+2");
        assertEquals("4", four.result);
        assertEquals("0x4", four.hexStr);
        assertEquals("0b100", four.binStr);
        assertEquals("1/3", engine.evaluate("= 1/3").fractionStr);
        CalculatorEngine.CalcResult literals = engine.evaluate("= 0xFF + 0b101");
        assertEquals("260", literals.result);
        // 260 = 4 × 64 + 4.
        assertEquals("4 stacks + 4 items", literals.stackDecomp);
        assertEquals("120", result("= 5!"));
        assertEquals("6", result("= gcd(12, 18)"));
        assertEquals("12", result("= lcm(4, 6)"));
        assertEquals("10", result("= nCr(5, 2)"));
        assertEquals("20", result("= nPr(5, 2)"));
        // sin(pi/2) is within rounding of 1 and prints as the whole number 1.
        assertEquals("1", result("= sin(pi/2)"));
        assertEquals("3", result("= log(1000)"));
        assertEquals("3.14", result("= round(3.14159, 2)"));
        // 3 & 5 is 011 & 101 = 001, and ~5 in two's complement is -6.
        assertEquals("1", result("= 3 & 5"));
        assertEquals("16", result("= 1 << 4"));
        assertEquals("-6", result("= ~5"));
        // -2^2 = -(2^2), so power binds tighter than unary minus, and 2^3^2 = 2^9 = 512, so powers
        // group from the right.
        assertEquals("-4", result("= -2^2"));
        assertEquals("512", result("= 2^3^2"));
    }

    @Test
    void complexNumbers() {
        assertEquals("2i", result("= sqrt(-4)"));
        // (1+2i)(3-i) = 3 - i + 6i - 2i² = 5 + 5i.
        assertEquals("5 + 5i", result("= (1+2i)*(3-i)"));
    }

    @Test
    void variablesAndLastAnswer() {
        // An assignment answers with "name = value", and the value is stored for later lines.
        assertEquals("x = 42", result("= x = 42"));
        assertEquals("43", result("= x + 1"));
        // ans holds the previous result, 43, so 43 × 2 = 86.
        assertEquals("86", result("= ans * 2"));
        assertEquals("z = 2i", result("= z = 2i"));
        // A complex variable works too: 2i × 2i = -4.
        assertEquals("-4", result("= z * z"));
        assertTrue(result("= vars").contains("x = 42"));
        result("= clear");
        assertFalse(engine.getVariables().containsKey("x"));
        // After clear, ans is 0 again and x is gone.
        assertEquals("0", result("= ans"));
    }

    @Test
    void equations() {
        // 2x = 12 - 6, so x = 3; the quadratic factors as (x - 2)(x - 3).
        assertEquals("x = 3", result("= 2x + 6 = 12"));
        assertEquals("x1 = 3, x2 = 2", result("= x^2 - 5x + 6 = 0"));
        String cubic = result("= x^3 - 6x^2 + 11x - 6 = 0");
        for (String root : new String[] {"= 1", "= 2", "= 3"}) assertTrue(cubic.contains(root), cubic);
        // Polynomial equations may have complex roots, here ±i.
        assertEquals("x1 = i, x2 = -i", result("= x^2 + 1 = 0"));
        // Non-polynomial equations are solved numerically, shown with "≈": sin(x) = 0.5 gives pi/6
        // ≈ 0.523599.
        assertTrue(result("= sin(x) = 0.5").contains("≈ 0.523599"));
        assertEquals("x ≈ 1", result("= ln(x) = 0")); // ln(-1) = πi is no root
        // x % 1 = 0.5 has many roots, and the first one listed is 0.5.
        assertTrue(result("= x % 1 = 0.5").startsWith("x1 ≈ 0.5"));
        assertEquals("Identity (True for all values)", result("= 2 = 2"));
        assertEquals("Contradiction (False / No solution)", result("= 2 = 3"));
        // Naming the unknown lets a variable other than x be solved for: a² = 9 gives ±3.
        assertEquals("a1 = 3, a2 = -3", result("= solve(a^2 = 9, a)"));
    }

    @Test
    void linearSystem() {
        // Adding the equations gives 3x = 6, so x = 2 and y = 7 - 4 = 3.
        assertEquals("x = 2, y = 3", result("= solve(2x + y = 7, x - y = -1)"));
        // The second left side is twice the first, so the determinant 2·2 - 1·4 is 0.
        assertEquals("Linear system has no unique solution (singular matrix)",
                result("= solve(2x + y = 7, 4x + 2y = 1)"));
    }

    @Test
    void derivatives() {
        String derivative = result("= diff(x^3 + 4x^2 - 5x, x)");
        String ofQuotient = result("= diff(1/x^3, x)");
        String ofLog = result("= diff(log(x), x)");
        result("= x = 2");
        assertEquals("23", result("= " + derivative)); // 3x^2 + 8x - 5 at x = 2
        assertEquals("-0.1875", result("= " + ofQuotient)); // -3/x^4 at x = 2
        assertEquals("0.217147241", result("= " + ofLog)); // 1/(x ln 10) at x = 2
        // derivative is another name for diff and returns the same kind of symbolic text.
        assertEquals("cos(x)", result("= derivative(sin(x), x)"));
    }

    @Test
    void integrals() {
        // The definite integral of x² from 0 to 3 is 27/3 = 9.
        assertEquals("9", result("= integrate(x^2, x, 0, 3)"));
        // The indefinite form keeps its coefficient 1/3 in ten-digit decimal form and adds "+ C".
        assertEquals("0.3333333333x^3 + C", result("= integrate(x^2, x)"));
    }

    @Test
    void expandSimplifyAndSymbolicResults() {
        assertEquals("x^3 + 3x^2 + 3x + 1", result("= expand((x + 1)^3)"));
        assertEquals("2x + 2y", result("= simplify(3x + 2y - x)"));
        // z is unset after the reset, so the result stays symbolic.
        assertEquals("z^2", result("= z^2"));
    }

    @Test
    void stacksAndShulkers() {
        assertEquals("3 stacks + 58 items", result("= stacks(250)"));
        // A shulker holds 27 × 64 = 1728 items, and 4000 - 3456 = 544 = 8 × 64 + 32.
        assertEquals("2 shulkers + 8 stacks + 32 items", result("= shulkers(4000)"));
    }

    @Test
    void netherAndOverworldCoordinates() {
        // Nether coordinates are overworld coordinates divided by 8, and overworld ones are
        // multiplied back.
        assertEquals("Nether: (200, -100)", result("= nether(1600, -800)"));
        assertEquals("Overworld: (1600, -800)", result("= overworld(200, -100)"));
    }

    @Test
    void errors() {
        assertEquals("Division by zero", error("= 1/0"));
        assertTrue(error("= (2+3").startsWith("Expected closing ')'"));
        assertEquals("Unexpected character: '@'", error("= 12 @ 3"));
    }

    @Test
    void timedOutCalculationDoesNotHoldUpTheNext() {
        // A separately constructed engine is used, so the timeout is tested without touching the
        // shared instance.
        CalculatorEngine own = new CalculatorEngine();
        assertEquals("Calculation timed out (>500ms)", own.evaluate("= nPr(10^12, 10^10)").error);
        // The next call still answers at once, so the abandoned calculation does not block it.
        assertEquals("4", own.evaluate("= 2+2").result);
    }

    @Test
    void decomposeStacksSingularAndPlural() {
        // decomposeStacks uses singular and plural forms and leaves out empty parts: 129 = 2 × 64
        // + 1 and 1792 = 1728 + 64.
        assertEquals("1 item", CalculatorEngine.decomposeStacks(1));
        assertEquals("0 items", CalculatorEngine.decomposeStacks(0));
        assertEquals("1 stack", CalculatorEngine.decomposeStacks(64));
        assertEquals("2 stacks + 1 item", CalculatorEngine.decomposeStacks(129));
        assertEquals("1 shulker + 1 stack", CalculatorEngine.decomposeStacks(1792));
        // A negative count gives only a negative item count.
        assertEquals("-5 items", CalculatorEngine.decomposeStacks(-5));
    }
}
