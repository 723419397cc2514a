/* Stand-in for the game's client connection (Minecraft 1.21.1), which no registry serves here: bound to a player of the integrated server. */
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /** The tab list holds every player online on the server. */
    public PlayerInfo getPlayerInfo(UUID id) {
        // Builds a new PlayerInfo on each call, where the game returns the entry it keeps for that
        // player.
        return serverPlayer.server.getPlayerList().getPlayer(id) == null ? null : new PlayerInfo();
    }
}
