// Stand-in for the loader's net.neoforged.fml.config.ModConfig: only what the mod and the stand-in host call.
package net.neoforged.fml.config;

/** Holder of the config type enum. */
public final class ModConfig {
    private ModConfig() {}

    /** Kind of a registered config; its lower-case name is part of the file name. */
    public enum Type {
        COMMON
    }
}
