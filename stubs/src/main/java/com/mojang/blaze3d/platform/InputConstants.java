/* Stand-in for the game's input constants (Minecraft 1.21.1), which no registry serves here. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_H = 72;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
