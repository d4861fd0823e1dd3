// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft;

/** Chat colours and the bold format. */
public enum ChatFormatting {
    DARK_AQUA, DARK_GRAY, GRAY, GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, GOLD, WHITE, BOLD
}
