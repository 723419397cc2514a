/*
 * Angle math that turns positions and yaws into one wrapped range of degrees, then into a bar
 * x-coordinate and a fade amount. worldBearing gives the yaw towards a target. markerX subtracts
 * the camera yaw from that bearing and scales the difference onto the bar, and edgeTransition
 * scales the same difference into 0..1.
 */
package cn.dorrefen.common;

/** Angle math shared by the server's bearings and the client's bar placement. */
public final class LocatorMath {
    /**
     * Markers start fading once they are this share of the half view away from the centre.
     */
    private static final float EDGE_FADE_START = 0.75F;

    private LocatorMath() {
    }

    /**
     * Wraps into [-180, 180), so the difference of two bearings is always the short way round.
     */
    public static float wrapDegrees(float degrees) {
        // Java's % keeps the sign of the dividend, so this result lies in (-360, 360), and the two
        // corrections bring it into range. For example, 180 becomes -180 and -181 becomes 179.
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /**
     * The yaw that faces a target dx, dz away, in Minecraft's convention (0 faces +Z, 90 faces
     * -X), so it compares directly with the camera's yaw.
     */
    public static float worldBearing(double dx, double dz) {
        // With dx -5, dz 0, atan2(5, 0) is 90 degrees, the yaw that faces -X.
        return wrapDegrees((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }

    /**
     * Spreads the field of view across barWidth around centerX. A bearing outside the view is held
     * at the nearer end of the bar.
     */
    public static int markerX(float bearing, float cameraYaw, int centerX, int barWidth, int fieldOfView) {
        float halfView = fieldOfView / 2.0F;
        // Example with a view of 120, a bar of 182 and a centre of 100: bearing 60 at yaw 0 gives
        // relative 60, and 60/120 × 182 = 91, so the marker lands at 191.
        float relative = Math.max(-halfView, Math.min(halfView, wrapDegrees(bearing - cameraYaw)));
        return centerX + Math.round(relative / fieldOfView * barWidth);
    }

    /**
     * 0 well inside the view, rising to 1 as the bearing reaches the edge of the view, and 1
     * beyond it.
     */
    public static float edgeTransition(float bearing, float cameraYaw, int fieldOfView) {
        float share = Math.abs(wrapDegrees(bearing - cameraYaw)) / (fieldOfView / 2.0F);
        // With a view of 120, bearing 52 gives a share of 52/60 ≈ 0.867, and (0.867 - 0.75)/0.25 ≈
        // 0.47.
        return Math.max(0.0F, Math.min(1.0F, (share - EDGE_FADE_START) / (1.0F - EDGE_FADE_START)));
    }
}
