/* Stand-in for the game's item data component type (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
