/* Stand-in for the game's frame timing (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** A frame drawn at the end of a tick. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
