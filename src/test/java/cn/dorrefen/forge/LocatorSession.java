/*
 * Drives one test world through the example's client and server. The constructor starts the server
 * before it builds, places and joins the local player, and tests then add players, advance ticks
 * and draw the HUD or the open screen into images. The HUD is a static field, so every session in
 * the run draws with the same one. Each drawing passes through a PNG written into the world
 * folder.
 */
package cn.dorrefen.forge;

import cn.dorrefen.example.LocatorExample;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;

/**
 * One world as the example plays it: the mod loaded once, a server started in a folder, and the
 * local client joined as the owner Alex at 0,64,0 facing east. Closing stops the server and logs
 * the client out.
 */
final class LocatorSession implements AutoCloseable {
    /**
     * Set in the static initialiser, so LocatorExample.loadMod runs on first use of this class and
     * never again for later sessions.
     */
    static final ForgeLayeredDraw HUD = LocatorExample.loadMod();
    /**
     * The one client instance; each session swaps its player, level, connection and screen rather
     * than making a new client.
     */
    final Minecraft minecraft = Minecraft.getInstance();
    final Path world;
    final MinecraftServer server;
    final ServerPlayer client;

    LocatorSession(Path world) {
        this(world, "Alex");
    }

    /** The client joins as the named player; Alex always owns the world. */
    LocatorSession(Path world, String clientName) {
        this.world = world;
        server = new MinecraftServer(world);
        // The owner's profile is always Alex, whatever clientName is, so a session joined under
        // another name plays a non-owner.
        server.setSingleplayerProfile(LocatorExample.profile("Alex"));
        server.startServer();
        // The player starts at 0, 64, 0 in the overworld; tests place the others east of it along
        // positive x.
        client = LocatorExample.player(server, clientName, Level.OVERWORLD, 0, 64, 0);
        // A yaw of -90 faces east, towards those players; it must be set before joinWorld, which
        // copies the server player's yaw to the client.
        client.setYRot(-90.0F);
        minecraft.joinWorld(client);
        server.getPlayerList().placeNewPlayer(client);
    }

    /**
     * Adds a server player at the given place and dimension; unlike the constructor, it joins no
     * client.
     */
    ServerPlayer join(String name, ResourceKey<Level> dimension, double x, double y, double z) {
        ServerPlayer player = LocatorExample.player(server, name, dimension, x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    void tick(int ticks) {
        LocatorExample.tick(server, ticks);
    }

    /**
     * Renders the HUD on a fresh 640 x 360 canvas at partial tick 1.
     */
    BufferedImage drawHud() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        HUD.render(graphics, DeltaTracker.ONE);
        return saved(graphics);
    }

    BufferedImage drawScreen() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        // Needs an open screen: with none, minecraft.screen is null and this throws.
        minecraft.screen.render(graphics, 0, 0, 1.0F);
        return saved(graphics);
    }

    /** The screen's button whose label starts with the text. */
    Button button(String label) {
        // Children are scanned in order, so the first label with the prefix wins; with no match
        // the test fails with an AssertionError.
        return minecraft.screen.children().stream()
                .filter(button -> button.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError("No button " + label));
    }

    /**
     * Every call writes a new temp PNG into the world folder and reads it back, so tests see the
     * pixels as PNG stores them; IO failures become UncheckedIOException.
     */
    BufferedImage saved(GuiGraphics graphics) {
        try {
            Path file = Files.createTempFile(world, "frame", ".png");
            graphics.save(file);
            return ImageIO.read(file.toFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Override
    public void close() {
        // The server stops first; disconnect then posts LoggingOut and clears the client's player,
        // level and screen, so the next session starts from an empty client.
        server.stopServer();
        minecraft.disconnect();
    }
}
