/*
 * Client settings screen for Forge that edits a working copy of the locator configuration and the
 * player's own visibility, then sends both on apply. The screen lays out eleven option buttons in
 * one or two columns and only builds the ones inside the scrollable content band. Scrolling and
 * restoring defaults clear the widgets and call init again, so every label and position is rebuilt
 * from draft and scrollOffset. Each frame, render polls ClientLocatorState for the glow preview
 * status to update the diagnostic line, draws the widgets, and then paints the colour swatch over
 * the colour button. Nothing reaches the server until applyAndClose; the Back button and onClose
 * drop pending edits.
 */
package cn.dorrefen.forge;

import cn.dorrefen.common.ClientLocatorState;
import cn.dorrefen.common.ColorPalette;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.StealthMode;
import cn.dorrefen.common.TargetScope;

import java.time.Duration;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

public final class ForgeLocatorSettingsScreen extends Screen {
    private static final int ROW_HEIGHT = 22;
    /**
     * Must match the indices 0 to 10 passed to addControl, because the row count and maxScroll are
     * derived from it.
     */
    private static final int CONTROL_COUNT = 11;
    private static final long PREVIEW_NANOS = Duration.ofSeconds(5).toNanos();

    private final Screen parent;
    /**
     * Built as new LocatorConfig(ClientLocatorState.config()); the buttons change only this
     * object, and it is sent only from applyAndClose.
     */
    private LocatorConfig draft;
    private boolean selfVisible;
    private boolean shaderEnvironment;
    /**
     * Translation key of the bottom diagnostic line; render picks its colour by whether the key
     * contains "shader".
     */
    private String diagnosticKey = "diagnostic.companion_locator.idle";
    /**
     * True only after startGlowSelfTest got RUNNING, so render reports a missing hook once, when
     * that run ends.
     */
    private boolean previewStarted;
    private boolean previewHookConfirmed;
    /**
     * Pixel offset of the content band, clamped to [0, maxScroll] in init and kept across
     * rebuilds.
     */
    private int scrollOffset;
    private int maxScroll;
    private int contentTop;
    private int contentBottom;
    /**
     * -1 means the colour button is scrolled out of view, so render draws no swatch; reset at the
     * start of each init.
     */
    private int colorSwatchX = -1;
    private int colorSwatchY = -1;

    public ForgeLocatorSettingsScreen(Screen parent) {
        super(Component.translatable("screen.companion_locator.title"));
        this.parent = parent;
        this.draft = new LocatorConfig(ClientLocatorState.config());
        this.selfVisible = ClientLocatorState.selfVisible();
        this.shaderEnvironment = detectsShaderEnvironment();
    }

    @Override
    protected void init() {
        colorSwatchX = -1;
        colorSwatchY = -1;
        contentTop = 72;
        // The band stops 54 px above the bottom to leave room for the diagnostic line and footer,
        // but it is at least one row tall; height 240 gives contentBottom 186.
        contentBottom = Math.max(contentTop + ROW_HEIGHT, height - 54);
        boolean twoColumns = width >= 430;
        int columns = twoColumns ? 2 : 1;
        // Ceiling division: 11 controls give 6 rows in two columns and 11 rows in one.
        int rows = (CONTROL_COUNT + columns - 1) / columns;
        // With one column and a 114 px band, 11 * 22 = 242, so maxScroll is 128.
        maxScroll = Math.max(0, rows * ROW_HEIGHT - (contentBottom - contentTop));
        // Re-clamps after a resize shrinks maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
        // Two 196 px columns plus the 8 px gap need 400 px, which fits under the 430 px threshold.
        int controlWidth = twoColumns ? 196 : Math.min(260, width - 24);
        int totalWidth = twoColumns ? controlWidth * 2 + 8 : controlWidth;
        int left = (width - totalWidth) / 2;
        // Gates the server configuration buttons; self visibility and the glow self test stay
        // active for everyone.
        boolean editable = ClientLocatorState.canEdit();

        addControl(0, left, controlWidth, columns, modeText(), button -> {
            draft.displayMode(draft.displayMode().next());
            button.setMessage(modeText());
        }, editable, "tooltip.companion_locator.display_mode");
        addControl(1, left, controlWidth, columns, scopeText(), button -> {
            draft.targetScope(draft.targetScope().next());
            button.setMessage(scopeText());
        }, editable, "tooltip.companion_locator.target_scope");
        addControl(2, left, controlWidth, columns, stealthText(), button -> {
            draft.stealthMode(draft.stealthMode().next());
            button.setMessage(stealthText());
        }, editable, "tooltip.companion_locator.stealth_mode");
        addControl(3, left, controlWidth, columns, distanceText(), button -> {
            // Cycles 256, 512, 1024, 2048 and back to 256; any other stored value restarts at 256.
            int next = switch (draft.maxDistance()) {
                case 256 -> 512;
                case 512 -> 1024;
                case 1024 -> 2048;
                default -> 256;
            };
            draft.maxDistance(next);
            button.setMessage(distanceText());
        }, editable, "tooltip.companion_locator.max_distance");
        addControl(4, left, controlWidth, columns, colorText(), button -> {
            draft.glowColor(ColorPalette.next(draft.glowColor()));
            button.setMessage(colorText());
        }, editable, "tooltip.companion_locator.glow_color");
        // Uses the same layout maths as control 4, so the swatch lands inside that button's right
        // edge.
        recordColorSwatch(4, left, controlWidth, columns);
        addControl(5, left, controlWidth, columns, fovText(), button -> {
            // 120 becomes 180; 180 or any other value becomes 120.
            draft.fieldOfView(draft.fieldOfView() == 120 ? 180 : 120);
            button.setMessage(fovText());
        }, editable, "tooltip.companion_locator.field_of_view");
        addControl(6, left, controlWidth, columns, overlayText(), button -> {
            draft.overlayExperience(!draft.overlayExperience());
            button.setMessage(overlayText());
        }, editable, "tooltip.companion_locator.overlay_experience");
        addControl(7, left, controlWidth, columns, visibilityText(), button -> {
            selfVisible = !selfVisible;
            button.setMessage(visibilityText());
        }, true, "tooltip.companion_locator.self_visible");
        addControl(8, left, controlWidth, columns, Component.translatable("button.companion_locator.spawn_test_dummy"), button -> {
            ForgePackets.sendSpawnTestDummy();
            // Leaves without applying, so pending draft edits are dropped.
            onClose();
        }, editable, "tooltip.companion_locator.spawn_test_dummy");
        addControl(9, left, controlWidth, columns, Component.translatable("button.companion_locator.glow_self_test"), button -> startGlowSelfTest(), true, "tooltip.companion_locator.glow_self_test");
        addControl(10, left, controlWidth, columns, Component.translatable("button.companion_locator.restore_defaults"), button -> {
            // The new draft is not sent until apply; the rebuild is needed because every label was
            // built from the old draft.
            draft = new LocatorConfig();
            diagnosticKey = "diagnostic.companion_locator.defaults_restored";
            clearWidgets();
            init();
        }, editable, "tooltip.companion_locator.restore_defaults");

        int footerWidth = Math.min(260, width - 24);
        int footerLeft = (width - footerWidth) / 2;
        int footerY = height - 26;
        // Non-editors get a personal-save label; applyAndClose still sends their visibility and
        // skips the config.
        addRenderableWidget(Button.builder(Component.translatable(editable ? "button.companion_locator.apply_and_sync" : "button.companion_locator.save_personal"),
                button -> applyAndClose()).bounds(footerLeft, footerY, footerWidth / 2 - 2, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose())
                .bounds(footerLeft + footerWidth / 2 + 2, footerY, footerWidth / 2 - 2, 20).build());
    }

    private void addControl(int index, int left, int controlWidth, int columns, Component label,
            Consumer<Button> action, boolean active, String tooltipKey) {
        // With two columns, index 5 maps to column 1, row 2.
        int column = columns == 1 ? 0 : index % columns;
        int row = columns == 1 ? index : index / columns;
        int x = left + column * (controlWidth + 8);
        int y = contentTop + row * ROW_HEIGHT - scrollOffset;
        // A control is skipped when it sits wholly above the band or starts at or below its
        // bottom; partly visible buttons are still built.
        if (y + 20 <= contentTop || y >= contentBottom) {
            return;
        }
        // action::accept adapts the Consumer to the builder's press handler.
        Button button = Button.builder(label, action::accept).bounds(x, y, controlWidth, 20).build();
        button.active = active;
        button.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(button);
    }

    private void recordColorSwatch(int index, int left, int controlWidth, int columns) {
        int column = columns == 1 ? 0 : index % columns;
        int row = columns == 1 ? index : index / columns;
        int y = contentTop + row * ROW_HEIGHT - scrollOffset;
        if (y + 20 <= contentTop || y >= contentBottom) {
            return;
        }
        // 15 px in from the button's right edge and 6 px down, which centres the 8 px swatch
        // vertically in the 20 px button.
        colorSwatchX = left + column * (controlWidth + 8) + controlWidth - 15;
        colorSwatchY = y + 6;
    }

    private void startGlowSelfTest() {
        ClientLocatorState.GlowPreviewResult result = ClientLocatorState.startGlowPreview(
                draft.glowColor(), PREVIEW_NANOS, this::isEntityLoaded);
        // NO_TARGET gives the no-target message; any other result shows a running message, but
        // only RUNNING arms the later hook-missing report.
        diagnosticKey = result == ClientLocatorState.GlowPreviewResult.NO_TARGET
                ? "diagnostic.companion_locator.no_target"
                : shaderEnvironment
                ? "diagnostic.companion_locator.running_shader"
                : "diagnostic.companion_locator.running";
        previewStarted = result == ClientLocatorState.GlowPreviewResult.RUNNING;
        previewHookConfirmed = false;
    }

    private boolean isEntityLoaded(int entityId) {
        // Used as the entity predicate for the preview; it is false when there is no client or no
        // loaded level.
        return minecraft != null && minecraft.level != null && minecraft.level.getEntity(entityId) != null;
    }

    private void applyAndClose() {
        // Visibility is sent and stored locally for every player; canEdit is checked again here
        // because permission may have changed while the screen was open.
        ForgePackets.sendSelfVisibilityUpdate(selfVisible);
        ClientLocatorState.updateSelfVisible(selfVisible);
        if (ClientLocatorState.canEdit()) {
            ForgePackets.sendConfigUpdate(draft);
        }
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);
        renderLivePreview(graphics);
        if (!ClientLocatorState.canEdit()) {
            graphics.drawCenteredString(font, Component.translatable("screen.companion_locator.managed_notice"),
                    width / 2, 22, 0xFFFFAAAA);
        }
        // Polled every frame, but each outcome is reported once so a later message is not
        // overwritten: seeing the hook while the preview runs confirms it; a run that ends
        // unconfirmed reports the hook as missing.
        if (!previewHookConfirmed && ClientLocatorState.glowPreviewActive() && ClientLocatorState.glowHookObserved()) {
            previewHookConfirmed = true;
            diagnosticKey = shaderEnvironment
                    ? "diagnostic.companion_locator.hook_ok_shader"
                    : "diagnostic.companion_locator.hook_ok";
        } else if (previewStarted && !previewHookConfirmed && !ClientLocatorState.glowPreviewActive()) {
            diagnosticKey = shaderEnvironment
                    ? "diagnostic.companion_locator.hook_missing_shader"
                    : "diagnostic.companion_locator.hook_missing";
            previewStarted = false;
        }
        graphics.drawCenteredString(font, Component.translatable(diagnosticKey), width / 2, height - 40,
                diagnosticKey.contains("shader") ? 0xFFFFCC66 : 0xFFB8E8FF);
        if (maxScroll > 0) {
            renderScrollIndicator(graphics);
        }
        // Widgets are drawn after the text, and the swatch is drawn after them so it stays on top
        // of the colour button.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (colorSwatchX >= 0) {
            // A 1 px black border first, then the colour with its alpha forced opaque.
            graphics.fill(colorSwatchX - 1, colorSwatchY - 1, colorSwatchX + 9, colorSwatchY + 9, 0xFF000000);
            graphics.fill(colorSwatchX, colorSwatchY, colorSwatchX + 8, colorSwatchY + 8, 0xFF000000 | draft.glowColor());
        }
    }

    private void renderLivePreview(GuiGraphics graphics) {
        int center = width / 2;
        int y = 49;
        graphics.drawCenteredString(font, Component.translatable("screen.companion_locator.live_preview"),
                center, 34, 0xFFCCCCCC);
        // A fixed mock bar: a dark track with a green fill over its left part.
        graphics.fill(center - 91, y + 3, center + 92, y + 5, 0xFF303030);
        graphics.fill(center - 91, y + 3, center - 12, y + 5, 0xFF58C858);
        // If the chosen display mode hides the locator, a notice replaces the markers.
        if (!draft.displayMode().showsLocator()) {
            graphics.drawCenteredString(font, Component.translatable("screen.companion_locator.preview_locator_off"),
                    center, y - 2, 0xFF999999);
            return;
        }
        // These constants carry zero alpha, and previewMarker ORs in full opacity; only the third
        // marker follows the draft glow colour.
        previewMarker(graphics, center - 34, y - 1, 8, 0x0055FFFF);
        previewMarker(graphics, center, y, 6, 0x00FFAA00);
        previewMarker(graphics, center + 27, y + 1, 5, draft.glowColor());
        graphics.drawString(font, "+2", center + 34, y - 1, 0xFFFFFFFF, true);
    }

    private static void previewMarker(GuiGraphics graphics, int x, int y, int size, int color) {
        // For size 8 the shadow spans x-5 to x+4 and y-1 to y+8, while the colour spans x-4 to x+4
        // and y to y+7, so the shadow shows only on the left and top.
        graphics.fill(x - size / 2 - 1, y - 1, x + (size + 1) / 2, y + size, 0xCC000000);
        graphics.fill(x - size / 2, y, x + (size + 1) / 2, y + size - 1, 0xFF000000 | color);
    }

    private void renderScrollIndicator(GuiGraphics graphics) {
        int trackTop = contentTop;
        int trackHeight = contentBottom - contentTop;
        // The thumb is sized by the visible share of the content: 114 * 114 / 242 = 53 px, with a
        // minimum of 12.
        int thumbHeight = Math.max(12, trackHeight * trackHeight / (trackHeight + maxScroll));
        // Only called when maxScroll > 0, so this never divides by zero; with offset 64 of 128 the
        // thumb sits 61 * 64 / 128 = 30 px down.
        int thumbY = trackTop + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
        graphics.fill(width - 7, trackTop, width - 5, contentBottom, 0x60404040);
        graphics.fill(width - 8, thumbY, width - 4, thumbY + thumbHeight, 0xFFC0C0C0);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0 && mouseY >= contentTop && mouseY < contentBottom) {
            // Each wheel notch moves one row whatever its magnitude; positive scrollY lowers the
            // offset toward the first rows.
            int next = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(scrollY) * ROW_HEIGHT));
            if (next != scrollOffset) {
                scrollOffset = next;
                clearWidgets();
                init();
            }
            // The event is consumed inside the band even when already at a limit, so it does not
            // reach the parent handling.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private Component modeText() {
        return Component.translatable("option.companion_locator.display_mode",
                Component.translatable(switch (draft.displayMode()) {
                    case LOCATOR -> "value.companion_locator.mode.locator";
                    case GLOW -> "value.companion_locator.mode.glow";
                    case BOTH -> "value.companion_locator.mode.both";
                    case OFF -> "value.companion_locator.mode.off";
                }));
    }

    private Component scopeText() {
        return Component.translatable("option.companion_locator.target_scope",
                Component.translatable(draft.targetScope() == TargetScope.ALL_PLAYERS
                        ? "value.companion_locator.scope.all"
                        : "value.companion_locator.scope.team"));
    }

    private Component stealthText() {
        return Component.translatable("option.companion_locator.stealth_mode", Component.translatable(draft.stealthMode() == StealthMode.VANILLA
                ? "value.companion_locator.stealth.vanilla"
                : "value.companion_locator.stealth.cooperative"));
    }

    private Component distanceText() {
        return Component.translatable("option.companion_locator.max_distance", draft.maxDistance());
    }

    private Component colorText() {
        return Component.translatable("option.companion_locator.glow_color",
                Component.translatable(ColorPalette.nameKey(draft.glowColor())));
    }

    private Component fovText() {
        return Component.translatable("option.companion_locator.field_of_view", draft.fieldOfView());
    }

    private Component overlayText() {
        return Component.translatable("option.companion_locator.overlay_experience",
                Component.translatable(draft.overlayExperience() ? "options.on" : "options.off"));
    }

    private Component visibilityText() {
        return Component.translatable("option.companion_locator.self_visible",
                Component.translatable(selfVisible ? "options.on" : "options.off"));
    }

    private static boolean detectsShaderEnvironment() {
        ModList mods = ModList.get();
        // Shader support is inferred from the oculus or iris mod ids or from a known OptiFine
        // class.
        return mods.isLoaded("oculus") || mods.isLoaded("iris")
                || classPresent("net.optifine.Config");
    }

    private static boolean classPresent(String name) {
        try {
            // initialize=false only looks the class up and does not run its static initialisers;
            // linkage or security failures count as absent.
            Class.forName(name, false, ForgeLocatorSettingsScreen.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError | SecurityException ignored) {
            return false;
        }
    }
}
