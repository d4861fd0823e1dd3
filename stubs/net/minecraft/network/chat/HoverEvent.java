// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.network.chat;

/** What chat text shows while the pointer is over it. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
