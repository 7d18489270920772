// Stand-in for the game's net.minecraft.client.gui.GuiGraphics: only what the mod and the stand-in host call.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Paints into a BufferedImage with java.awt (headless); every draw goes through pose()'s transform. */
public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();
    private static final java.awt.Font AWT_FONT;

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        java.awt.Font base = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
        double advance = base.getStringBounds("M", new FontRenderContext(null, false, false)).getWidth();
        AWT_FONT = base.deriveFont((float) (10 * Font.CHAR_WIDTH / advance));
    }

    private final Graphics2D g2;
    private final PoseStack pose = new PoseStack();
    private float r = 1, g = 1, b = 1, a = 1;

    public GuiGraphics(BufferedImage image) {
        g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(AWT_FONT);
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g2.setTransform(pose.transform());
        g2.setColor(new Color(argb, true));
        g2.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public int drawString(Font font, String s, int x, int y, int argb, boolean shadow) {
        String text = Font.strip(s);
        // Only a zero alpha byte is forced opaque here; the game's font also forces alpha values 1
        // to 3 opaque, since it tests the top six bits.
        if ((argb >>> 24) == 0) argb |= 0xFF000000;
        g2.setTransform(pose.transform());
        if (shadow) paintText(text, x + 1, y + 1, (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2));
        paintText(text, x, y, argb);
        return x + font.width(s);
    }

    public int drawString(Font font, FormattedCharSequence s, int x, int y, int argb, boolean shadow) {
        return drawString(font, s.text(), x, y, argb, shadow);
    }

    private void paintText(String text, int x, int y, int argb) {
        g2.setColor(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            g2.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH, y + 7);
        }
    }

    /** Tints the sprites drawn afterwards by (r, g, b, a). */
    public void setColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** Draws the region (u, v, w, h) of a texture of size texW x texH at (x, y), w x h. */
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        if (w <= 0 || h <= 0) return;
        BufferedImage img = TEXTURES.computeIfAbsent(tex, GuiGraphics::load).orElse(null);
        if (img == null) {
            // A missing texture paints solid magenta here; the game draws its magenta-and-black
            // checkered missing texture.
            fill(x, y, x + w, y + h, 0xFFFF00FF);
            return;
        }
        double kx = img.getWidth() / (double) texW, ky = img.getHeight() / (double) texH;
        int sx = (int) Math.round(u * kx), sy = (int) Math.round(v * ky);
        int sw = Math.max(1, (int) Math.round(w * kx)), sh = Math.max(1, (int) Math.round(h * ky));
        BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < sh; py++) {
            for (int px = 0; px < sw; px++) {
                int ix = sx + px, iy = sy + py;
                if (ix < 0 || iy < 0 || ix >= img.getWidth() || iy >= img.getHeight()) continue;
                int c = img.getRGB(ix, iy);
                int ca = Math.round((c >>> 24) * a), cr = Math.round((c >> 16 & 255) * r);
                int cg = Math.round((c >> 8 & 255) * g), cb = Math.round((c & 255) * b);
                part.setRGB(px, py, ca << 24 | cr << 16 | cg << 8 | cb);
            }
        }
        g2.setTransform(pose.transform());
        g2.drawImage(part, x, y, x + w, y + h, 0, 0, sw, sh, null);
    }

    private static Optional<BufferedImage> load(ResourceLocation tex) {
        String path = "assets/" + tex.getNamespace() + "/" + tex.getPath();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null || cl.getResource(path) == null) cl = GuiGraphics.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
