/*
 * Tests the Fabric server chat hook through the ALLOW_CHAT_MESSAGE invoker with a bare
 * ServerPlayer and a chat type bound to the name "Player". A calculator line is withheld from
 * broadcast and answered only to its sender, and a plain line is allowed through with no answer.
 */
package com.syvilix.algebraiccalc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlgebraicCalcServerModTest {

    @BeforeAll
    static void initialize() {
        new AlgebraicCalcServerMod().onInitialize();
        // Variables are reset only here, once, because the class has a single test.
        CalculatorEngine.getInstance().resetVariables();
    }

    private static boolean send(ServerPlayer sender, String line) {
        // The hook returns whether the message may be broadcast.
        return ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker()
                .allowChatMessage(new PlayerChatMessage(line), sender, new ChatType.Bound(Component.literal("Player")));
    }

    @Test
    void calculatorLineReachesOnlyTheSenderAndPlainChatIsBroadcast() {
        ServerPlayer sender = new ServerPlayer();
        assertFalse(send(sender, "= 1/3"));
        assertEquals(1, sender.getReceivedMessages().size());
        // 1/3 shows as 0.3333333333 because results are printed to ten significant digits.
        assertEquals("[Calc] 1/3 ➔ 0.3333333333 [📋] [💬]", sender.getReceivedMessages().get(0).getString());
        assertTrue(send(sender, "hello"));
        // Still 1 after "hello", so plain chat added no reply for the sender.
        assertEquals(1, sender.getReceivedMessages().size());
    }
}
