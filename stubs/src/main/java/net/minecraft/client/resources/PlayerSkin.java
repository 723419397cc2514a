/* Stand-in for the game's player skin (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
