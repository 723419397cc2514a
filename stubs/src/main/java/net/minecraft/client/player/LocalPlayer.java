/* Stand-in for the game's local player (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    /** The ridden entity whose jump bar replaces the experience bar; any vehicle here. */
    public Entity jumpableVehicle() {
        return getVehicle();
    }
}
