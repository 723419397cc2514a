/*
 * Holds client locator state in static fields: the current config, edit and visibility flags, one
 * smoothed track per player marker, the entity ids that should glow, and a temporary glow preview.
 * Marker batches arrive through updateMarkers, which creates, updates or drops tracks and then
 * rebuilds the glow set. markers() samples every track at the current time, so callers get
 * smoothed bearings. Glow queries read volatile fields and a concurrent set. clear resets
 * everything to its defaults.
 */
package cn.dorrefen.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntPredicate;

public final class ClientLocatorState {
    private static volatile LocatorConfig config = new LocatorConfig();
    /**
     * Insertion-ordered, so markers() lists players in the order they first appeared, and
     * surviving tracks keep their position across batches.
     */
    private static final Map<UUID, MarkerTrack> MARKER_TRACKS = new LinkedHashMap<>();
    private static volatile boolean canEdit;
    private static volatile boolean selfVisible = true;
    /**
     * A concurrent set, so shouldGlow can read it without the class lock while a batch rebuilds
     * it.
     */
    private static final Set<Integer> GLOWING_ENTITY_IDS = ConcurrentHashMap.newKeySet();
    /**
     * -1 means there is no preview target; glowPreviewActive checks for a non-negative id.
     */
    private static volatile int glowPreviewEntityId = -1;
    private static volatile int glowPreviewColor = ColorPalette.COLORS[0];
    private static volatile long glowPreviewUntilNanos;
    /**
     * Reset when a preview starts and set by the first shouldGlow call that answers true during
     * it.
     */
    private static volatile boolean glowHookObserved;
    /**
     * Highest accepted batch sequence; it is zero until the first sequenced batch and again after
     * clear.
     */
    private static long lastMarkerSequence;

    private ClientLocatorState() {
    }

    public static LocatorConfig config() {
        return config;
    }

    public static synchronized List<PlayerMarker> markers() {
        long now = System.nanoTime();
        List<PlayerMarker> result = new ArrayList<>(MARKER_TRACKS.size());
        for (MarkerTrack track : MARKER_TRACKS.values()) {
            result.add(track.sample(now));
        }
        // Each element is a new PlayerMarker carrying the smoothed bearing, not the stored
        // target's bearing.
        return List.copyOf(result);
    }

    public static boolean canEdit() {
        return canEdit;
    }

    public static boolean selfVisible() {
        return selfVisible;
    }

    public static void updateConfig(LocatorConfig newConfig, boolean editable, boolean visibleToOthers) {
        // The incoming config is copied before validated, which mutates in place, so the caller's
        // object is left unchanged.
        config = new LocatorConfig(newConfig).validated();
        canEdit = editable;
        selfVisible = visibleToOthers;
        // The display mode may have switched glow on or off, so the glow set is rebuilt from the
        // stored targets.
        rebuildGlowSet();
    }

    public static void updateSelfVisible(boolean visibleToOthers) {
        selfVisible = visibleToOthers;
    }

    /**
     * Unsequenced variant: it applies the batch unconditionally and leaves lastMarkerSequence
     * untouched.
     */
    public static synchronized void updateMarkers(List<PlayerMarker> newMarkers) {
        applyMarkers(newMarkers);
    }

    /** Applies only newer marker batches so stale updates cannot rewind the display. */
    public static synchronized boolean updateMarkers(long sequence, List<PlayerMarker> newMarkers) {
        // Example: after sequence 5 is accepted, a batch numbered 5 or 4 is rejected and 6 is
        // applied; zero and negative sequences are always rejected.
        if (sequence <= 0L || sequence <= lastMarkerSequence) {
            return false;
        }
        lastMarkerSequence = sequence;
        applyMarkers(newMarkers);
        return true;
    }

    /**
     * Each batch is the full marker set. A known player's track is updated so smoothing continues,
     * and a new player starts a track at its bearing. A duplicate player id within one batch
     * updates the same track twice, and the later entry wins.
     */
    private static void applyMarkers(List<PlayerMarker> newMarkers) {
        long now = System.nanoTime();
        Set<UUID> received = new HashSet<>();
        for (PlayerMarker marker : newMarkers) {
            received.add(marker.playerId());
            MarkerTrack existing = MARKER_TRACKS.get(marker.playerId());
            if (existing == null) {
                MARKER_TRACKS.put(marker.playerId(), new MarkerTrack(marker, now));
            } else {
                existing.update(marker, now);
            }
        }
        // Tracks are pruned only after the loop, so any player seen anywhere in the batch is kept.
        MARKER_TRACKS.keySet().removeIf(playerId -> !received.contains(playerId));
        rebuildGlowSet(newMarkers);
    }

    public static boolean shouldGlow(int entityId) {
        // A running preview makes its entity glow even when the display mode hides glow.
        boolean preview = entityId == glowPreviewEntityId && System.nanoTime() < glowPreviewUntilNanos;
        boolean configured = config.displayMode().showsGlow() && GLOWING_ENTITY_IDS.contains(entityId);
        if (preview || configured) {
            glowHookObserved = true;
        }
        return preview || configured;
    }

    public static int glowColor(int entityId) {
        return entityId == glowPreviewEntityId && System.nanoTime() < glowPreviewUntilNanos
                ? glowPreviewColor
                : config.glowColor();
    }

    public static synchronized GlowPreviewResult startGlowPreview(int color, long durationNanos) {
        // Treats every entity as loaded.
        return startGlowPreview(color, durationNanos, entityId -> true);
    }

    public static synchronized GlowPreviewResult startGlowPreview(
            int color,
            long durationNanos,
            IntPredicate isEntityLoaded
    ) {
        // Picks the nearest same-dimension stored target, whose bearing is unsmoothed, among those
        // whose entity passes the loaded check.
        var target = MARKER_TRACKS.values().stream()
                .map(track -> track.target)
                .filter(PlayerMarker::sameDimension)
                .filter(marker -> isEntityLoaded.test(marker.entityId()))
                .min(Comparator.comparingDouble(PlayerMarker::distanceBlocks))
                .orElse(null);
        // With no candidate, any preview already running is cancelled as well.
        if (target == null) {
            glowPreviewEntityId = -1;
            glowPreviewUntilNanos = 0L;
            return GlowPreviewResult.NO_TARGET;
        }
        glowPreviewEntityId = target.entityId();
        // Masked to 24-bit RGB, which drops the top byte.
        glowPreviewColor = color & 0xFFFFFF;
        // The duration is floored at 1 ns, so a zero or negative value still sets a deadline after
        // now.
        glowPreviewUntilNanos = System.nanoTime() + Math.max(1L, durationNanos);
        glowHookObserved = false;
        return GlowPreviewResult.RUNNING;
    }

    public static boolean glowHookObserved() {
        return glowHookObserved;
    }

    public static boolean glowPreviewActive() {
        return glowPreviewEntityId >= 0 && System.nanoTime() < glowPreviewUntilNanos;
    }

    /**
     * Sequence 0 lets the next sequenced batch with any positive number be accepted.
     */
    public static synchronized void clear() {
        config = new LocatorConfig();
        MARKER_TRACKS.clear();
        GLOWING_ENTITY_IDS.clear();
        canEdit = false;
        selfVisible = true;
        glowPreviewEntityId = -1;
        glowPreviewUntilNanos = 0L;
        glowHookObserved = false;
        lastMarkerSequence = 0L;
    }

    /**
     * Rebuilds from the stored targets when no new batch is at hand.
     */
    private static void rebuildGlowSet() {
        List<PlayerMarker> current = new ArrayList<>(MARKER_TRACKS.size());
        for (MarkerTrack track : MARKER_TRACKS.values()) {
            current.add(track.target);
        }
        rebuildGlowSet(current);
    }

    /**
     * The set is cleared first, so a mode without glow leaves it empty; only same-dimension
     * markers are added.
     */
    private static void rebuildGlowSet(List<PlayerMarker> currentMarkers) {
        GLOWING_ENTITY_IDS.clear();
        if (!config.displayMode().showsGlow()) {
            return;
        }
        for (PlayerMarker marker : currentMarkers) {
            if (marker.sameDimension()) {
                GLOWING_ENTITY_IDS.add(marker.entityId());
            }
        }
    }

    /**
     * Pairs the latest raw marker with a smoother for its bearing; every other field is taken
     * straight from the latest marker.
     */
    private static final class MarkerTrack {
        private PlayerMarker target;
        private final BearingSmoother bearing;

        private MarkerTrack(PlayerMarker initial, long nowNanos) {
            target = initial;
            bearing = new BearingSmoother(initial.worldBearing(), nowNanos);
        }

        private void update(PlayerMarker marker, long nowNanos) {
            // The smoother is advanced before the target is replaced.
            bearing.updateTarget(marker.worldBearing(), nowNanos);
            target = marker;
        }

        private PlayerMarker sample(long nowNanos) {
            return new PlayerMarker(
                    target.playerId(),
                    target.entityId(),
                    target.name(),
                    bearing.sample(nowNanos),
                    target.distanceBlocks(),
                    target.distanceTier(),
                    target.verticalTier(),
                    target.color(),
                    target.dimensionBadge()
            );
        }
    }

    public enum GlowPreviewResult {
        RUNNING,
        NO_TARGET
    }
}
