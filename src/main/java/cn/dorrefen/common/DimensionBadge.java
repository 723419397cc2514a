/*
 * SAME marks a same-dimension marker; any other value carries no distance or bearing on the wire.
 */
package cn.dorrefen.common;

public enum DimensionBadge {
    SAME,
    OVERWORLD,
    NETHER,
    END,
    OTHER
}
