/*
 * Stand-in for Forge 52.1's HUD layer stack, which no registry serves here. Of the vanilla HUD
 * only the experience bar's empty track is drawn, where the game draws it.
 */
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public final class ForgeLayeredDraw {
    public static final ResourceLocation PRE_SLEEP_STACK = ResourceLocation.fromNamespaceAndPath("forge", "pre_sleep");
    public static final ResourceLocation EXPERIENCE = ResourceLocation.fromNamespaceAndPath("minecraft", "experience_bar");
    private final List<Entry> layers = new ArrayList<>(List.of(new Entry(PRE_SLEEP_STACK, EXPERIENCE, ForgeLayeredDraw::experienceBar)));

    /** Inserts the layer right above another layer of the same stack, so it draws after it. */
    public void addAbove(ResourceLocation stack, ResourceLocation id, ResourceLocation above, LayeredDraw.Layer layer) {
        int index = layers.indexOf(layers.stream()
                .filter(entry -> entry.stack().equals(stack) && entry.id().equals(above))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No layer " + above + " in " + stack)));
        layers.add(index + 1, new Entry(stack, id, layer));
    }

    /** Draws every layer from the bottom up: one frame of the HUD. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Entry entry : layers) {
            entry.layer().render(graphics, deltaTracker);
        }
    }

    private static void experienceBar(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode != null && minecraft.gameMode.hasExperience() && !minecraft.options.hideGui) {
            int left = graphics.guiWidth() / 2 - 91;
            int top = graphics.guiHeight() - 29;
            // Flat colour fills here, where the game draws its experience bar sprites.
            graphics.fill(left, top, left + 182, top + 5, 0xFF000000);
            graphics.fill(left + 1, top + 1, left + 181, top + 4, 0xFF3A3A3A);
        }
    }

    private record Entry(ResourceLocation stack, ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
