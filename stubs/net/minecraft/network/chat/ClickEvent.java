// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.network.chat;

/** What clicking chat text does. */
public interface ClickEvent {
    /** Puts the value on the clipboard. */
    record CopyToClipboard(String value) implements ClickEvent {
    }

    /** Puts the command into the chat input, unsent. */
    record SuggestCommand(String command) implements ClickEvent {
    }
}
