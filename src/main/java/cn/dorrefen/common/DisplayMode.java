/*
 * Four display choices with two queries for whether the bar and the outline draw, and next for a
 * cycling settings button.
 */
package cn.dorrefen.common;

/**
 * What the locator shows. The wire writes the ordinal, so the order must not change.
 */
public enum DisplayMode {
    LOCATOR,
    GLOW,
    BOTH,
    OFF;

    public boolean showsLocator() {
        return this == LOCATOR || this == BOTH;
    }

    public boolean showsGlow() {
        return this == GLOW || this == BOTH;
    }

    /**
     * Cycles in declaration order; OFF wraps back to LOCATOR.
     */
    public DisplayMode next() {
        // values() returns a fresh array on each call; the modulo turns OFF's ordinal, 3, plus one
        // back into 0.
        return values()[(ordinal() + 1) % values().length];
    }
}
