/*
 * Places marker icons along a horizontal bar. Candidates are sorted by desired x and split into
 * clusters wherever the gap to the previous candidate is at least 18 pixels. Each cluster is
 * centred on the rounded mean of its desired positions and clamped inside the bar with a 4-pixel
 * margin. Clusters of up to three markers spread out 9 pixels apart; larger clusters show their
 * three nearest markers overlapped 4 pixels apart.
 */
package cn.dorrefen.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Groups nearby marker positions on the bar into spread-out or stacked clusters. */
public final class MarkerLayout {
    private static final int COLLISION_DISTANCE = 18;
    private static final int EXPANDED_SPACING = 9;
    private static final int STACK_SPACING = 4;
    private static final int MAX_VISIBLE_IN_STACK = 3;

    private MarkerLayout() {
    }

    public static List<Placement> layout(
            List<Candidate> candidates,
            int barLeft,
            int barRight
    ) {
        if (candidates.isEmpty()) {
            return List.of();
        }
        List<Candidate> sorted = new ArrayList<>(candidates);
        sorted.sort(Comparator.comparingInt(Candidate::desiredX));
        List<List<Candidate>> clusters = new ArrayList<>();
        List<Candidate> current = new ArrayList<>();
        int previousX = Integer.MIN_VALUE;
        for (Candidate candidate : sorted) {
            // The gap is measured to the previous candidate, not to the cluster start: x values 0,
            // 15 and 30 form one cluster although 0 and 30 are 30 apart.
            if (!current.isEmpty() && candidate.desiredX() - previousX >= COLLISION_DISTANCE) {
                clusters.add(current);
                current = new ArrayList<>();
            }
            current.add(candidate);
            previousX = candidate.desiredX();
        }
        if (!current.isEmpty()) {
            clusters.add(current);
        }

        List<Placement> result = new ArrayList<>();
        for (List<Candidate> cluster : clusters) {
            // Example: x values 100, 110 and 115 average 108.33, which rounds to 108.
            int center = Math.round((float) cluster.stream().mapToInt(Candidate::desiredX)
                    .average().orElse(barLeft));
            if (cluster.size() <= MAX_VISIBLE_IN_STACK) {
                // Example: three markers give a width of 18, so centre 108 starts at 99 and places
                // them at 99, 108 and 117.
                int width = (cluster.size() - 1) * EXPANDED_SPACING;
                // If the bar is narrower than the width plus 8, the upper bound falls below the
                // lower one, and the left margin wins.
                int start = clamp(center - width / 2, barLeft + 4, barRight - 4 - width);
                for (int index = 0; index < cluster.size(); index++) {
                    // groupIndex follows ascending x within the cluster; expanded markers always
                    // carry a hidden count of 0.
                    result.add(new Placement(
                            cluster.get(index).marker(), start + index * EXPANDED_SPACING,
                            index, cluster.size(), 0
                    ));
                }
                continue;
            }
            // Larger clusters show only the closest markers as a stack; the last one carries the hidden count.
            cluster.sort(Comparator
                    .comparingDouble((Candidate value) -> value.marker().distanceBlocks())
                    .thenComparing(value -> value.marker().playerId()));
            // The sort above breaks distance ties by player id, so equal inputs always choose the
            // same three markers.
            int visible = MAX_VISIBLE_IN_STACK;
            int hidden = cluster.size() - visible;
            // For three visible markers the width is 2 * 4 + 17 = 25.
            int width = (visible - 1) * STACK_SPACING + 17;
            int start = clamp(center - width / 2, barLeft + 4, barRight - 4 - width);
            // Placements are added farthest-visible first. Example: a cluster of five gives hidden
            // 2, attached to index 2.
            for (int index = visible - 1; index >= 0; index--) {
                result.add(new Placement(
                        cluster.get(index).marker(), start + index * STACK_SPACING, index, visible,
                        index == visible - 1 ? hidden : 0
                ));
            }
        }
        // Within a stacked cluster, list order runs opposite to groupIndex.
        return List.copyOf(result);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public record Candidate(PlayerMarker marker, int desiredX) { }

    public record Placement(
            PlayerMarker marker,
            int centerX,
            int groupIndex,
            int visibleCount,
            int hiddenCount
    ) { }
}
