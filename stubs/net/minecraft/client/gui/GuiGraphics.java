// Stand-in for Minecraft's GuiGraphics: fills and block-glyph text drawn into a headless image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphics {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();

    /**
     * The game's GuiGraphics draws through the client's render buffers, but this one paints into
     * an off-screen ARGB image of the given size.
     */
    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        PoseStack.Pose p = pose.last();
        int ax = (int) Math.round(p.x() + x1 * p.scaleX()), bx = (int) Math.round(p.x() + x2 * p.scaleX());
        int ay = (int) Math.round(p.y() + y1 * p.scaleY()), by = (int) Math.round(p.y() + y2 * p.scaleY());
        int minY = Math.max(0, Math.min(ay, by)), maxY = Math.min(image.getHeight(), Math.max(ay, by));
        int minX = Math.max(0, Math.min(ax, bx)), maxX = Math.min(image.getWidth(), Math.max(ax, bx));
        for (int y = minY; y < maxY; y++) {
            for (int x = minX; x < maxX; x++) {
                image.setRGB(x, y, blend(color, image.getRGB(x, y)));
            }
        }
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    // Each non-space character is a 5x7 block in the text colour; no font files are needed.
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // As in the game, a colour with no alpha given is drawn opaque.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                int gx = x + i * 6;
                if (shadow) {
                    fill(gx + 1, y + 1, gx + 6, y + 8, (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2);
                }
                fill(gx, y, gx + 5, y + 7, argb);
            }
        }
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int x = mouseX + 12, y = mouseY - 12;
        // Only a flat background is filled here, while the game's tooltip also has a border and
        // can run over several lines.
        fill(x - 3, y - 3, x + font.width(text) + 3, y + font.lineHeight + 1, 0xF0100010);
        drawString(font, text, x, y, 0xFFFFFFFF, true);
    }

    // Item models are not drawn by this stand-in.
    public void renderItem(ItemStack stack, int x, int y) {
    }

    public BufferedImage getImage() {
        return image;
    }

    public void save(Path path) {
        try {
            ImageIO.write(image, "png", path.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int blend(int src, int dst) {
        int sa = src >>> 24, da = dst >>> 24;
        int oa = sa + da * (255 - sa) / 255;
        if (oa == 0) {
            return 0;
        }
        int out = oa << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = src >> shift & 0xFF, d = dst >> shift & 0xFF;
            out |= (s * sa + d * da * (255 - sa) / 255) / oa << shift;
        }
        return out;
    }
}
