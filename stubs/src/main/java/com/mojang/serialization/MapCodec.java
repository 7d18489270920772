// Stand-in for the game's com.mojang.serialization.MapCodec: only what the mod and the stand-in host call.
package com.mojang.serialization;

/** Type only: the mod declares and returns codecs but never uses them. */
public class MapCodec<A> {
}
