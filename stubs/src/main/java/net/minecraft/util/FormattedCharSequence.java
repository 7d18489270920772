// Stand-in for the game's net.minecraft.util.FormattedCharSequence: only what the mod and the stand-in host call.
package net.minecraft.util;

/** One line of text, as produced by Font.split. */
public final class FormattedCharSequence {
    private final String text;

    private FormattedCharSequence(String text) {
        this.text = text;
    }

    public static FormattedCharSequence of(String text) {
        return new FormattedCharSequence(text);
    }

    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
