/*
 * Tests the Parser on tokens straight from Tokenizer, evaluating each tree with an empty variable
 * map and reading the real part. The cases check operator precedence and associativity, how "="
 * splits an equation, and the messages for unbalanced parentheses.
 */
package com.syvilix.algebraiccalc.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import com.syvilix.algebraiccalc.engine.ast.ASTNode;
import com.syvilix.algebraiccalc.engine.ast.EquationNode;

import org.junit.jupiter.api.Test;

class ParserTest {

    private static ASTNode parse(String input) {
        return new Parser(Tokenizer.tokenize(input)).parse();
    }

    private static double value(String input) {
        return parse(input).eval(Map.of()).re;
    }

    @Test
    void precedenceFromPowerDownToBitwiseOr() {
        assertEquals(14, value("2 + 3 * 4"));
        // The minus after ^ is read as a sign on the exponent: 2^-1 = 0.5.
        assertEquals(0.5, value("2^-1"));
        // 1 << (2 + 1) = 8, so shifts bind looser than addition.
        assertEquals(8, value("1 << 2 + 1"));
        // (6 & 3) | 8 = 2 | 8 = 10, so & binds tighter than |.
        assertEquals(10, value("6 & 3 | 8"));
        // Subtraction groups from the left: (7 - 4) - 2 = 1.
        assertEquals(1, value("7 - 4 - 2"));
        assertEquals(1, value("7 % 3"));
    }

    @Test
    void equalsSignMakesAnEquationOfTheWholeSides() {
        // The equation keeps each whole side as its own tree, and toString prints each side back
        // out.
        EquationNode eq = assertInstanceOf(EquationNode.class, parse("x + 1 = 2 * 3"));
        assertEquals("x + 1", eq.left.toString());
        assertEquals("2 * 3", eq.right.toString());
    }

    @Test
    void malformedInputIsRejected() {
        assertEquals("Expected closing ')' (found: EOF)",
                assertThrows(RuntimeException.class, () -> parse("(2+3")).getMessage());
        // Leftover tokens after a complete expression are rejected rather than ignored.
        assertEquals("Unexpected token after expression: )",
                assertThrows(RuntimeException.class, () -> parse("2+3)")).getMessage());
    }
}
