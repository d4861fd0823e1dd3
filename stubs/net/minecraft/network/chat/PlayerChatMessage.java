// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.network.chat;

/** A chat line as a player sent it. */
public record PlayerChatMessage(String signedContent) {
}
