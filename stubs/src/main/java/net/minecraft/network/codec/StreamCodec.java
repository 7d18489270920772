// Stand-in for the game's net.minecraft.network.codec.StreamCodec: only what the mod and the stand-in host call.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function3;

import java.util.function.Function;

/**
 * Offers only one- and three-field composite, unlike the game's interface, which also has other
 * arities and mapping methods such as map.
 */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                  Function<T1, C> ctor) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) { return ctor.apply(c1.decode(buf)); }
            @Override public void encode(B buf, C value) { c1.encode(buf, g1.apply(value)); }
        };
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
                                                          StreamCodec<? super B, T2> c2, Function<C, T2> g2,
                                                          StreamCodec<? super B, T3> c3, Function<C, T3> g3,
                                                          Function3<T1, T2, T3, C> ctor) {
        return new StreamCodec<>() {
            @Override public C decode(B buf) {
                T1 a = c1.decode(buf);
                T2 b = c2.decode(buf);
                T3 c = c3.decode(buf);
                return ctor.apply(a, b, c);
            }
            @Override public void encode(B buf, C value) {
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
            }
        };
    }
}
