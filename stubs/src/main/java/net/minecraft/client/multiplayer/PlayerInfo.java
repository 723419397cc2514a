/* Stand-in for the game's tab-list entry (Minecraft 1.21.1), which no registry serves here. Every player wears the default skin. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"));

    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }
}
