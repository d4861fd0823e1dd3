/*
 * Tests the NeoForge client and server chat handlers by posting events on an event bus built by
 * the test itself. On both sides a cancelled event means the line goes no further, so a calculator
 * line must come back cancelled and a plain line must not. The client answer goes to the local
 * player and into recent chat, and the server answer goes only to the ServerPlayer inside the
 * event.
 */
package com.syvilix.algebraiccalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The NeoForge handlers, registered on a real bus as the loader registers @EventBusSubscriber classes. */
class ChatCalculatorModTest {
    /**
     * A fresh bus comes with each test instance, so the handlers registered before each test are
     * the only listeners on it.
     */
    private final IEventBus bus = BusBuilder.builder().build();

    @BeforeEach
    void registerHandlers() {
        // Registering a class rather than an object subscribes its static handler methods.
        bus.register(ChatCalculatorMod.ClientChatHandler.class);
        bus.register(ChatCalculatorMod.ServerChatHandler.class);
        CalculatorEngine.getInstance().resetVariables();
    }

    @Test
    void clientHandlerCancelsAnswersAndKeepsTheLineInHistory() {
        Minecraft mc = Minecraft.getInstance();
        // The Minecraft instance is shared, so earlier tests' messages and history are cleared
        // first.
        mc.player.getReceivedMessages().clear();
        mc.gui.getChat().getRecentChat().clear();

        assertTrue(bus.post(new ClientChatEvent("= stacks(250)")).isCanceled());
        // 250 items are 3 full stacks of 64, which is 192, plus 58 left over.
        assertEquals("[Calc] stacks(250) ➔ 3 stacks + 58 items [📋] [💬]", mc.player.getReceivedMessages().get(0).getString());
        assertEquals(List.of("= stacks(250)"), mc.gui.getChat().getRecentChat());

        // Not cancelled, and the count below stays 1, so plain chat got no answer.
        assertFalse(bus.post(new ClientChatEvent("hello")).isCanceled());
        assertEquals(1, mc.player.getReceivedMessages().size());
    }

    @Test
    void serverHandlerCancelsAndAnswersOnlyThatPlayer() {
        ServerPlayer player = new ServerPlayer();
        // The equation contains a second "=", but only the leading one marks a calculator line;
        // the rest is solved as (x - 2)(x - 3) = 0.
        assertTrue(bus.post(new ServerChatEvent(player, "= x^2 - 5x + 6 = 0")).isCanceled());
        assertEquals("[Calc] x^2 - 5x + 6 = 0 ➔ x1 = 3, x2 = 2 [📋] [💬]", player.getReceivedMessages().get(0).getString());

        assertFalse(bus.post(new ServerChatEvent(player, "hello")).isCanceled());
        assertEquals(1, player.getReceivedMessages().size());
    }
}
