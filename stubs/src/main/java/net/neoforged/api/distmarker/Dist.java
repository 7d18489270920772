// Stand-in for the loader's net.neoforged.api.distmarker.Dist: only what the mod and the stand-in host call.
package net.neoforged.api.distmarker;

/** The physical side a mod entry point runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
