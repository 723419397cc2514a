/* Stand-in for Forge 52.1's packet direction, which no registry serves here. */
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
