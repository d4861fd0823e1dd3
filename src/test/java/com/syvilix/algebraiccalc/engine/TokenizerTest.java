/*
 * Tests Tokenizer on its own by comparing token values or the sequence of token type names. It
 * covers number literals in several bases and exponent form, and the STAR tokens the tokenizer
 * inserts for implied multiplication. A name before "(" becomes a call only if it is a known
 * function, and an unknown character is rejected.
 */
package com.syvilix.algebraiccalc.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TokenizerTest {

    private static String types(String input) {
        // Token types are joined into one space-separated string, ending with EOF.
        return Tokenizer.tokenize(input).stream().map(t -> t.type.name()).collect(Collectors.joining(" "));
    }

    @Test
    void hexBinaryAndOctalLiterals() {
        List<Tokenizer.Token> tokens = Tokenizer.tokenize("0xFF 0b101 0o17 1.5e3");
        // 0xFF = 255, 0b101 = 5, 0o17 = 8 + 7 = 15 and 1.5e3 = 1500.
        assertEquals(255, tokens.get(0).numberValue);
        assertEquals(5, tokens.get(1).numberValue);
        assertEquals(15, tokens.get(2).numberValue);
        assertEquals(1500, tokens.get(3).numberValue);
    }

    @Test
    void impliedMultiplication() {
        // A STAR is inserted between a number and a name, between ")" and "(", between two names,
        // and after a factorial "!".
        assertEquals("NUMBER STAR IDENTIFIER EOF", types("2x"));
        assertEquals("LPAREN NUMBER RPAREN STAR LPAREN NUMBER RPAREN EOF", types("(1)(2)"));
        assertEquals("IDENTIFIER STAR IDENTIFIER EOF", types("x y"));
        assertEquals("NUMBER BANG STAR IDENTIFIER EOF", types("5!x"));
    }

    @Test
    void knownFunctionIsCalledButVariableBeforeParenthesisMultiplies() {
        assertEquals("IDENTIFIER LPAREN NUMBER RPAREN EOF", types("sin(30)"));
        // nCr is matched with its capitals as written.
        assertEquals("IDENTIFIER LPAREN NUMBER RPAREN EOF", types("nCr(5)"));
        // x is not a function name, so x(2+1) becomes x * (2+1).
        assertEquals("IDENTIFIER STAR LPAREN NUMBER PLUS NUMBER RPAREN EOF", types("x(2+1)"));
    }

    @Test
    void unknownCharacterIsRejected() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Tokenizer.tokenize("12 @ 3"));
        // The same text reaches the chat as the engine's error for this input.
        assertEquals("Unexpected character: '@'", e.getMessage());
    }
}
