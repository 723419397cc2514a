/* Stand-in for the game's head profile component (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

public record ResolvableProfile(GameProfile gameProfile) {
}
