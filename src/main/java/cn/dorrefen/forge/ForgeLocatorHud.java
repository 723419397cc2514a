/*
 * Draws a locator bar on the HUD each frame. render reads the config and the marker list from
 * ClientLocatorState and places each same-dimension marker along a 182-pixel strip using camera
 * yaw and field of view. MarkerLayout then spreads the markers within bounds narrowed by the
 * dimension-badge insets. The markers are drawn first, then overlap counts, dimension badges and
 * optionally the experience level, so later items paint over earlier ones. The class holds no
 * state of its own; everything comes from ClientLocatorState and the Minecraft singleton.
 */
package cn.dorrefen.forge;

import cn.dorrefen.common.ClientLocatorState;
import cn.dorrefen.common.DimensionBadge;
import cn.dorrefen.common.DistanceTier;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.LocatorMath;
import cn.dorrefen.common.MarkerLayout;
import cn.dorrefen.common.PlayerMarker;
import cn.dorrefen.common.VerticalTier;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.resources.ResourceLocation;

public final class ForgeLocatorHud {
    /**
     * Strip width handed to LocatorMath.markerX; the 91-pixel half-widths used for left and right
     * in render must stay consistent with it.
     */
    private static final int BAR_WIDTH = 182;

    private ForgeLocatorHud() {
    }

    /**
     * Returns without drawing when the display mode hides the locator, when there is no player, or
     * when the GUI is hidden.
     */
    public static void render(GuiGraphics graphics, float tickDelta) {
        Minecraft minecraft = Minecraft.getInstance();
        LocatorConfig config = ClientLocatorState.config();
        if (!config.displayMode().showsLocator()
                || minecraft.player == null
                || minecraft.options.hideGui) return;

        int centerX = graphics.guiWidth() / 2;
        boolean ridingJumpHud = minecraft.player.jumpableVehicle() != null;
        // In overlay mode the bar sits 29 pixels above the bottom, or 28 while riding a jumpable
        // vehicle, to line up with the jump bar; otherwise it sits at a fixed 28 pixels from the
        // top.
        int barY = config.overlayExperience()
                ? graphics.guiHeight() - (ridingJumpHud ? 28 : 29)
                : 28;
        int left = centerX - 91;
        int right = centerX + 91;
        float cameraYaw = minecraft.gameRenderer.getMainCamera().getYRot();
        List<PlayerMarker> allMarkers = ClientLocatorState.markers();
        // Only same-dimension markers get a bar position; markers in other dimensions appear
        // solely as badges.
        List<MarkerLayout.Candidate> candidates = allMarkers.stream()
                .filter(PlayerMarker::sameDimension)
                .map(marker -> new MarkerLayout.Candidate(
                        marker,
                        LocatorMath.markerX(marker.worldBearing(), cameraYaw, centerX, BAR_WIDTH, config.fieldOfView())
                ))
                .toList();

        // Draw our own track unless the vanilla experience or jump bar is already shown underneath
        if (!config.overlayExperience() || (!ridingJumpHud && (minecraft.gameMode == null || !minecraft.gameMode.hasExperience()))) {
            renderSpectatorTrack(graphics, left, right, barY);
        }
        // Example: any Nether marker plus any End marker gives insets of 20 each, so with the
        // centre at 200 the layout range shrinks from 109..291 to 129..271 and no marker lands
        // under a badge.
        int[] dimensionInsets = dimensionInsets(allMarkers);
        List<MarkerLayout.Placement> placements = MarkerLayout.layout(candidates, left + dimensionInsets[0], right - dimensionInsets[1]);
        for (MarkerLayout.Placement placement : placements) {
            PlayerMarker marker = placement.marker();
            // The edge transition fades the marker and raises its turn hint; see renderMarker for
            // the alpha arithmetic.
            float edgeTransition = LocatorMath.edgeTransition(marker.worldBearing(), cameraYaw, config.fieldOfView());
            renderMarker(graphics, minecraft, marker, placement.centerX(), barY, edgeTransition, centerX);
        }
        for (MarkerLayout.Placement placement : placements) {
            if (placement.hiddenCount() > 0) {
                // The label starts 2 pixels past the right edge of the icon it belongs to.
                renderHiddenCount(graphics, placement.centerX() + placement.marker().distanceTier().iconSize() / 2 + 2, barY - 1, placement.hiddenCount(), left, right);
            }
        }
        renderDimensionBadges(graphics, allMarkers, left, right, barY);
        if (config.overlayExperience()) renderExperienceLevel(graphics, minecraft);
    }

    /**
     * Picks one of three styles from the distance tier: a small plus for CROSS, a square with a
     * dark one-pixel offset backing for COLOR_BLOCK, and otherwise the player's skin face. The
     * face is drawn as the 8x8 region at (8,8), then the hat-layer region at (40,8), from a 64x64
     * texture. When no player info is known, a solid square in the marker colour is drawn instead.
     */
    private static void renderMarker(GuiGraphics graphics, Minecraft minecraft, PlayerMarker marker,
                                     int centerX, int barY, float edgeTransition, int screenCenter) {
        int size = marker.distanceTier().iconSize();
        int x = centerX - size / 2;
        int y = barY - 1;
        int baseColor = marker.color() & 0x00FFFFFF;
        // Opacity drops linearly with the transition; at 1.0 the marker alpha is 0.3, which
        // withAlpha turns into 77.
        float markerAlpha = 1.0F - edgeTransition * 0.7F;
        int color = withAlpha(baseColor, markerAlpha);

        if (marker.distanceTier() == DistanceTier.CROSS) {
            graphics.fill(centerX, barY, centerX + 1, barY + 6, color);
            graphics.fill(centerX - 2, barY + 2, centerX + 3, barY + 3, color);
        } else if (marker.distanceTier() == DistanceTier.COLOR_BLOCK) {
            graphics.fill(x, y, x + size, y + size, withAlpha(0x00111111, markerAlpha * 0.8F));
            graphics.fill(x + 1, y + 1, x + size, y + size, color);
        } else {
            PlayerInfo info = minecraft.getConnection() == null
                    ? null : minecraft.getConnection().getPlayerInfo(marker.playerId());
            if (info != null) {
                ResourceLocation skin = info.getSkin().texture();
                int textureColor = withAlpha(0x00FFFFFF, markerAlpha);
                HudTextureRenderer.blit(graphics, skin, x, y,
                        size, size, 8, 8, 8, 8, 64, 64, textureColor);
                HudTextureRenderer.blit(graphics, skin, x, y,
                        size, size, 40, 8, 8, 8, 64, 64, textureColor);
            } else {
                graphics.fill(x, y, x + size, y + size, color);
            }
            // A one-pixel strip in the marker colour along the icon's bottom row keeps skin faces
            // tied to the player's colour.
            graphics.fill(x, y + size - 1, x + size, y + size, color);
        }

        renderVerticalArrow(graphics, centerX, size, barY, marker.verticalTier(), color, screenCenter);
        // The hint alpha is the transition itself, so at 0.5 the marker is at 0.65 while the hint
        // is at 0.5.
        if (edgeTransition > 0.0F) {
            renderTurnHint(graphics, centerX, barY + 1, centerX < screenCenter,
                    withAlpha(baseColor, edgeTransition));
        }
    }

    private static void renderVerticalArrow(GuiGraphics graphics, int centerX, int markerSize, int barY,
                                            VerticalTier tier, int color, int screenCenter) {
        if (tier == VerticalTier.LEVEL) return;
        // Within 30 pixels of centre the arrow goes on the side away from the centre; farther out
        // it flips inward. Example: centre 200, marker at 250, size 8 gives side -1 and arrowX
        // 244.
        int edgeSign = centerX >= screenCenter ? 1 : -1;
        int side = Math.abs(centerX - screenCenter) < 30 ? edgeSign : -edgeSign;
        int arrowX = centerX + side * (markerSize / 2 + 2);
        boolean up = tier == VerticalTier.ABOVE || tier == VerticalTier.FAR_ABOVE;
        int arrowY = up ? barY - 1 : barY + 3;

        if (up) upChevron(graphics, arrowX, arrowY, color);
        else downChevron(graphics, arrowX, arrowY, color);

        // Far tiers add a second chevron 3 pixels farther along the same side.
        if (tier == VerticalTier.FAR_ABOVE || tier == VerticalTier.FAR_BELOW) {
            int secondX = arrowX + side * 3;
            if (up) upChevron(graphics, secondX, arrowY, color);
            else downChevron(graphics, secondX, arrowY, color);
        }
    }

    /**
     * A three-pixel-wide peak: a single pixel on top, then a row of three below.
     */
    private static void upChevron(GuiGraphics graphics, int x, int y, int color) {
        graphics.fill(x, y, x + 1, y + 1, color);
        graphics.fill(x - 1, y + 1, x + 2, y + 2, color);
    }

    /**
     * The mirror of upChevron: a row of three on top, then a single pixel below.
     */
    private static void downChevron(GuiGraphics graphics, int x, int y, int color) {
        graphics.fill(x - 1, y, x + 2, y + 1, color);
        graphics.fill(x, y + 1, x + 1, y + 2, color);
    }

    /**
     * Draws a 5-pixel horizontal stroke from the origin toward a tip 4 pixels away, then a 3-pixel
     * vertical tick at the tip.
     */
    private static void renderTurnHint(GuiGraphics graphics, int originX, int y,
                                       boolean pointsLeft, int color) {
        int side = pointsLeft ? -1 : 1;
        int tip = originX + side * 4;
        int startX = Math.min(originX, tip);
        // fill excludes its maximum coordinate, so the +1 is needed to include the tip column.
        int endX = Math.max(originX, tip) + 1;
        graphics.fill(startX, y, endX, y + 1, color);
        graphics.fill(tip, y - 1, tip + 1, y + 2, color);
    }

    private static void renderHiddenCount(GuiGraphics graphics, int x, int y, int count,
                                          int left, int right) {
        String text = "+" + count;
        // Keeps the label's right edge inside the bar; if the text is wider than the bar, max is
        // applied last, so it starts at left.
        int clampedX = Math.max(left, Math.min(x, right - Minecraft.getInstance().font.width(text)));
        graphics.drawString(Minecraft.getInstance().font, text, clampedX, y, 0xFFFFFFFF, true);
    }

    private static void renderSpectatorTrack(GuiGraphics graphics, int left, int right, int barY) {
        // One pixel thick and half-transparent grey; right + 1 includes the rightmost column.
        graphics.fill(left, barY + 3, right + 1, barY + 4, 0x80404040);
    }

    private static void renderDimensionBadges(GuiGraphics graphics, List<PlayerMarker> markers,
                                              int left, int right, int barY) {
        // Counts only markers outside the player's dimension, grouped by badge.
        Map<DimensionBadge, Integer> counts = new EnumMap<>(DimensionBadge.class);
        for (PlayerMarker marker : markers) {
            if (!marker.sameDimension()) counts.merge(marker.dimensionBadge(), 1, Integer::sum);
        }
        // Nether and Overworld badges stack rightward from left + 4, and End and Other stack
        // leftward from right - 4, with an 18-pixel step that matches dimensionInsets.
        int leftX = left + 4;
        int rightX = right - 4;
        for (DimensionBadge badge : new DimensionBadge[]{DimensionBadge.NETHER, DimensionBadge.OVERWORLD}) {
            Integer count = counts.get(badge);
            if (count == null) continue;
            renderDimensionBadge(graphics, badge, leftX, barY - 1, count, false);
            leftX += 18;
        }
        for (DimensionBadge badge : new DimensionBadge[]{DimensionBadge.END, DimensionBadge.OTHER}) {
            Integer count = counts.get(badge);
            if (count == null) continue;
            renderDimensionBadge(graphics, badge, rightX, barY - 1, count, true);
            rightX -= 18;
        }
    }

    private static int[] dimensionInsets(List<PlayerMarker> markers) {
        // A badge kind counts here if any marker carries it.
        int leftBadges = (markers.stream().anyMatch(marker -> marker.dimensionBadge() == DimensionBadge.NETHER) ? 1 : 0)
                + (markers.stream().anyMatch(marker -> marker.dimensionBadge() == DimensionBadge.OVERWORLD) ? 1 : 0);
        int rightBadges = (markers.stream().anyMatch(marker -> marker.dimensionBadge() == DimensionBadge.END) ? 1 : 0)
                + (markers.stream().anyMatch(marker -> marker.dimensionBadge() == DimensionBadge.OTHER) ? 1 : 0);
        // Each badge reserves 18 pixels plus a 2-pixel margin; for example, two left badges give
        // an inset of 38.
        return new int[]{leftBadges == 0 ? 0 : 2 + leftBadges * 18, rightBadges == 0 ? 0 : 2 + rightBadges * 18};
    }

    private static void renderDimensionBadge(GuiGraphics graphics, DimensionBadge badge, int centerX,
                                             int barY, int count, boolean countOnLeft) {
        int dark = switch (badge) {
            case NETHER -> 0xFF4B1020;
            case END -> 0xFF24113A;
            case OVERWORLD -> 0xFF174B2A;
            default -> 0xFF353535;
        };
        int bright = switch (badge) {
            case NETHER -> 0xFFFF5A38;
            case END -> 0xFFB66CFF;
            case OVERWORLD -> 0xFF58C85A;
            default -> 0xFFC0C0C0;
        };
        // A 7x7 black backing, with a different glyph inside it for Nether, End, and everything
        // else.
        graphics.fill(centerX - 3, barY, centerX + 4, barY + 7, 0xE0000000);
        if (badge == DimensionBadge.NETHER) {
            graphics.fill(centerX - 2, barY + 1, centerX + 3, barY + 6, dark);
            graphics.fill(centerX - 1, barY + 1, centerX + 2, barY + 2, bright);
            graphics.fill(centerX + 1, barY + 3, centerX + 3, barY + 5, bright);
        } else if (badge == DimensionBadge.END) {
            graphics.fill(centerX - 2, barY + 2, centerX + 3, barY + 5, bright);
            graphics.fill(centerX - 1, barY + 1, centerX + 2, barY + 6, bright);
            graphics.fill(centerX, barY + 3, centerX + 1, barY + 4, dark);
        } else {
            graphics.fill(centerX - 2, barY + 1, centerX + 3, barY + 4, bright);
            graphics.fill(centerX - 2, barY + 4, centerX + 3, barY + 6, dark);
        }
        // The count appears only when it is above one, on the side facing the bar's middle: left
        // of right-side badges and right of left-side ones.
        if (count > 1) {
            String text = Integer.toString(count);
            int textX = countOnLeft
                    ? centerX - 5 - Minecraft.getInstance().font.width(text)
                    : centerX + 5;
            graphics.drawString(Minecraft.getInstance().font, text, textX, barY - 1, 0xFFFFFFFF, true);
        }
    }

    private static int withAlpha(int rgb, float alpha) {
        // Clamps to 0..255 after rounding; for example, 0.5 becomes 128.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        return (a << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Called only in overlay mode. It draws the level above the experience bar, 35 pixels from the
     * bottom, and skips the draw when the level is zero or below, when the game mode has no
     * experience, or while a jumpable vehicle is ridden.
     */
    private static void renderExperienceLevel(GuiGraphics graphics, Minecraft minecraft) {
        if (minecraft.player == null || minecraft.gameMode == null
                || !minecraft.gameMode.hasExperience() || minecraft.player.experienceLevel <= 0
                || minecraft.player.jumpableVehicle() != null) return;
        String text = Integer.toString(minecraft.player.experienceLevel);
        int x = (graphics.guiWidth() - minecraft.font.width(text)) / 2;
        int y = graphics.guiHeight() - 35;
        // The four one-pixel offsets in black form an outline before the coloured text is drawn on
        // top.
        graphics.drawString(minecraft.font, text, x + 1, y, 0x000000, false);
        graphics.drawString(minecraft.font, text, x - 1, y, 0x000000, false);
        graphics.drawString(minecraft.font, text, x, y + 1, 0x000000, false);
        graphics.drawString(minecraft.font, text, x, y - 1, 0x000000, false);
        graphics.drawString(minecraft.font, text, x, y, 0x80FF20, false);
    }
}
