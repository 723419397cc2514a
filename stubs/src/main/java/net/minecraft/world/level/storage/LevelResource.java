/* Stand-in for the game's world folder paths (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
