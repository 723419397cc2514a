/* Stand-in for the game's player (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public int experienceLevel;
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /**
     * Bare name in this stub; the game's player adds team formatting and hover text.
     */
    public Component getDisplayName() {
        return Component.literal(gameProfile.getName());
    }
}
