/*
 * Decides per viewer whether a marker list must be sent, using a 64-bit fingerprint of the values
 * as they will be encoded. A viewer's first list is always sent. Later lists are sent when the
 * fingerprint changes or heartbeatTicks have passed since the last send, and once more when a
 * changed list is followed by an identical one. Each send raises a per-viewer sequence that
 * receivers can use to drop stale batches. remove and clear drop state, so that viewer starts
 * again at sequence 1.
 */
package cn.dorrefen.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Dedups unchanged marker payloads while still sending periodic heartbeats. */
public final class MarkerSnapshotTracker {
    private final Map<UUID, State> viewers = new HashMap<>();

    public synchronized Decision evaluate(
            UUID viewerId,
            List<PlayerMarker> markers,
            long serverTick,
            int heartbeatTicks
    ) {
        if (heartbeatTicks < 1) {
            throw new IllegalArgumentException("heartbeatTicks must be positive");
        }
        long fingerprint = fingerprint(markers);
        State previous = viewers.get(viewerId);
        boolean changed = previous == null || previous.fingerprint != fingerprint;
        boolean heartbeat = previous == null
                || serverTick - previous.lastSentTick >= heartbeatTicks;
        // Trace: a changed list is sent and flagged, and the next identical list is sent again and
        // clears the flag, so exactly one repeat follows each change.
        boolean stabilization = previous != null && !changed && previous.needsStabilization;
        if (!changed && !heartbeat && !stabilization) {
            // A skipped send reports the last sequence sent and leaves the state unchanged.
            return new Decision(false, previous.sequence);
        }
        // Overflow past Long.MAX_VALUE wraps to 1 instead of a negative number.
        long sequence = previous == null ? 1L : previous.sequence + 1L;
        if (sequence <= 0L) {
            sequence = 1L;
        }
        // Only a real change after the first send sets the flag; heartbeat and repeat sends with
        // the same content clear it.
        viewers.put(viewerId, new State(fingerprint, serverTick, sequence, previous != null && changed));
        return new Decision(true, sequence);
    }

    public synchronized void remove(UUID viewerId) {
        viewers.remove(viewerId);
    }

    public synchronized void clear() {
        viewers.clear();
    }

    /** Fingerprints the wire-quantized marker fields so changes too small to be sent are ignored. */
    public static long fingerprint(List<PlayerMarker> markers) {
        // FNV-1a 64-bit offset basis, with the prime in mix, applied to whole values rather than
        // bytes.
        long hash = 0xCBF29CE484222325L;
        hash = mix(hash, markers.size());
        for (PlayerMarker marker : markers) {
            // Validation runs first, so a marker the encoder would reject throws here before any
            // of it is hashed.
            MarkerWireFormat.validated(marker);
            hash = mix(hash, marker.playerId().getMostSignificantBits());
            hash = mix(hash, marker.playerId().getLeastSignificantBits());
            hash = mix(hash, marker.entityId());
            // Mixing the length before the characters separates names that would otherwise feed
            // the same char stream.
            hash = mix(hash, marker.name().length());
            for (int index = 0; index < marker.name().length(); index++) {
                hash = mix(hash, marker.name().charAt(index));
            }
            // Bearing and distance are hashed in encoded form, so 10.001 and 10.004 degrees both
            // encode to 1000 and count as unchanged.
            hash = mix(hash, MarkerWireFormat.encodeBearing(marker.worldBearing()));
            hash = mix(hash, MarkerWireFormat.encodeDistance(
                    marker.distanceBlocks(), marker.dimensionBadge()
            ));
            hash = mix(hash, marker.distanceTier().ordinal());
            hash = mix(hash, marker.verticalTier().ordinal());
            hash = mix(hash, marker.color());
            hash = mix(hash, marker.dimensionBadge().ordinal());
        }
        return hash;
    }

    private static long mix(long hash, long value) {
        hash ^= value;
        return hash * 0x100000001B3L;
    }

    private record State(
            long fingerprint,
            long lastSentTick,
            long sequence,
            boolean needsStabilization
    ) { }

    public record Decision(boolean shouldSend, long sequence) { }
}
