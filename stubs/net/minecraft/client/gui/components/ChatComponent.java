// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

/** The chat box; keeps the input history that arrow-up recalls. */
public class ChatComponent {
    private final List<String> recentChat = new ArrayList<>();

    public void addRecentChat(String message) {
        recentChat.add(message);
    }

    public List<String> getRecentChat() {
        return recentChat;
    }
}
