/* Stand-in for the game's equipment slots (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    HEAD
}
