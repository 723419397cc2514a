/* Stand-in for the game's item (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.item;

public class Item {
}
