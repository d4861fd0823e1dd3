package com.syvilix.algebraiccalc;

import com.syvilix.algebraiccalc.chat.ChatFormatter;
import com.syvilix.algebraiccalc.engine.CalculatorEngine;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.network.chat.Component;

/**
 * Server-side mod entry point.
 *
 * <p>Intercepts chat messages that start with '=' before they are broadcast
 * to other players, evaluates the expression, and sends a formatted result
 * only to the sender with hover tooltips and click-to-copy/paste.</p>
 */
public class AlgebraicCalcServerMod implements ModInitializer {
    public static final String MOD_ID = "chatcalculator";

    @Override
    public void onInitialize() {
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            String signedContent = message.signedContent();
            if (signedContent != null && signedContent.trim().startsWith("=")) {
                // Evaluate the calculation
                CalculatorEngine.CalcResult result = CalculatorEngine.getInstance().evaluate(signedContent);
                Component formatted = ChatFormatter.format(result);

                // Send only to the sender — results are PRIVATE
                sender.sendSystemMessage(formatted);

                // Cancel the chat broadcast so only the sender sees it
                return false;
            }
            return true; // Allow normal chat propagation for all non-calculator messages
        });
    }
}
