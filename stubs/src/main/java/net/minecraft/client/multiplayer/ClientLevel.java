/* Stand-in for the game's client level (Minecraft 1.21.1), which no registry serves here: it sees the integrated server's level. */
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    @Override
    public Entity getEntity(int id) {
        return serverLevel.getEntity(id);
    }
}
