/* Stand-in for the game's HUD layers (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public final class LayeredDraw {
    /**
     * Private here, while the game's LayeredDraw has a public no-argument constructor.
     */
    private LayeredDraw() {
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
