/*
 * Stand-in for the game's font (Minecraft 1.21.1), which no registry serves here. Glyphs come
 * from the system's monospaced font, one every 6 px as the game's average advance.
 */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Font {
    private static final int ADVANCE = 6;
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    public int width(String text) {
        // Every character counts 6 px, unlike the game's font, whose advances vary by glyph.
        return text.length() * ADVANCE;
    }

    /** Draws with the glyph tops at y, as the game does. */
    void draw(BufferedImage image, String text, int x, int y, int argb) {
        Graphics2D graphics = image.createGraphics();
        graphics.setFont(GLYPHS);
        graphics.setColor(new Color(argb, true));
        for (int index = 0; index < text.length(); index++) {
            graphics.drawString(String.valueOf(text.charAt(index)), x + index * ADVANCE, y + 7);
        }
        graphics.dispose();
    }
}
