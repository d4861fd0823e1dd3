// Stand-in for the Fabric loader and API, which no registry serves here: only what this mod and the console host use.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

/** Hooks on the chat lines the client is about to send. */
public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {
    }

    /** Asked before a chat line is sent; the line is sent only if every listener answers true. */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message -> {
        for (AllowChat listener : listeners) {
            if (!listener.allowSendChatMessage(message)) return false;
        }
        return true;
    });

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
