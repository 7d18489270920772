// Stand-in for the game's net.minecraft.client.gui.Font: only what the mod and the stand-in host call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 5 px wide, lines are 9 px high. */
public class Font {
    public static final int CHAR_WIDTH = 5;
    public final int lineHeight = 9;

    public int width(String s) {
        return strip(s).length() * CHAR_WIDTH;
    }

    /** Wraps the text on spaces into lines no wider than maxWidth (a longer word gets its own line). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                if (word.isEmpty()) continue;
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && width(next) > maxWidth) {
                    lines.add(FormattedCharSequence.of(line));
                    line = word;
                } else {
                    line = next;
                }
            }
            lines.add(FormattedCharSequence.of(line));
        }
        return lines;
    }

    /** The text without its § formatting codes. */
    static String strip(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '§') i++;
            else b.append(s.charAt(i));
        }
        return b.toString();
    }
}
