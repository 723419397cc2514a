/*
 * Turns sparse bearing updates into a smoothed bearing for each frame. updateTarget stores each
 * new target and derives an angular velocity from the change since the previous update. sample
 * extrapolates the target along that velocity for a capped time, then eases the displayed bearing
 * toward it with an exponential response based on frame time. updateTarget calls sample first, so
 * the display is advanced to the update time before the target and packet time change.
 */
package cn.dorrefen.common;

/** Smooths incoming bearings toward a short velocity-based prediction of the latest target. */
public final class BearingSmoother {
    /**
     * Time constant of the exponential ease: after 55 ms of frames the display has covered about
     * 63% of the remaining gap.
     */
    private static final double RESPONSE_SECONDS = 0.055;
    /**
     * Caps extrapolation, so a stalled stream drifts at most 0.12 s of velocity past its last
     * update.
     */
    private static final double MAX_PREDICTION_SECONDS = 0.12;
    private static final double MAX_ANGULAR_SPEED = 720.0;

    private float displayedBearing;
    private float targetBearing;
    private float angularVelocity;
    private long lastPacketNanos;
    private long lastSampleNanos;

    public BearingSmoother(float initialBearing, long nowNanos) {
        displayedBearing = LocatorMath.wrapDegrees(initialBearing);
        targetBearing = displayedBearing;
        lastPacketNanos = nowNanos;
        lastSampleNanos = nowNanos;
    }

    public void updateTarget(float newBearing, long nowNanos) {
        sample(nowNanos);
        float wrappedTarget = LocatorMath.wrapDegrees(newBearing);
        float delta = LocatorMath.wrapDegrees(wrappedTarget - targetBearing);
        // The 1 ms floor keeps delta / elapsed finite when two updates share a timestamp.
        double elapsed = Math.max(0.001D, (nowNanos - lastPacketNanos) / 1_000_000_000D);
        // Large jumps or long gaps snap to the target instead of extrapolating.
        if (Math.abs(delta) > 100.0F || elapsed > 1.0D) {
            displayedBearing = wrappedTarget;
            angularVelocity = 0.0F;
        } else {
            // Example: a 10° change 0.05 s after the last update gives 200°/s, while 60° in 0.05 s
            // would be 1200°/s and is clamped to 720.
            angularVelocity = (float) Math.max(
                    -MAX_ANGULAR_SPEED,
                    Math.min(MAX_ANGULAR_SPEED, delta / elapsed)
            );
        }
        targetBearing = wrappedTarget;
        lastPacketNanos = nowNanos;
    }

    public float sample(long nowNanos) {
        // Frame time is capped at 0.1 s so a long pause makes one bounded step, and it is floored
        // at zero if the clock goes backwards.
        double frameSeconds = Math.max(
                0.0D,
                Math.min(0.1D, (nowNanos - lastSampleNanos) / 1_000_000_000D)
        );
        double sincePacket = Math.max(
                0.0D,
                Math.min(MAX_PREDICTION_SECONDS, (nowNanos - lastPacketNanos) / 1_000_000_000D)
        );
        float predicted = LocatorMath.wrapDegrees(targetBearing + (float) (angularVelocity * sincePacket));
        float difference = LocatorMath.wrapDegrees(predicted - displayedBearing);
        double response = 1.0D - Math.exp(-frameSeconds / RESPONSE_SECONDS);
        displayedBearing = LocatorMath.wrapDegrees(displayedBearing + difference * (float) response);
        lastSampleNanos = nowNanos;
        return displayedBearing;
    }
}
