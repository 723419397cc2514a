/* Stand-in for the game's client options (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
