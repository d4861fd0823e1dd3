// Stand-in for Minecraft, which no registry serves here: only what this mod and the console host use.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

/** A player connected to the server. */
public class ServerPlayer extends Player {
}
