// Stand-in for the NeoForge mod loader, which no registry serves here; its event bus (net.neoforged:bus) is the real one.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when the client is about to send a chat line; cancelling it keeps the line unsent. */
public class ClientChatEvent extends Event implements ICancellableEvent {
    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
