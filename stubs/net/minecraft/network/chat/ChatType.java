// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.network.chat;

/** A kind of chat message. */
public final class ChatType {
    private ChatType() {
    }

    /** The chat type bound to the sender's name, with which a message is shown to everyone. */
    public record Bound(Component name) {
    }
}
