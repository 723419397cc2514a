/* Stand-in for the game's registry key (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
