/*
 * Buckets a vertical offset into five tiers, with thresholds at 8 and 32 in each direction.
 */
package cn.dorrefen.common;

public enum VerticalTier {
    FAR_BELOW,
    BELOW,
    LEVEL,
    ABOVE,
    FAR_ABOVE;

    /**
     * Boundaries belong to the outer tier: -8 gives BELOW, -7.9 gives LEVEL, and 32 gives
     * FAR_ABOVE.
     */
    public static VerticalTier fromDelta(double deltaY) {
        if (deltaY <= -32.0) {
            return FAR_BELOW;
        }
        if (deltaY <= -8.0) {
            return BELOW;
        }
        if (deltaY >= 32.0) {
            return FAR_ABOVE;
        }
        if (deltaY >= 8.0) {
            return ABOVE;
        }
        return LEVEL;
    }
}
