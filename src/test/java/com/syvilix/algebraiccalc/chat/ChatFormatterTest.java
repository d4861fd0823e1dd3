/*
 * Tests the chat message that ChatFormatter builds from an engine result, by inspecting its
 * sibling parts. The result part carries hover text listing a fraction, hex, binary and stack
 * breakdown. The copy and insert buttons carry click events holding the bare result. An error
 * message has no buttons, and "= ?" expands into the help text.
 */
package com.syvilix.algebraiccalc.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatFormatterTest {

    @BeforeEach
    void resetVariables() {
        CalculatorEngine.getInstance().resetVariables();
    }

    private static Component format(String input) {
        // Formats exactly what the chat handlers would format, by going through the shared engine
        // first.
        return ChatFormatter.format(CalculatorEngine.getInstance().evaluate(input));
    }

    /** The style of the part of a formatted message whose own text is the one given. */
    private static Style style(Component message, String text) {
        // The message is matched on each sibling's own literal text, not on getString, which would
        // include any children.
        for (Component part : ((MutableComponent) message).getSiblings()) {
            if (((MutableComponent) part).getText().equals(text)) return ((MutableComponent) part).getStyle();
        }
        // A missing part fails with the whole message text so the layout can be seen.
        throw new AssertionError("no part \"" + text + "\" in " + message.getString());
    }

    private static String hoverText(Style style) {
        // Only ShowText hover events are expected here; any other kind fails the cast.
        return ((HoverEvent.ShowText) style.getHoverEvent()).value().getString();
    }

    @Test
    void resultHoverShowsFractionHexBinaryAndStacks() {
        // 1/3 has the ten-digit decimal as its visible result, and the exact fraction appears in
        // the hover.
        assertTrue(hoverText(style(format("= 1/3"), "0.3333333333")).startsWith("Result: 0.3333333333\nFraction: 1/3"));
        // 0xFF + 0b101 = 255 + 5 = 260, which is 0x104 and 0b100000100, and 4 stacks of 64 (256)
        // plus 4 items.
        String details = hoverText(style(format("= 0xFF + 0b101"), "260"));
        assertTrue(details.startsWith("Result: 260\nHex: 0x104\nBinary: 0b100000100\nStacks: 4 stacks + 4 items"), details);
    }

    @Test
    void copyAndInsertButtonsCarryTheResult() {
        Component message = format("= 2+2");
        // Click events are compared by value, so each button must carry the bare result "4", not
        // the whole message line.
        assertEquals(new ClickEvent.CopyToClipboard("4"), style(message, " [📋]").getClickEvent());
        assertEquals(new ClickEvent.SuggestCommand("4"), style(message, " [💬]").getClickEvent());
    }

    @Test
    void errorLayoutHasNoButtons() {
        Component message = format("= 1/0");
        // The error text takes the place of the result, and nothing follows it.
        assertEquals("[Calc] 1/0 ➔ Division by zero", message.getString());
        assertFalse(message.getString().contains("[📋]"));
    }

    @Test
    void helpListsTheCommands() {
        // The engine returns only the marker "HELP", and the formatter expands it into this
        // multi-line text.
        String help = format("= ?").getString();
        assertTrue(help.startsWith("========== Algebraic Chat Calculator =========="), help);
        assertTrue(help.contains("= solve(2x + y = 7, x - y = -1)"));
        assertTrue(help.contains("= nether(1600, -800)"));
    }
}
