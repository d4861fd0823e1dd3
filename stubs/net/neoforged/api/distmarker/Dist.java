// Stand-in for the NeoForge mod loader, which no registry serves here; its event bus (net.neoforged:bus) is the real one.
package net.neoforged.api.distmarker;

/** The side the game runs as. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
