/*
 * Converts an expression string into a flat token list in two passes. The first pass scans
 * characters and emits numbers (decimal, scientific and 0x/0b/0o integer literals), identifiers
 * and operators, testing two-character operators before single ones. The second pass inserts STAR
 * tokens where adjacency implies multiplication, consulting the fixed function-name set so that
 * calls such as sin( are not turned into products. A returned list ends with an EOF token, and an
 * unrecognised character raises IllegalArgumentException.
 */
package com.syvilix.algebraiccalc.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Tokenizer {

    /**
     * symbol holds the literal spelling for operator kinds and is empty for NUMBER, IDENTIFIER and
     * EOF.
     */
    public enum TokenType {
        NUMBER, IDENTIFIER,
        PLUS("+"), MINUS("-"), STAR("*"), SLASH("/"), PERCENT("%"),
        CARET("^"), BANG("!"),
        EQUALS("="), EQ_EQ("=="), NOT_EQ("!="),
        LESS("<"), LESS_EQ("<="), GREATER(">"), GREATER_EQ(">="),
        AMP("&"), PIPE("|"), TILDE("~"), SHL("<<"), SHR(">>"),
        LPAREN("("), RPAREN(")"), COMMA(","),
        EOF("");

        public final String symbol;
        TokenType(String s) { this.symbol = s; }
        TokenType() { this.symbol = ""; }
    }

    /**
     * text keeps the spelling from the input; numberValue is 0 unless the three-argument
     * constructor sets it.
     */
    public static class Token {
        public final TokenType type;
        public final String text;
        public final double numberValue; // populated for NUMBER tokens

        public Token(TokenType type, String text, double numberValue) {
            this.type = type;
            this.text = text;
            this.numberValue = numberValue;
        }

        public Token(TokenType type, String text) {
            this(type, text, 0);
        }

        @Override
        public String toString() {
            // Prints the type, followed by the text in parentheses when the text is non-empty,
            // e.g. NUMBER(2.5); EOF prints bare.
            return type + (text != null && !text.isEmpty() ? "(" + text + ")" : "");
        }
    }

    /**
     * Names in this set, followed by "(", are read as function calls, so no STAR is inserted. Any
     * other identifier before "(", such as x in x(2+1), becomes a product. The lookup lowercases
     * the identifier, so "SIN(" matches too.
     */
    private static final Set<String> KNOWN_FUNCS = Set.of(
        "sqrt", "cbrt", "root",
        "exp", "ln", "log", "log10", "log2",
        "sin", "cos", "tan", "sec", "csc", "cot",
        "asin", "acos", "atan", "atan2",
        "sinh", "cosh", "tanh", "asinh", "acosh", "atanh",
        "deg", "rad",
        "abs", "floor", "ceil", "round", "sgn", "sign",
        "min", "max", "avg", "mean", "sum",
        "gcd", "lcm", "ncr", "comb", "npr", "perm", "fact",
        "hypot", "dist",
        "stacks", "shulkers",
        "nether", "overworld",
        "diff", "derivative", "integrate", "simplify", "expand", "solve", "subs", "eval"
    );

    /**
     * Tokenize into flat list, including implied multiplication (2x → 2*x, etc.).
     */
    public static List<Token> tokenize(String input) {
        // raw holds the first-pass tokens, before implied multiplication is added.
        List<Token> raw = new ArrayList<>();
        int i = 0;
        int len = input.length();

        while (i < len) {
            char c = input.charAt(i);

            // Whitespace
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }

            // Number (including hex, binary, octal, scientific)
            if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(input.charAt(i + 1)))) {
                // A number starts at a digit, or at a dot followed by a digit, so ".5" is a number
                // while a lone "." falls through to the unexpected-character error.
                int start = i;
                // The x/b/o prefix letter is matched case-insensitively. The digits after the
                // prefix are parsed as a long in that radix and stored as a double, while text
                // keeps the prefix, e.g. "0x1F" gives numberValue 31.
                if (c == '0' && i + 1 < len) {
                    char next = Character.toLowerCase(input.charAt(i + 1));
                    if (next == 'x') {
                        // Hexadecimal
                        i += 2;
                        while (i < len && isHexDigit(input.charAt(i))) i++;
                        long val = Long.parseLong(input.substring(start + 2, i), 16);
                        raw.add(new Token(TokenType.NUMBER, input.substring(start, i), val));
                        continue;
                    } else if (next == 'b') {
                        // Binary
                        i += 2;
                        while (i < len && (input.charAt(i) == '0' || input.charAt(i) == '1')) i++;
                        long val = Long.parseLong(input.substring(start + 2, i), 2);
                        raw.add(new Token(TokenType.NUMBER, input.substring(start, i), val));
                        continue;
                    } else if (next == 'o') {
                        // Octal
                        i += 2;
                        while (i < len && input.charAt(i) >= '0' && input.charAt(i) <= '7') i++;
                        long val = Long.parseLong(input.substring(start + 2, i), 8);
                        raw.add(new Token(TokenType.NUMBER, input.substring(start, i), val));
                        continue;
                    }
                }
                // Decimal
                while (i < len && (Character.isDigit(input.charAt(i)) || input.charAt(i) == '.')) i++;
                // Scientific notation
                if (i < len && (input.charAt(i) == 'e' || input.charAt(i) == 'E') && i + 1 < len) {
                    // The exponent is consumed only when 'e' is followed by a digit, or by a sign
                    // and then a digit. So "2e-3" is one number, 0.002, but in "2e" the 'e' is
                    // left to start an identifier and later gets a STAR, giving 2*e.
                    if (Character.isDigit(input.charAt(i + 1)) || ((input.charAt(i + 1) == '+' || input.charAt(i + 1) == '-') && i + 2 < len && Character.isDigit(input.charAt(i + 2)))) {
                        i++;
                        if (i < len && (input.charAt(i) == '+' || input.charAt(i) == '-')) i++;
                        while (i < len && Character.isDigit(input.charAt(i))) i++;
                    }
                }
                // The decimal scan accepts any run of digits and dots, so Double.parseDouble is
                // what rejects a malformed text, and its NumberFormatException propagates; "1.5e3"
                // yields 1500.0.
                String numStr = input.substring(start, i);
                double val = Double.parseDouble(numStr);
                raw.add(new Token(TokenType.NUMBER, numStr, val));
                continue;
            }

            // Identifier — letters and optionally digits after first char
            // Also accept 'π' character and map it to "pi"
            if (Character.isLetter(c) || c == '_' || c == 'π') {
                // Identifiers run over letters, digits, underscores and π, so "x2" is one
                // identifier while "2x" is a number followed by an identifier. Only an identifier
                // that is exactly "π" is renamed, so "2π" becomes 2 then pi, but "aπ" stays as is.
                int start = i;
                while (i < len && (Character.isLetterOrDigit(input.charAt(i)) || input.charAt(i) == '_' || input.charAt(i) == 'π')) i++;
                String id = input.substring(start, i);
                if (id.equals("π")) id = "pi";
                raw.add(new Token(TokenType.IDENTIFIER, id));
                continue;
            }

            // Multi-char operators
            if (c == '<' && i + 1 < len && input.charAt(i + 1) == '<') {
                raw.add(new Token(TokenType.SHL, "<<")); i += 2; continue;
            }
            if (c == '>' && i + 1 < len && input.charAt(i + 1) == '>') {
                raw.add(new Token(TokenType.SHR, ">>")); i += 2; continue;
            }
            if (c == '=' && i + 1 < len && input.charAt(i + 1) == '=') {
                raw.add(new Token(TokenType.EQ_EQ, "==")); i += 2; continue;
            }
            if (c == '!' && i + 1 < len && input.charAt(i + 1) == '=') {
                raw.add(new Token(TokenType.NOT_EQ, "!=")); i += 2; continue;
            }
            if (c == '<' && i + 1 < len && input.charAt(i + 1) == '=') {
                raw.add(new Token(TokenType.LESS_EQ, "<=")); i += 2; continue;
            }
            if (c == '>' && i + 1 < len && input.charAt(i + 1) == '=') {
                raw.add(new Token(TokenType.GREATER_EQ, ">=")); i += 2; continue;
            }
            if (c == '*' && i + 1 < len && input.charAt(i + 1) == '*') {
                raw.add(new Token(TokenType.CARET, "^")); i += 2; continue;
            }

            // Single char operators
            switch (c) {
                case '+': raw.add(new Token(TokenType.PLUS, "+")); i++; break;
                case '-': raw.add(new Token(TokenType.MINUS, "-")); i++; break;
                case '*': raw.add(new Token(TokenType.STAR, "*")); i++; break;
                case '/': raw.add(new Token(TokenType.SLASH, "/")); i++; break;
                case '%': raw.add(new Token(TokenType.PERCENT, "%")); i++; break;
                case '^': raw.add(new Token(TokenType.CARET, "^")); i++; break;
                case '!': raw.add(new Token(TokenType.BANG, "!")); i++; break;
                case '=': raw.add(new Token(TokenType.EQUALS, "=")); i++; break;
                case '<': raw.add(new Token(TokenType.LESS, "<")); i++; break;
                case '>': raw.add(new Token(TokenType.GREATER, ">")); i++; break;
                case '&': raw.add(new Token(TokenType.AMP, "&")); i++; break;
                case '|': raw.add(new Token(TokenType.PIPE, "|")); i++; break;
                case '~': raw.add(new Token(TokenType.TILDE, "~")); i++; break;
                case '(': raw.add(new Token(TokenType.LPAREN, "(")); i++; break;
                case ')': raw.add(new Token(TokenType.RPAREN, ")")); i++; break;
                case ',': raw.add(new Token(TokenType.COMMA, ",")); i++; break;
                // Any character not handled above aborts tokenization and names the character in
                // the message.
                default:
                    throw new IllegalArgumentException("Unexpected character: '" + c + "'");
            }
        }

        // Now insert implied multiplication tokens
        List<Token> result = new ArrayList<>();
        // Each token is copied, and a STAR is appended after it when it and the next token read as
        // a product: a number before an identifier or "(", ")" before "(" or a value, and an
        // identifier before another identifier. For example "2x(y)" becomes 2 * x * ( y ). Two
        // adjacent numbers, such as "2 3", get no STAR.
        for (int j = 0; j < raw.size(); j++) {
            Token cur = raw.get(j);
            result.add(cur);

            if (j + 1 < raw.size()) {
                Token next = raw.get(j + 1);
                boolean implyMul = false;

                if (cur.type == TokenType.NUMBER && (next.type == TokenType.IDENTIFIER || next.type == TokenType.LPAREN)) {
                    implyMul = true;
                } else if (cur.type == TokenType.RPAREN && (next.type == TokenType.LPAREN || next.type == TokenType.NUMBER || next.type == TokenType.IDENTIFIER)) {
                    implyMul = true;
                } else if (cur.type == TokenType.IDENTIFIER && next.type == TokenType.LPAREN) {
                    // x(2+1) → x*(2+1), but sin(30) → function call
                    if (!KNOWN_FUNCS.contains(cur.text.toLowerCase())) {
                        implyMul = true;
                    }
                } else if (cur.type == TokenType.IDENTIFIER && next.type == TokenType.IDENTIFIER) {
                    // Adjacent identifiers always multiply, so "xy" stays one identifier while "x
                    // y" becomes x*y.
                    implyMul = true;
                } else if (cur.type == TokenType.BANG && (next.type == TokenType.NUMBER || next.type == TokenType.IDENTIFIER || next.type == TokenType.LPAREN)) {
                    // (x+1)!y -> (x+1)! * y
                    implyMul = true;
                }

                if (implyMul) {
                    result.add(new Token(TokenType.STAR, "*"));
                }
            }
        }

        // EOF is appended as a sentinel after every other token, so empty or all-whitespace input
        // yields just [EOF].
        result.add(new Token(TokenType.EOF, ""));
        return result;
    }

    /**
     * Accepts ASCII hex digits in either case.
     */
    private static boolean isHexDigit(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
