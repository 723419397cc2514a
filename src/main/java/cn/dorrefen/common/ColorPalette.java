/*
 * Maps players, and cycling picks, onto a fixed palette of sixteen RGB colors, each with a
 * translation key stored at the same index.
 */
package cn.dorrefen.common;

import java.util.UUID;

public final class ColorPalette {
    public static final int[] COLORS = {
            0x55FFFF, 0xFFAA00, 0xFF55FF, 0x55FF55, 0xFF5555, 0x5555FF, 0xFFFF55, 0x00AAAA,
            0xAA00AA, 0x00AA00, 0xAA0000, 0x0000AA, 0xAAAAAA, 0xFFFFFF, 0xFFAA55, 0xAA55FF
    };
    private static final String[] NAME_KEYS = {
            "color.companion_locator.aqua", "color.companion_locator.gold", "color.companion_locator.light_purple",
            "color.companion_locator.lime", "color.companion_locator.light_red", "color.companion_locator.bright_blue",
            "color.companion_locator.yellow", "color.companion_locator.dark_aqua", "color.companion_locator.dark_purple",
            "color.companion_locator.dark_green", "color.companion_locator.dark_red", "color.companion_locator.dark_blue",
            "color.companion_locator.gray", "color.companion_locator.white", "color.companion_locator.orange",
            "color.companion_locator.violet"
    };

    private ColorPalette() {
    }

    public static int forPlayer(UUID uuid) {
        // floorMod keeps the index in 0..15 even when hashCode is negative, and a given UUID
        // always maps to the same color.
        return COLORS[Math.floorMod(uuid.hashCode(), COLORS.length)];
    }

    /**
     * Wraps from the last color to the first; a color not in the palette restarts at the first
     * color.
     */
    public static int next(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return COLORS[(i + 1) % COLORS.length];
            }
        }
        return COLORS[0];
    }

    public static String nameKey(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return NAME_KEYS[i];
            }
        }
        // Every color outside the palette shares this key.
        return "color.companion_locator.custom";
    }
}
