// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

/** The player at this client. */
public class LocalPlayer extends Player {
}
