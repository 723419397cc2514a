/*
 * Mutable settings object with chained setters and a copy constructor. validated repairs it in
 * place: it migrates an old update interval, replaces null enums with defaults, clamps numeric
 * ranges, masks the glow color to 24 bits and stamps the current schema version. Setters store any
 * value unchecked, so range guarantees hold only after validated has run.
 */
package cn.dorrefen.common;

import java.util.Objects;

public final class LocatorConfig {
    /**
     * Written into every validated config; a value below 2 triggers the interval migration.
     */
    public static final int SCHEMA_VERSION = 3;
    public static final int MAX_MARKERS_PER_VIEWER = 64;
    private int schemaVersion = SCHEMA_VERSION;
    private DisplayMode displayMode = DisplayMode.LOCATOR;
    private TargetScope targetScope = TargetScope.ALL_PLAYERS;
    private StealthMode stealthMode = StealthMode.VANILLA;
    private boolean overlayExperience = true;
    private int maxDistance = 2048;
    private int fieldOfView = 120;
    private int glowColor = ColorPalette.COLORS[0];
    private int updateIntervalTicks = 2;

    public LocatorConfig() {
    }

    /**
     * A field-by-field copy, so validated can run on the copy without touching the source.
     */
    public LocatorConfig(LocatorConfig source) {
        schemaVersion = source.schemaVersion;
        displayMode = source.displayMode;
        targetScope = source.targetScope;
        stealthMode = source.stealthMode;
        overlayExperience = source.overlayExperience;
        maxDistance = source.maxDistance;
        fieldOfView = source.fieldOfView;
        glowColor = source.glowColor;
        updateIntervalTicks = source.updateIntervalTicks;
    }

    public LocatorConfig validated() {
        // Only an interval of exactly 5 is migrated; any other interval from an old schema is kept
        // and then clamped below.
        if (schemaVersion < 2 && updateIntervalTicks == 5) {
            // Schemas before 2 used five ticks by default; migrate that value to the current default.
            updateIntervalTicks = 2;
        }
        // Stamped after the migration check, so validating again never migrates a second time.
        schemaVersion = SCHEMA_VERSION;
        displayMode = Objects.requireNonNullElse(displayMode, DisplayMode.LOCATOR);
        targetScope = Objects.requireNonNullElse(targetScope, TargetScope.ALL_PLAYERS);
        stealthMode = Objects.requireNonNullElse(stealthMode, StealthMode.VANILLA);
        // Example: maxDistance 10 becomes 32 and 50000 becomes 32768; fieldOfView 200 becomes 180.
        maxDistance = clamp(maxDistance, 32, 32_768);
        fieldOfView = clamp(fieldOfView, 60, 180);
        // Drops the top byte so the color has the 24-bit form used by the palette.
        glowColor &= 0xFFFFFF;
        // Example: 0 becomes 2 and 40 becomes 20.
        updateIntervalTicks = clamp(updateIntervalTicks, 2, 20);
        return this;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public int schemaVersion() {
        return schemaVersion;
    }

    public DisplayMode displayMode() {
        return displayMode;
    }

    public TargetScope targetScope() {
        return targetScope;
    }

    public StealthMode stealthMode() {
        return stealthMode;
    }

    public boolean overlayExperience() {
        return overlayExperience;
    }

    public int maxDistance() {
        return maxDistance;
    }

    public int fieldOfView() {
        return fieldOfView;
    }

    public int glowColor() {
        return glowColor;
    }

    public int updateIntervalTicks() {
        return updateIntervalTicks;
    }

    public LocatorConfig displayMode(DisplayMode value) {
        displayMode = value;
        return this;
    }

    public LocatorConfig targetScope(TargetScope value) {
        targetScope = value;
        return this;
    }

    public LocatorConfig stealthMode(StealthMode value) {
        stealthMode = value;
        return this;
    }

    public LocatorConfig overlayExperience(boolean value) {
        overlayExperience = value;
        return this;
    }

    public LocatorConfig maxDistance(int value) {
        maxDistance = value;
        return this;
    }

    public LocatorConfig fieldOfView(int value) {
        fieldOfView = value;
        return this;
    }

    public LocatorConfig glowColor(int value) {
        glowColor = value;
        return this;
    }

    public LocatorConfig updateIntervalTicks(int value) {
        updateIntervalTicks = value;
        return this;
    }
}
