/* Stand-in for the game's game modes (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.level;

/**
 * No CREATIVE here, unlike the game.
 */
public enum GameType {
    SURVIVAL,
    ADVENTURE,
    SPECTATOR;

    /** Survival and adventure show health and experience. */
    public boolean isSurvival() {
        return this == SURVIVAL || this == ADVENTURE;
    }
}
