/*
 * Buckets a distance into five tiers, each with an icon size that shrinks as distance grows.
 */
package cn.dorrefen.common;

public enum DistanceTier {
    NEAR(8),
    MEDIUM(7),
    FAR(6),
    COLOR_BLOCK(5),
    CROSS(5);

    private final int iconSize;

    DistanceTier(int iconSize) {
        this.iconSize = iconSize;
    }

    public int iconSize() {
        return iconSize;
    }

    /**
     * Bounds are inclusive: 32.0 is NEAR and 32.1 is MEDIUM. Anything above 512, including
     * infinity or NaN, falls through to CROSS.
     */
    public static DistanceTier fromDistance(double distance) {
        if (distance <= 32.0D) {
            return NEAR;
        }
        if (distance <= 96.0D) {
            return MEDIUM;
        }
        if (distance <= 256.0D) {
            return FAR;
        }
        if (distance <= 512.0D) {
            return COLOR_BLOCK;
        }
        return CROSS;
    }
}
