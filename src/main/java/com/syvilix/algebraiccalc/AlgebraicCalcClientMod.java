package com.syvilix.algebraiccalc;

import com.syvilix.algebraiccalc.chat.ChatFormatter;
import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client-side mod entry point.
 *
 * <p>Intercepts chat messages starting with '=' before they are sent to
 * the server, evaluating them locally and displaying results purely to the
 * local client chat hud.</p>
 */
public class AlgebraicCalcClientMod implements ClientModInitializer {
    public static final String MOD_ID = "chatcalculator";

    @Override
    public void onInitializeClient() {
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            // Intercept messages starting with '='
            if (message != null && message.trim().startsWith("=")) {
                Minecraft client = Minecraft.getInstance();

                // 1. Manually add the message to chat's input history
                if (client.gui != null && client.gui.getChat() != null) {
                    client.gui.getChat().addRecentChat(message);
                }

                // 2. Evaluate the formula locally
                CalculatorEngine.CalcResult result = CalculatorEngine.getInstance().evaluate(message);
                Component formatted = ChatFormatter.format(result);

                // 3. Display privately in the local client chat hud
                if (client.player != null) {
                    client.player.sendSystemMessage(formatted);
                }

                // 4. Return false to cancel the message, preventing the server from receiving it
                return false;
            }
            return true; // Let normal non-calc chat messages continue to the server
        });
    }
}
