/*
 * Stand-in for the game's 2D drawing (Minecraft 1.21.1), which no registry serves here: fills,
 * text and texture blits are painted into an image of the GUI's size that can be saved as PNG.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();
    private final BufferedImage image;
    private final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    public GuiGraphics(int guiWidth, int guiHeight) {
        image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    /** Fills the rectangle between the corners, end exclusive, blending by the colour's alpha. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        for (int y = Math.max(0, Math.min(y1, y2)); y < Math.min(image.getHeight(), Math.max(y1, y2)); y++) {
            for (int x = Math.max(0, Math.min(x1, x2)); x < Math.min(image.getWidth(), Math.max(x1, x2)); x++) {
                blend(x, y, color);
            }
        }
    }

    /** A colour without alpha draws opaque, as the game's font treats it; the shadow is a quarter as bright. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) {
            font.draw(image, text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        }
        font.draw(image, text, x, y, argb);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        drawString(font, string, x - font.width(string) / 2, y, color, true);
    }

    /** The shader colour that tints the blits that follow. */
    public void setColor(float red, float green, float blue, float alpha) {
        // Kept in this GuiGraphics and used only by blit, unlike the game's setColor, which sets
        // the global shader colour that also tints fills and text.
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /**
     * Draws the uWidth x vHeight region at u, v of a textureWidth x textureHeight texture,
     * scaled to width x height. Fully clear texels are discarded; the rest are tinted by the
     * shader colour, and blended only while blending is enabled.
     */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = TEXTURES.computeIfAbsent(texture, GuiGraphics::load);
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                int sourceX = (int) ((u + (dx + 0.5F) * uWidth / width) * source.getWidth() / textureWidth);
                int sourceY = (int) ((v + (dy + 0.5F) * vHeight / height) * source.getHeight() / textureHeight);
                int texel = source.getRGB(sourceX, sourceY);
                if (texel >>> 24 == 0 || x + dx < 0 || y + dy < 0 || x + dx >= image.getWidth() || y + dy >= image.getHeight()) {
                    continue;
                }
                int alpha = RenderSystem.isBlendEnabled() ? Math.round((texel >>> 24) * shaderColor[3]) : 255;
                int tinted = alpha << 24
                        | Math.round((texel >> 16 & 0xFF) * shaderColor[0]) << 16
                        | Math.round((texel >> 8 & 0xFF) * shaderColor[1]) << 8
                        | Math.round((texel & 0xFF) * shaderColor[2]);
                blend(x + dx, y + dy, tinted);
            }
        }
    }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }

    /** The "over" operator on straight alpha, so drawing on a clear image keeps its colours. */
    private void blend(int x, int y, int color) {
        float alpha = (color >>> 24) / 255.0F;
        int below = image.getRGB(x, y);
        float belowAlpha = (below >>> 24) / 255.0F * (1 - alpha);
        float outAlpha = alpha + belowAlpha;
        if (outAlpha <= 0) {
            return;
        }
        int out = Math.round(255 * outAlpha) << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            out |= Math.round(((color >> shift & 0xFF) * alpha + (below >> shift & 0xFF) * belowAlpha) / outAlpha) << shift;
        }
        image.setRGB(x, y, out);
    }

    /** A texture from assets/<namespace>/<path> on the class path; a missing one is the game's magenta and black check. */
    private static BufferedImage load(ResourceLocation texture) {
        try (InputStream stream = GuiGraphics.class.getResourceAsStream("/assets/" + texture.namespace() + "/" + texture.path())) {
            if (stream != null) {
                return ImageIO.read(stream);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int index = 0; index < 256; index++) {
            missing.setRGB(index % 16, index / 16, (index % 16 < 8) == (index / 16 < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return missing;
    }
}
