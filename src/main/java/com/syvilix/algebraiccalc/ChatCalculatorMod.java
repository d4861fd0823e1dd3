/*
 * Catches chat messages whose trimmed text starts with "=", cancels them and evaluates them with
 * the shared CalculatorEngine instance. The formatted result is sent as a system message to the
 * one player who typed it. The client handler cancels before sending and keeps the line in chat
 * history. The server handler cancels the broadcast for messages that reach the server.
 */
package com.syvilix.algebraiccalc;

import com.syvilix.algebraiccalc.chat.ChatFormatter;
import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

@Mod(ChatCalculatorMod.MOD_ID)
public class ChatCalculatorMod {
    public static final String MOD_ID = "chatcalculator";

    public ChatCalculatorMod() {
    }

    /**
     * Dist.CLIENT loads this handler only on the client, so the Minecraft client classes below are
     * used only there.
     */
    @EventBusSubscriber(modid = ChatCalculatorMod.MOD_ID, value = Dist.CLIENT)
    public static class ClientChatHandler {
        @SubscribeEvent
        public static void onClientChat(ClientChatEvent event) {
            String message = event.getMessage();
            if (message == null) return;

            String trimmed = message.trim();
            // Leading spaces are allowed ("  =2+3" passes), but the untrimmed message is what gets
            // stored and evaluated.
            if (!trimmed.startsWith("=")) return;

            // Cancel sending so the message stays off chat
            event.setCanceled(true);

            Minecraft mc = Minecraft.getInstance();

            // Register in chat history → arrow-up recalls this entry
            if (mc.gui != null && mc.gui.getChat() != null) {
                // Without this, cancelling would leave the entry out of history and arrow-up could
                // not recall it.
                mc.gui.getChat().addRecentChat(message);
            }

            // Evaluate expression
            CalculatorEngine.CalcResult result = CalculatorEngine.getInstance().evaluate(message);

            // Send formatted result directly to local client
            // This ensures only the player who used '=' sees the response
            Component formatted = ChatFormatter.format(result);
            // With no local player, the result is dropped.
            if (mc.player != null) {
                mc.player.sendSystemMessage(formatted);
            }
        }
    }

    /**
     * No Dist is given, so this subscriber registers on both sides.
     */
    @EventBusSubscriber(modid = ChatCalculatorMod.MOD_ID)
    public static class ServerChatHandler {
        @SubscribeEvent
        public static void onServerChat(ServerChatEvent event) {
            // The raw text is checked, not the decorated chat component.
            String message = event.getRawText();
            if (message == null) return;

            String trimmed = message.trim();
            if (!trimmed.startsWith("=")) return;

            // Cancel so it isn't broadcast
            event.setCanceled(true);

            ServerPlayer player = event.getPlayer();

            // Evaluate
            CalculatorEngine.CalcResult result = CalculatorEngine.getInstance().evaluate(message);

            // Send result only to this player
            Component formatted = ChatFormatter.format(result);
            player.sendSystemMessage(formatted);
        }
    }
}
