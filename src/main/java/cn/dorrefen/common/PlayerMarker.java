/*
 * Immutable marker for one tracked player: identity, display name, bearing, distance with its
 * tiers, color and dimension badge; sameDimension checks only the badge.
 */
package cn.dorrefen.common;

import java.util.UUID;

public record PlayerMarker(
        UUID playerId,
        int entityId,
        String name,
        float worldBearing,
        float distanceBlocks,
        DistanceTier distanceTier,
        VerticalTier verticalTier,
        int color,
        DimensionBadge dimensionBadge
) {
    public boolean sameDimension() {
        return dimensionBadge == DimensionBadge.SAME;
    }
}
