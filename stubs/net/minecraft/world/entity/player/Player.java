// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** A player; the system messages sent to it are what its chat shows, kept in order. */
public abstract class Player {
    private final List<Component> received = new ArrayList<>();

    public void sendSystemMessage(Component message) {
        received.add(message);
    }

    public List<Component> getReceivedMessages() {
        return received;
    }
}
