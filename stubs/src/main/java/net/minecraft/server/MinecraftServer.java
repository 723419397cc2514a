/*
 * Stand-in for the game's integrated server (Minecraft 1.21.1), which no registry serves here: a
 * world folder, the three vanilla levels, the player list and the tick counter. It posts the
 * lifecycle and tick events that Forge posts.
 */
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = Map.of(
            Level.OVERWORLD, new ServerLevel(Level.OVERWORLD),
            Level.NETHER, new ServerLevel(Level.NETHER),
            Level.END, new ServerLevel(Level.END));
    private GameProfile singleplayerProfile;
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    /** Posts ServerStartingEvent, as the server does before its first tick. */
    public void startServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** One tick: the counter moves on, between the START and END tick events. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        // The game's tick also runs the levels and players here, while this stub only moves the
        // counter.
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Posts ServerStoppingEvent, then logs every player out. */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        playerList.getPlayers().forEach(playerList::remove);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setSingleplayerProfile(GameProfile profile) {
        singleplayerProfile = profile;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getName().equals(profile.getName());
    }
}
