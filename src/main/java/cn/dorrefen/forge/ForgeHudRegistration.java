/*
 * Adds the locator HUD as an overlay layer placed above the experience layer inside the pre-sleep
 * stack.
 */
package cn.dorrefen.forge;

import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

final class ForgeHudRegistration {
    private ForgeHudRegistration() {
    }

    static void register(AddGuiOverlayLayersEvent event) {
        // The layer's draw callback passes the graphics context and the partial tick to
        // ForgeLocatorHud.render.
        event.getLayeredDraw().addAbove(
            ForgeLayeredDraw.PRE_SLEEP_STACK,
            VersionedResourceLocation.create(DorreFenForge.MOD_ID, "locator"),
            ForgeLayeredDraw.EXPERIENCE,
            (graphics, deltaTracker) -> ForgeLocatorHud.render(graphics, deltaTracker.getGameTimeDeltaPartialTick(false))
        );
    }
}
