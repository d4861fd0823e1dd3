/*
 * Tests the Fabric client chat hook by calling the ALLOW_CHAT invoker directly. The hook is
 * registered once for all tests, and the answer, chat history and engine variables are emptied
 * before each test. A line starting with "=" is held back, answered to the local player and kept
 * in history, while plain chat passes untouched.
 */
package com.syvilix.algebraiccalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AlgebraicCalcClientModTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void initialize() {
        // Runs once in a static @BeforeAll, so every test goes through the same registered hook.
        new AlgebraicCalcClientMod().onInitializeClient();
    }

    @BeforeEach
    void clearChat() {
        // The received messages, the recent-chat list and the engine's variables persist across
        // calls, so a count of 1 below would otherwise include earlier tests' answers.
        MC.player.getReceivedMessages().clear();
        MC.gui.getChat().getRecentChat().clear();
        CalculatorEngine.getInstance().resetVariables();
    }

    private static boolean send(String line) {
        // True means the line may be sent to the server, false that the hook kept it back.
        return ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line);
    }

    @Test
    void calculatorLineIsCancelledAnsweredAndKeptInHistory() {
        assertFalse(send("= 2+2"));
        List<Component> received = MC.player.getReceivedMessages();
        assertEquals(1, received.size());
        // The reply is one component whose text is the input, an arrow, the result and the two
        // button labels.
        assertEquals("[Calc] 2+2 ➔ 4 [📋] [💬]", received.get(0).getString());
        // The recent-chat list is the history that the arrow keys step through, so the line stays
        // there even though it was never sent.
        assertEquals(List.of("= 2+2"), MC.gui.getChat().getRecentChat());
    }

    @Test
    void plainChatPasses() {
        assertTrue(send("hello"));
        assertTrue(MC.player.getReceivedMessages().isEmpty());
    }
}
