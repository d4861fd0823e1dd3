/*
 * Recursive-descent parser that turns a token list into an AST, with one method per precedence
 * level from equation down to primary. Each level parses its operands by calling the next tighter
 * level, and pos is a single cursor shared by all of them. Bitwise and shift operators become
 * FunctionNodes named bitor, bitand, shl and shr rather than BinaryOpNodes. Function arguments and
 * parenthesised groups re-enter at the equation level, so forms such as solve(x + 1 = 3, x) reach
 * the engine with an EquationNode argument.
 */
package com.syvilix.algebraiccalc.engine;

import com.syvilix.algebraiccalc.engine.ast.ASTNode;
import com.syvilix.algebraiccalc.engine.ast.BinaryOpNode;
import com.syvilix.algebraiccalc.engine.ast.EquationNode;
import com.syvilix.algebraiccalc.engine.ast.FunctionNode;
import com.syvilix.algebraiccalc.engine.ast.NumberNode;
import com.syvilix.algebraiccalc.engine.ast.UnaryOpNode;
import com.syvilix.algebraiccalc.engine.ast.VariableNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Expression Parser to generate Abstract Syntax Tree (AST).
 * Operator precedence levels (tightest first):
 * 1. Parentheses, Function calls & Postfix factorial (!)
 * 2. Power (^)
 * 3. Unary Prefix Operations: - + ~
 * 4. Multiplication, Division, Modulo (*, /, %)
 * 5. Addition, Subtraction (+, -)
 * 6. Binary Shifts: <<, >>
 * 7. Bitwise And: &
 * 8. Bitwise Or: |
 * 9. Equality Operator: =
 */
public class Parser {
    private final List<Tokenizer.Token> tokens;
    /**
     * Index of the next unconsumed token; only advance moves it forward.
     */
    private int pos = 0;

    public Parser(List<Tokenizer.Token> tokens) {
        this.tokens = tokens;
    }

    /**
     * No bounds check, so the list must end with an EOF token; no rule consumes EOF, so the cursor
     * stops on it.
     */
    private Tokenizer.Token peek() {
        return tokens.get(pos);
    }

    private Tokenizer.Token advance() {
        return tokens.get(pos++);
    }

    private boolean match(Tokenizer.TokenType type) {
        if (peek().type == type) {
            advance();
            return true;
        }
        return false;
    }

    /**
     * Consumes a token of the required type or throws, with the type actually found appended to
     * the message.
     */
    private Tokenizer.Token expect(Tokenizer.TokenType type, String errMsg) {
        if (peek().type == type) {
            return advance();
        }
        throw new RuntimeException(errMsg + " (found: " + peek().type + ")");
    }

    public ASTNode parse() {
        ASTNode ast = parseEquation();
        // Anything left after a complete expression is an error; "2 3", for example, stops at the
        // 3.
        if (peek().type != Tokenizer.TokenType.EOF) {
            throw new RuntimeException("Unexpected token after expression: " + peek().text);
        }
        return ast;
    }

    // Level 9: Equation (Right Associative: a=b=c)
    private ASTNode parseEquation() {
        ASTNode left = parseBitwiseOr();
        if (match(Tokenizer.TokenType.EQUALS)) {
            // Recursing on the right side makes "=" right associative: a = b = c becomes a = (b =
            // c).
            ASTNode right = parseEquation();
            return new EquationNode(left, right);
        }
        return left;
    }

    // Level 8: Bitwise OR (Left Associative)
    private ASTNode parseBitwiseOr() {
        ASTNode left = parseBitwiseAnd();
        while (match(Tokenizer.TokenType.PIPE)) {
            ASTNode right = parseBitwiseAnd();
            // Folding into left inside the loop makes the operator left associative: a | b | c
            // becomes bitor(bitor(a, b), c).
            left = new FunctionNode("bitor", List.of(left, right));
        }
        return left;
    }

    // Level 7: Bitwise AND (Left Associative)
    private ASTNode parseBitwiseAnd() {
        ASTNode left = parseShift();
        while (match(Tokenizer.TokenType.AMP)) {
            ASTNode right = parseShift();
            left = new FunctionNode("bitand", List.of(left, right));
        }
        return left;
    }

    // Level 6: Shift (<< >>)
    private ASTNode parseShift() {
        // Shift operands are full sums, so 1 << 2 + 1 shifts by 3.
        ASTNode left = parseAddSub();
        while (true) {
            if (match(Tokenizer.TokenType.SHL)) {
                ASTNode right = parseAddSub();
                left = new FunctionNode("shl", List.of(left, right));
            } else if (match(Tokenizer.TokenType.SHR)) {
                ASTNode right = parseAddSub();
                left = new FunctionNode("shr", List.of(left, right));
            } else {
                break;
            }
        }
        return left;
    }

    // Level 5: Add / Sub (+ -)
    private ASTNode parseAddSub() {
        ASTNode left = parseMulDiv();
        while (true) {
            if (match(Tokenizer.TokenType.PLUS)) {
                ASTNode right = parseMulDiv();
                left = new BinaryOpNode(BinaryOpNode.Op.ADD, left, right);
            } else if (match(Tokenizer.TokenType.MINUS)) {
                ASTNode right = parseMulDiv();
                left = new BinaryOpNode(BinaryOpNode.Op.SUB, left, right);
            } else {
                break;
            }
        }
        return left;
    }

    // Level 4: Mul / Div / Mod (* / %)
    private ASTNode parseMulDiv() {
        ASTNode left = parseUnaryPrefix();
        while (true) {
            if (match(Tokenizer.TokenType.STAR)) {
                ASTNode right = parseUnaryPrefix();
                left = new BinaryOpNode(BinaryOpNode.Op.MUL, left, right);
            } else if (match(Tokenizer.TokenType.SLASH)) {
                ASTNode right = parseUnaryPrefix();
                left = new BinaryOpNode(BinaryOpNode.Op.DIV, left, right);
            } else if (match(Tokenizer.TokenType.PERCENT)) {
                ASTNode right = parseUnaryPrefix();
                left = new BinaryOpNode(BinaryOpNode.Op.MOD, left, right);
            } else {
                break;
            }
        }
        return left;
    }

    // Level 3: Unary Prefix (-, +, ~)
    private ASTNode parseUnaryPrefix() {
        // Prefix operators sit below power, so -2^2 parses as NEG(POW(2, 2)) and evaluates to -4;
        // a leading + adds no node.
        if (match(Tokenizer.TokenType.MINUS)) {
            return new UnaryOpNode(UnaryOpNode.Op.NEG, parseUnaryPrefix());
        }
        if (match(Tokenizer.TokenType.PLUS)) {
            return parseUnaryPrefix();
        }
        if (match(Tokenizer.TokenType.TILDE)) {
            return new UnaryOpNode(UnaryOpNode.Op.NOT, parseUnaryPrefix());
        }
        return parsePower();
    }

    // Level 2: Power (^), right associative; the exponent may carry a unary prefix
    private ASTNode parsePower() {
        // The base comes from the postfix level, so 3!^2 squares 3!.
        ASTNode base = parsePostfix();
        if (match(Tokenizer.TokenType.CARET)) {
            // The exponent re-enters the prefix level, which allows 2^-1 and makes 2^3^2 parse as
            // 2^(3^2) = 512.
            ASTNode exp = parseUnaryPrefix();
            return new BinaryOpNode(BinaryOpNode.Op.POW, base, exp);
        }
        return base;
    }

    // Level 1: Postfix (!) & Atom
    private ASTNode parsePostfix() {
        ASTNode atom = parsePrimary();
        while (true) {
            // Repeated "!" nests, so 3!! becomes FACT(FACT(3)).
            if (match(Tokenizer.TokenType.BANG)) {
                atom = new UnaryOpNode(UnaryOpNode.Op.FACT, atom);
            } else {
                break;
            }
        }
        return atom;
    }

    private ASTNode parsePrimary() {
        // The token is read before match consumes it, so its value and text are still available to
        // build the node.
        Tokenizer.Token token = peek();

        if (match(Tokenizer.TokenType.NUMBER)) {
            return new NumberNode(token.numberValue);
        }

        if (match(Tokenizer.TokenType.IDENTIFIER)) {
            String name = token.text;
            // An identifier followed directly by "(" is a call; f() gives an empty argument list,
            // and each argument may itself be an equation.
            if (match(Tokenizer.TokenType.LPAREN)) {
                List<ASTNode> args = new ArrayList<>();
                if (!match(Tokenizer.TokenType.RPAREN)) {
                    do {
                        args.add(parseEquation());
                    } while (match(Tokenizer.TokenType.COMMA));
                    expect(Tokenizer.TokenType.RPAREN, "Expected ')' after function arguments");
                }
                return new FunctionNode(name, args);
            } else {
                return new VariableNode(name);
            }
        }

        if (match(Tokenizer.TokenType.LPAREN)) {
            ASTNode expr = parseEquation();
            expect(Tokenizer.TokenType.RPAREN, "Expected closing ')'");
            return expr;
        }

        // Reached for tokens that cannot start an operand, such as ")" or a leading "*"; the token
        // text is added when present.
        throw new RuntimeException("Unexpected token in expression: " + token.type + (token.text != null ? " (" + token.text + ")" : ""));
    }
}
