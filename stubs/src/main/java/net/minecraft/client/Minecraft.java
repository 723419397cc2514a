/*
 * Stand-in for the game's client (Minecraft 1.21.1), which no registry serves here: the local
 * player, level, game mode, connection, current screen and options, and the host calls that tick
 * the client and join or leave the integrated server.
 */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /** The GUI size of a 1920 x 1080 window at GUI scale 3. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private ClientPacketListener connection;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Sizes and initialises the new screen; null closes the current one. */
    public void setScreen(Screen screen) {
        // Unlike the game's, null never opens a title or death screen, and the old screen's
        // removed() is not called.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Joins the integrated server as this player, looking the way it does. */
    public void joinWorld(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(serverPlayer);
        level = new ClientLevel(serverPlayer.serverLevel());
        gameMode = new MultiPlayerGameMode(serverPlayer.gameMode());
        player = new LocalPlayer(level, serverPlayer.getGameProfile());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        player.setYRot(serverPlayer.getYRot());
    }

    public void tick() {
        // Only posts the Forge client tick events, START then END; the game's tick does all of its
        // client work between them.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Posts LoggingOut, then drops the connection and everything that came with it. */
    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection = null;
        level = null;
        gameMode = null;
        player = null;
        screen = null;
    }
}
