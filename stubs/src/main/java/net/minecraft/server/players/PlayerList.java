/* Stand-in for the game's player list (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class PlayerList {
    /** The level that operators get, as on a default server. */
    private static final int OP_PERMISSION_LEVEL = 4;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public List<ServerPlayer> getPlayers() {
        // A copy, where the game hands out its live list; the copy is what lets stopServer remove
        // players while it walks them.
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    /** Login: the player joins their level and the list, then PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        player.serverLevel().addFreshEntity(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logout: PlayerLoggedOutEvent is posted, then the player leaves the list and the level. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.discard();
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public int getPermissionLevel(GameProfile profile) {
        return ops.contains(profile.getId()) ? OP_PERMISSION_LEVEL : 0;
    }
}
