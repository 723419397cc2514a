/*
 * Unit checks for the marker path from the server's side to the bar. They cover layout of nearby
 * markers on a 0..200 bar, bearing smoothing over nanosecond timestamps, wire quantization and
 * rejection, the tracker's resend and heartbeat decisions, the angle math, and the tier, palette
 * and mode helpers.
 */
package cn.dorrefen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The rules that markers rest on, from the server's bearing to their place on the bar. */
class MarkerRulesTest {
    /**
     * The entity id and name follow the index, and UUID(0, id) keeps the ids distinct; the
     * distance tier is derived with the real DistanceTier rule.
     */
    private static PlayerMarker marker(int id, float distance) {
        return new PlayerMarker(new UUID(0, id), id, "P" + id, 0.0F, distance,
                DistanceTier.fromDistance(distance), VerticalTier.LEVEL, 0x55FFFF, DimensionBadge.SAME);
    }

    /**
     * Distances of 10 plus the index give every candidate a distinct distance; the bar spans 0 to
     * 200.
     */
    private static List<MarkerLayout.Placement> layout(int... desiredX) {
        return MarkerLayout.layout(IntStream.range(0, desiredX.length)
                .mapToObj(index -> new MarkerLayout.Candidate(marker(index, 10.0F + index), desiredX[index]))
                .toList(), 0, 200);
    }

    @Test
    void layoutSpreadsSmallClustersStacksLargeOnesAndKeepsInsideTheBar() {
        // Markers closer together than the layout allows are pushed apart. Here 100 stays put
        // while 110 and 117 move to 109 and 118, leaving 9 between each pair.
        List<MarkerLayout.Placement> spread = layout(100, 110, 117);
        assertEquals(List.of(100, 109, 118), spread.stream().map(MarkerLayout.Placement::centerX).toList());
        // Markers 18 apart still fall into the same group, index 0.
        assertEquals(2, layout(100, 118).stream().filter(placement -> placement.groupIndex() == 0).count());
        // Five markers within 4 pixels collapse into 3 placements. The first of these carries 2
        // hidden markers and shows P2.
        List<MarkerLayout.Placement> stacked = layout(100, 101, 102, 103, 104);
        assertEquals(3, stacked.size());
        assertEquals(2, stacked.get(0).hiddenCount());
        assertEquals("P2", stacked.get(0).marker().name());
        // A marker wanted at 0 is moved in to 4 so that it stays inside the bar; two markers
        // wanted at 200 end up at 187 and 196.
        assertEquals(4, layout(0).get(0).centerX());
        assertEquals(List.of(187, 196), layout(200, 200).stream().map(MarkerLayout.Placement::centerX).toList());
    }

    @Test
    void smootherCatchesUpTheShortWayAndSnapsOnJumpsAndGaps() {
        BearingSmoother smoother = new BearingSmoother(170.0F, 0L);
        // From 170 to -170 is 20 degrees through ±180, so a midway sample has to lie beyond 170 or
        // below -170, never near 0.
        smoother.updateTarget(-170.0F, 50_000_000L);
        float midway = smoother.sample(66_000_000L);
        assertTrue(midway > 170.0F || midway < -170.0F, "Turns through 180, not through 0: " + midway);
        for (long now = 166_000_000L; now < 1_000_000_000L; now += 100_000_000L) {
            smoother.sample(now);
        }
        // 20 degrees in 50 ms is 400 deg/s, predicted for at most 0.12 s past the packet.
        assertEquals(-122.0F, smoother.sample(1_000_000_000L), 0.5F);
        // The jump from about -122 to 0 is large, so the sample snaps to 0 at once.
        smoother.updateTarget(0.0F, 1_010_000_000L);
        assertEquals(0.0F, smoother.sample(1_010_000_000L), 0.001F);
        // After a gap of about two seconds, even a 30-degree change snaps at once.
        smoother.updateTarget(30.0F, 3_000_000_000L);
        assertEquals(30.0F, smoother.sample(3_000_000_000L), 0.001F);
    }

    @Test
    void wireFormatQuantizesAndRejectsWhatCannotBeSent() {
        // Bearings are sent in hundredths of a degree, so 90.5 becomes 9050, and 180 first wraps
        // to -180 and becomes -18000.
        assertEquals(9050, MarkerWireFormat.encodeBearing(90.5F));
        assertEquals(-18000, MarkerWireFormat.encodeBearing(180.0F));
        // 30.25 survives the round trip exactly. An infinite distance with an END badge encodes as
        // 0.
        assertEquals(30.25F, MarkerWireFormat.decodeDistance(MarkerWireFormat.encodeDistance(30.25F, DimensionBadge.SAME), DimensionBadge.SAME));
        assertEquals(0, MarkerWireFormat.encodeDistance(Float.POSITIVE_INFINITY, DimensionBadge.END));
        // NaN bearings, a 40,000-block distance, and a distance of 1 decoded with a NETHER badge
        // are all rejected.
        assertThrows(IllegalArgumentException.class, () -> MarkerWireFormat.encodeBearing(Float.NaN));
        assertThrows(IllegalArgumentException.class, () -> MarkerWireFormat.encodeDistance(40_000.0F, DimensionBadge.SAME));
        assertThrows(IllegalArgumentException.class, () -> MarkerWireFormat.decodeDistance(1, DimensionBadge.NETHER));
        PlayerMarker good = marker(1, 5.0F);
        // Each bad marker differs from a valid one in one respect: a negative entity id, a newline
        // in the name, a 65-character name, a colour with alpha bits, or a cross-dimension END
        // marker with a bearing of 45.
        for (PlayerMarker bad : List.of(
                new PlayerMarker(good.playerId(), -1, "P", 0, 5, DistanceTier.NEAR, VerticalTier.LEVEL, 0, DimensionBadge.SAME),
                new PlayerMarker(good.playerId(), 1, "P\n", 0, 5, DistanceTier.NEAR, VerticalTier.LEVEL, 0, DimensionBadge.SAME),
                new PlayerMarker(good.playerId(), 1, "P".repeat(65), 0, 5, DistanceTier.NEAR, VerticalTier.LEVEL, 0, DimensionBadge.SAME),
                new PlayerMarker(good.playerId(), 1, "P", 0, 5, DistanceTier.NEAR, VerticalTier.LEVEL, 0xFF000000, DimensionBadge.SAME),
                new PlayerMarker(good.playerId(), 1, "P", 45, Float.POSITIVE_INFINITY, DistanceTier.CROSS, VerticalTier.LEVEL, 0, DimensionBadge.END))) {
            assertThrows(IllegalArgumentException.class, () -> MarkerWireFormat.validated(bad), bad.toString());
        }
    }

    @Test
    void trackerSendsChangesOnceMoreThenOnlyOnTheHeartbeat() {
        MarkerSnapshotTracker tracker = new MarkerSnapshotTracker();
        UUID viewer = UUID.randomUUID();
        List<PlayerMarker> first = List.of(marker(1, 5.0F));
        List<PlayerMarker> moved = List.of(marker(1, 9.0F));
        // The first list is sent as sequence 1 and is not resent at tick 2. The change at tick 4
        // goes out as sequence 2 and once more at tick 6 as sequence 3, then stops at tick 8. At
        // tick 26, which is 6 + 20, the heartbeat sends it again.
        assertEquals(new MarkerSnapshotTracker.Decision(true, 1), tracker.evaluate(viewer, first, 0, 20));
        assertFalse(tracker.evaluate(viewer, first, 2, 20).shouldSend());
        assertEquals(new MarkerSnapshotTracker.Decision(true, 2), tracker.evaluate(viewer, moved, 4, 20));
        assertEquals(new MarkerSnapshotTracker.Decision(true, 3), tracker.evaluate(viewer, moved, 6, 20));
        assertEquals(new MarkerSnapshotTracker.Decision(false, 3), tracker.evaluate(viewer, moved, 8, 20));
        assertTrue(tracker.evaluate(viewer, moved, 26, 20).shouldSend());
        // A move from 5.0 to 5.01 blocks leaves the fingerprint unchanged, so such a move does not
        // count as a change.
        assertEquals(MarkerSnapshotTracker.fingerprint(List.of(marker(1, 5.01F))), MarkerSnapshotTracker.fingerprint(first));
    }

    @Test
    void locatorMathWrapsBearsPlacesAndFades() {
        assertEquals(-180.0F, LocatorMath.wrapDegrees(180.0F));
        assertEquals(179.0F, LocatorMath.wrapDegrees(-181.0F));
        assertEquals(10.0F, LocatorMath.wrapDegrees(730.0F), 0.001F);
        assertEquals(0.0F, LocatorMath.worldBearing(0, 5), 0.001F);
        assertEquals(90.0F, LocatorMath.worldBearing(-5, 0), 0.001F);
        assertEquals(-90.0F, LocatorMath.worldBearing(5, 0), 0.001F);
        // Bearing equal to yaw gives the centre, 100. For bearing 170 at yaw -90, the difference
        // wraps from 260 to -100 and is clamped to -60, and -60/120 × 182 = -91, which gives 9.
        assertEquals(100, LocatorMath.markerX(-90.0F, -90.0F, 100, 182, 120));
        assertEquals(191, LocatorMath.markerX(60.0F, 0.0F, 100, 182, 120));
        assertEquals(9, LocatorMath.markerX(170.0F, -90.0F, 100, 182, 120));
        // At a view of 120, 10 degrees is well inside the view, 60 is exactly at the edge, and 150
        // lies beyond it.
        assertEquals(0.0F, LocatorMath.edgeTransition(10.0F, 0.0F, 120));
        assertEquals(1.0F, LocatorMath.edgeTransition(60.0F, 0.0F, 120));
        assertEquals(1.0F, LocatorMath.edgeTransition(150.0F, 0.0F, 120));
        float rising = LocatorMath.edgeTransition(52.0F, 0.0F, 120);
        assertTrue(rising > 0.0F && rising < 1.0F);
    }

    @Test
    void tiersPaletteAndDisplayModeCycle() {
        // Distances up to 32 count as NEAR and 32.5 as MEDIUM. For height, -8 is BELOW while 7.9
        // is still LEVEL.
        assertEquals(DistanceTier.NEAR, DistanceTier.fromDistance(32.0));
        assertEquals(DistanceTier.MEDIUM, DistanceTier.fromDistance(32.5));
        assertEquals(DistanceTier.COLOR_BLOCK, DistanceTier.fromDistance(512.0));
        assertEquals(DistanceTier.CROSS, DistanceTier.fromDistance(Double.POSITIVE_INFINITY));
        assertEquals(VerticalTier.BELOW, VerticalTier.fromDelta(-8.0));
        assertEquals(VerticalTier.LEVEL, VerticalTier.fromDelta(7.9));
        assertEquals(VerticalTier.FAR_ABOVE, VerticalTier.fromDelta(32.0));
        // next walks the 16 palette colours and wraps from the last back to the first. A colour
        // outside the palette restarts at the first and is named with the custom key.
        assertEquals(ColorPalette.COLORS[1], ColorPalette.next(ColorPalette.COLORS[0]));
        assertEquals(ColorPalette.COLORS[0], ColorPalette.next(ColorPalette.COLORS[15]));
        assertEquals(ColorPalette.COLORS[0], ColorPalette.next(0x123456));
        assertEquals("color.companion_locator.custom", ColorPalette.nameKey(0x123456));
        assertEquals(DisplayMode.LOCATOR, DisplayMode.OFF.next());
        assertTrue(DisplayMode.BOTH.showsGlow() && DisplayMode.BOTH.showsLocator());
        assertFalse(DisplayMode.GLOW.showsLocator() || DisplayMode.LOCATOR.showsGlow() || DisplayMode.OFF.showsLocator());
    }
}
