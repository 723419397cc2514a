/*
 * Converts marker bearings and distances to and from the integers sent over the network, and
 * checks that a marker can be encoded. Bearings travel as hundredths of a degree in a short.
 * Same-dimension distances travel as quarter blocks offset by one; cross-dimension markers carry
 * zero and decode to infinity. MarkerSnapshotTracker uses the same encoders, so its change
 * detection matches what is sent.
 */
package cn.dorrefen.common;

/** Network-specific integer marker quantization; shared by encoders and change detectors. */
public final class MarkerWireFormat {
    public static final int MAX_DISTANCE_QUARTERS = 131_072;

    private MarkerWireFormat() { }

    public static short encodeBearing(float bearing) {
        if (!Float.isFinite(bearing)) {
            throw new IllegalArgumentException("Marker bearing must be finite");
        }
        float wrapped = LocatorMath.wrapDegrees(bearing);
        // Example: 123.456 becomes 12346, which decodes to 123.46.
        return (short) Math.round(wrapped * 100.0F);
    }

    public static float decodeBearing(short encoded) {
        return encoded / 100.0F;
    }

    /**
     * Non-SAME dimensions return 0 before the range check, so their distance can be any value,
     * even NaN.
     */
    public static int encodeDistance(float distance, DimensionBadge dimension) {
        if (dimension != DimensionBadge.SAME) {
            return 0;
        }
        // Example: 10.3 blocks gives round(41.2) = 41, sent as 42; 32768 blocks gives 131072 + 1.
        if (!Float.isFinite(distance) || distance < 0.0F || distance > 32_768.0F) {
            throw new IllegalArgumentException("Same-dimension marker distance is out of range");
        }
        // +1 reserves zero as the explicit “no distance” sentinel.
        return Math.min(MAX_DISTANCE_QUARTERS, Math.round(distance * 4.0F)) + 1;
    }

    public static float decodeDistance(int encoded, DimensionBadge dimension) {
        if (dimension != DimensionBadge.SAME) {
            if (encoded != 0) {
                throw new IllegalArgumentException("Cross-dimension marker carried a distance");
            }
            return Float.POSITIVE_INFINITY;
        }
        // The valid range is 1..131073, decoded as (encoded - 1) / 4; for example, 42 gives 10.25
        // blocks.
        if (encoded < 1 || encoded > MAX_DISTANCE_QUARTERS + 1) {
            throw new IllegalArgumentException("Encoded marker distance is out of range");
        }
        return (encoded - 1) / 4.0F;
    }

    /** Rejects markers that cannot be encoded on the wire. */
    public static PlayerMarker validated(PlayerMarker marker) {
        // Checks run in order and the first failure throws; the marker is returned unchanged so
        // callers can validate inline.
        if (marker == null || marker.playerId() == null || marker.distanceTier() == null
                || marker.verticalTier() == null || marker.dimensionBadge() == null) {
            throw new IllegalArgumentException("Marker contains null fields");
        }
        if (marker.entityId() < 0) {
            throw new IllegalArgumentException("Marker entity id cannot be negative");
        }
        // Length counts UTF-16 chars, so 64 is a char limit, not a code point limit.
        if (marker.name() == null || marker.name().isBlank() || marker.name().length() > 64) {
            throw new IllegalArgumentException("Marker name length is invalid");
        }
        for (int index = 0; index < marker.name().length(); index++) {
            if (Character.isISOControl(marker.name().charAt(index))) {
                throw new IllegalArgumentException("Marker name contains control characters");
            }
        }
        // The encoders are called only for their range checks, and their results are discarded.
        encodeBearing(marker.worldBearing());
        encodeDistance(marker.distanceBlocks(), marker.dimensionBadge());
        // A cross-dimension marker's bearing must be within 0.0001 of zero.
        if (!marker.sameDimension() && Math.abs(marker.worldBearing()) > 0.0001F) {
            throw new IllegalArgumentException("Cross-dimension marker cannot carry a bearing");
        }
        // Any bit in the top byte fails, so colors must lie in 0x000000..0xFFFFFF.
        if ((marker.color() & 0xFF000000) != 0) {
            throw new IllegalArgumentException("Marker color must be 24-bit RGB");
        }
        return marker;
    }
}
