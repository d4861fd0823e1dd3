/*
 * Turns a CalculatorEngine.CalcResult into one styled chat Component, which both entry points
 * above send privately to the player who typed the '=' message. format picks one of three shapes:
 * the help block from buildHelpComponent when the result text is the "HELP" sentinel; a short red
 * error line when success is false; or the full success line. The success line has the input, an
 * arrow, a bold green result whose hover tooltip gathers every optional detail field that is set,
 * and two click buttons. Both methods are static and keep no state, so each call builds a fresh
 * tree.
 */
package com.syvilix.algebraiccalc.chat;

import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;

/**
 * Formats calculation results into rich Minecraft chat components.
 *
 * <p>Produces messages with:
 * <ul>
 *   <li>[Calc] tag with hover tooltip</li>
 *   <li>Expression → Result display</li>
 *   <li>Fraction representation</li>
 *   <li>Click-to-copy result</li>
 *   <li>Click-to-paste result into chat</li>
 *   <li>Performance timing info</li>
 * </ul>
 */
public class ChatFormatter {

    /**
     * Formats a calculation result into a Minecraft rich text component.
     */
    public static Component format(CalculatorEngine.CalcResult r) {
        // The result text "HELP" is a sentinel. A match skips the tag, input echo and buttons and
        // returns only the help block. Calling equals on the literal means a null r.result simply
        // falls through to the normal paths.
        if ("HELP".equals(r.result)) {
            return buildHelpComponent();
        }

        // An unstyled empty root is the parent, so each appended piece shows only its own color
        // and bold rather than picking up a style from a sibling.
        MutableComponent root = Component.empty();

        // ── [Calc] tag with hover ──
        MutableComponent tag = Component.literal("[Calc] ")
                .withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withBold(true)
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Algebraic Chat Calculator\nType ")
                                        .withStyle(ChatFormatting.GRAY)
                                        .append(Component.literal("= ?")
                                                .withStyle(ChatFormatting.YELLOW))
                                        .append(Component.literal(" for help & documentation")
                                                .withStyle(ChatFormatting.GRAY))
                        ))
                );
        // The tag is appended before the success check, so it leads both the error line and the
        // success line. Its tooltip points the player to "= ?" for help.
        root.append(tag);

        // Failure path: only input, arrow and error text are shown. fractionStr, hexStr and the
        // other detail fields are never read here, and no copy or insert buttons are added. A null
        // error falls back to "Calculation Error".
        if (!r.success) {
            // The trailing space here pairs with the arrow literal "➔ ", which has no leading
            // space. Both paths therefore render "input ➔ ...", as the success path does with " ➔
            // ".
            root.append(Component.literal(r.input + " ")
                    .withStyle(ChatFormatting.GRAY));
            root.append(Component.literal("➔ ")
                    .withStyle(ChatFormatting.DARK_GRAY));
            root.append(Component.literal(r.error != null ? r.error : "Calculation Error")
                    .withStyle(ChatFormatting.RED));
            // Returning early keeps the result-only pieces, such as the tooltip and buttons, out
            // of error messages.
            return root;
        }

        // ── Expression & Result display ──
        root.append(Component.literal(r.input)
                .withStyle(ChatFormatting.GRAY));
        // This arrow carries its own spaces on both sides, because the input literal before it has
        // no trailing space.
        root.append(Component.literal(" ➔ ")
                .withStyle(ChatFormatting.DARK_GRAY));

        // Build hover tooltip with full details
        MutableComponent hoverContent = Component.literal("Result: ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(r.result)
                        .withStyle(ChatFormatting.WHITE));

        // Each optional detail starts with "\n", so the lines stack under "Result:", and a null
        // field adds nothing. For example, result "0.75" with fractionStr "3/4" and the rest null
        // gives a two-line tooltip: "Result: 0.75" then "Fraction: 3/4".
        if (r.fractionStr != null) {
            hoverContent.append(Component.literal("\nFraction: ")
                    .withStyle(ChatFormatting.AQUA))
                    .append(Component.literal(r.fractionStr)
                            .withStyle(ChatFormatting.WHITE));
        }
        if (r.hexStr != null) {
            hoverContent.append(Component.literal("\nHex: ")
                    .withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(r.hexStr)
                            .withStyle(ChatFormatting.WHITE));
        }
        if (r.binStr != null) {
            hoverContent.append(Component.literal("\nBinary: ")
                    .withStyle(ChatFormatting.GREEN))
                    .append(Component.literal(r.binStr)
                            .withStyle(ChatFormatting.WHITE));
        }
        if (r.stackDecomp != null) {
            hoverContent.append(Component.literal("\nStacks: ")
                    .withStyle(ChatFormatting.LIGHT_PURPLE))
                    .append(Component.literal(r.stackDecomp)
                            .withStyle(ChatFormatting.WHITE));
        }
        // The timing line appears only for a positive elapsedMs, so a value of 0 hides it entirely
        // instead of showing "0ms".
        if (r.elapsedMs > 0) {
            hoverContent.append(Component.literal("\nTime: ")
                    .withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(r.elapsedMs + "ms")
                            .withStyle(ChatFormatting.DARK_GRAY));
        }

        // Result - shows details on hover
        root.append(Component.literal(r.result)
                .withStyle(style -> style
                        .withColor(ChatFormatting.GREEN)
                        .withBold(true)
                        .withHoverEvent(new HoverEvent.ShowText(
                                hoverContent
                        ))
                )
        );

        // ── Copy button ──
        root.append(Component.literal(" [📋]")
                .withStyle(style -> style
                        .withColor(ChatFormatting.GOLD)
                        .withClickEvent(new ClickEvent.CopyToClipboard(r.result))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Click to copy result to clipboard")
                                        .withStyle(ChatFormatting.YELLOW)
                        ))
                )
        );

        // ── Insert button (pastes result into chat bar) ──
        root.append(Component.literal(" [💬]")
                .withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent.SuggestCommand(r.result))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal("Click to insert result into chat bar")
                                        .withStyle(ChatFormatting.AQUA)
                        ))
                )
        );

        // The root now holds the result and two buttons, and both buttons use r.result as their
        // payload. CopyToClipboard puts it on the system clipboard. SuggestCommand places it in
        // the chat input box without sending it, so the player can edit it or reuse it in a new
        // '=' expression.
        return root;
    }

    /**
     * Builds the help message as a rich colored component.
     */
    private static Component buildHelpComponent() {
        // The header literal is the parent of the whole help tree and carries DARK_AQUA. Every
        // appended child that sets its own color overrides that, and only the title is bold.
        MutableComponent help = Component.literal("========== ")
                .withStyle(ChatFormatting.DARK_AQUA)
                .append(Component.literal("Algebraic Chat Calculator")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" ==========\n")
                        .withStyle(ChatFormatting.DARK_AQUA));

        // Line breaks come from a "\n" at the end of each entry's last segment. The help is one
        // multi-line component sent as a single message, not several messages.
        help.append(Component.literal("• Usage: ")
                .withStyle(ChatFormatting.YELLOW))
                .append(Component.literal("Start any chat message with ")
                        .withStyle(ChatFormatting.WHITE))
                .append(Component.literal("= <expression>\n")
                        .withStyle(ChatFormatting.GREEN));

        // Section headings are gold and end in "\n", so their example lines start on the next row.
        help.append(Component.literal("• Algebraic Solvers:\n")
                .withStyle(ChatFormatting.GOLD));
        // These examples and their bracketed answers are fixed text, not evaluated. They stay
        // consistent by arithmetic: 2·3 + 6 = 12, and 3 and 2 are the roots of x² − 5x + 6.
        help.append(Component.literal("  = 2x + 6 = 12 ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Linear equation (x = 3)\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = x^2 - 5x + 6 = 0 ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Quadratic roots (x1 = 3, x2 = 2)\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        // The system example also checks out: x = 2, y = 3 gives 2·2 + 3 = 7 and 2 − 3 = −1.
        help.append(Component.literal("  = solve(2x + y = 7, x - y = -1) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ 2-variable linear system\n")
                        .withStyle(ChatFormatting.DARK_GRAY));

        help.append(Component.literal("• Symbolic Calculus & Algebra:\n")
                .withStyle(ChatFormatting.GOLD));
        // The shown derivative matches term by term: 3x² from x³, 8x from 4x², and −5 from −5x.
        // The integral's 9 is 3³/3.
        help.append(Component.literal("  = diff(x^3 + 4x^2 - 5x, x) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Derivative (3x^2 + 8x - 5)\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = integrate(x^2, x, 0, 3) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Definite integral (9)\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = expand((x + 1)^3) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Polynomial expansion\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = simplify(3x + 2y - x) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Symbolic simplification\n")
                        .withStyle(ChatFormatting.DARK_GRAY));

        help.append(Component.literal("• Variables & Constants:\n")
                .withStyle(ChatFormatting.GOLD));
        // Save, list and clear share one line, with " | " separators rather than newlines, until
        // the final "= clear\n".
        help.append(Component.literal("  = x = 42 ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Save variable | ")
                        .withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("= vars ")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ List | ")
                        .withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("= clear\n")
                        .withStyle(ChatFormatting.GRAY));
        // The constants list is literal text with no lookup behind it. Renaming or adding a
        // constant means editing this string by hand.
        help.append(Component.literal("  Constants: ")
                .withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("pi, e, phi, tau, i, stk (64), shulker (1728), ans\n")
                        .withStyle(ChatFormatting.GRAY));

        help.append(Component.literal("• Minecraft Helpers:\n")
                .withStyle(ChatFormatting.GOLD));
        // The sample answers follow plain arithmetic: 250 = 3·64 + 58, and the nether coordinates
        // are the inputs divided by 8, so 1600/8 = 200 and −800/8 = −100.
        help.append(Component.literal("  = stacks(250) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ 3 stacks + 58 items\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = nether(1600, -800) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Nether coords (200, -100)\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = overworld(200, -100) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ Overworld coords\n")
                        .withStyle(ChatFormatting.DARK_GRAY));
        help.append(Component.literal("  = dist(0, 64, 0, 100, 70, 200) ")
                .withStyle(ChatFormatting.GRAY))
                .append(Component.literal("➔ 3D Euclidean distance\n")
                        .withStyle(ChatFormatting.DARK_GRAY));

        // The function list is a single gray line of plain text, ending in a newline like the
        // other entries.
        help.append(Component.literal("• Functions: ")
                .withStyle(ChatFormatting.GOLD))
                .append(Component.literal("sin, cos, tan, asin, acos, atan, sinh, cosh, sqrt, cbrt, ln, log, abs, gcd, lcm, nCr, nPr, 5!, hex, bin\n")
                        .withStyle(ChatFormatting.GRAY));

        // The closing rule has no trailing newline, so the message ends on this line.
        help.append(Component.literal("========================================")
                .withStyle(ChatFormatting.DARK_AQUA));

        // The help tree is rebuilt on every "HELP" result and is not cached.
        return help;
    }
}
