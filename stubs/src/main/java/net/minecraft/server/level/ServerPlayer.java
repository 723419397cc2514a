/*
 * Stand-in for the game's server player (Minecraft 1.21.1), which no registry serves here. Chat
 * lines are kept as the player read them, in English.
 */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final List<String> chat = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        chat.add(message.getString());
    }

    public List<String> chatLines() {
        return List.copyOf(chat);
    }

    public boolean hasPermissions(int level) {
        return server.getPlayerList().getPermissionLevel(getGameProfile()) >= level;
    }

    public GameType gameMode() {
        return gameMode;
    }

    public boolean setGameMode(GameType gameMode) {
        // Always true here, even for the mode the player already has, where the game returns
        // false.
        this.gameMode = gameMode;
        return true;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }
}
