// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.network.chat;

/** A piece of chat text. */
public interface Component {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text of this component and all its parts. */
    String getString();
}
