/*
 * Stand-in for the game's render state (Minecraft 1.21.1), which no registry serves here. Only
 * blending is kept: GuiGraphics.blit composites with it and writes opaque pixels without it.
 */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        // Only sets a flag that GuiGraphics.blit reads; the game's switches OpenGL blending.
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }
}
