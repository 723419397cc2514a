/* Stand-in for the game's client game mode (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final GameType localPlayerMode;

    public MultiPlayerGameMode(GameType localPlayerMode) {
        this.localPlayerMode = localPlayerMode;
    }

    public boolean hasExperience() {
        return localPlayerMode.isSurvival();
    }
}
