// Stand-in for the game's net.minecraft.network.chat.Component: only what the mod and the stand-in host call.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String s) {
        return new MutableComponent(s, null);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    /** The plain text; § codes are kept. */
    String getString();
}
