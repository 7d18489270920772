// Stand-in for the game's net.minecraft.network.codec.ByteBufCodecs: only what the mod and the stand-in host call.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    /** Var-int byte length, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        // There is no length cap here. The game's STRING_UTF8 limits strings to 32767 characters
        // and throws DecoderException or EncoderException, while this stub throws
        // IllegalStateException on a bad length.
        @Override public String decode(ByteBuf buf) {
            int len = (int) readVar(buf, 5);
            if (len < 0 || len > buf.readableBytes()) throw new IllegalStateException("Bad string length " + len);
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
        @Override public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVar(buf, bytes.length & 0xFFFFFFFFL);
            buf.writeBytes(bytes);
        }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override public Long decode(ByteBuf buf) { return readVar(buf, 10); }
        @Override public void encode(ByteBuf buf, Long value) { writeVar(buf, value); }
    };

    /** 7 bits per byte, low bits first; the high bit says another byte follows. */
    private static void writeVar(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }

    private static long readVar(ByteBuf buf, int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("Var number longer than " + maxBytes + " bytes");
    }
}
