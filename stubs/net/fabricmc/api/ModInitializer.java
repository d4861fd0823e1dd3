// Stand-in for the Fabric loader and API, which no registry serves here: only what this mod and the console host use.
package net.fabricmc.api;

/** The "main" entry point, which the loader starts on both sides. */
public interface ModInitializer {
    void onInitialize();
}
