/*
 * Draws a region of a texture, tinted and faded by a packed ARGB colour. It turns blending on,
 * sets the colour, blits the region, then puts back a white tint and turns blending off again.
 */
package cn.dorrefen.forge;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a tinted, faded region of a texture. GuiGraphics blits untinted and opaque, so the colour
 * goes through the shader colour with blending on, and both are reset afterwards.
 */
final class HudTextureRenderer {
    private HudTextureRenderer() {
    }

    static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height,
                     int u, int v, int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        RenderSystem.enableBlend();
        // The colour is unpacked as 0xAARRGGBB. The alpha uses >>> so a top byte of 0x80 reads as
        // 128, or 0.5, not as a negative number.
        graphics.setColor((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F, (color >>> 24) / 255.0F);
        graphics.blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight);
        // Resetting to opaque white keeps later blits from inheriting this tint and alpha.
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
