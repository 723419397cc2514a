/*
 * Runs one scripted single-player session from start to finish and saves what it draws. loadMod
 * loads the mod once and hands back the HUD layer stack it filled. main starts a server on a world
 * folder, builds players with player and profile, logs them in, and advances server and client
 * together with tick. It then renders the HUD and the settings screen to PNG files and prints
 * every player's chat. Every helper goes through the Minecraft.getInstance() singleton, so they
 * all drive one shared client, and loadMod comes first so the key mapping and HUD layers exist
 * before they are used.
 */
package cn.dorrefen.example;

import cn.dorrefen.forge.DorreFenForge;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Plays one short session of the mod through the stand-in, doing Forge's and the game's part:
 * loads the mod on a physical client, starts a world in the folder given, logs in the owner and
 * three others, ticks, draws the HUD and the settings screen, and stops.
 */
public final class LocatorExample {
    /**
     * Null until the first loadMod call fills it; every later call returns this same instance, so
     * the example and each test share one loaded mod.
     */
    private static ForgeLayeredDraw hud;

    private LocatorExample() {
    }

    public static void main(String[] args) throws IOException {
        // The first argument names the world folder, or "run" under the working directory;
        // createDirectories also succeeds when the folder already exists.
        Path world = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(world);
        ForgeLayeredDraw layers = loadMod();
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = new MinecraftServer(world);
        // Alex becomes the single-player profile before the server starts, and profile derives the
        // same id from the same name, so the owner player built below has this profile's identity.
        server.setSingleplayerProfile(profile("Alex"));
        server.startServer();

        // The owner stands at 0,64,0 facing east (yaw -90), and their client joins as them.
        ServerPlayer owner = player(server, "Alex", Level.OVERWORLD, 0, 64, 0);
        // At this yaw, Bea at dx 30, dz 0 has worldBearing -90, so she sits at the bar's centre.
        // Cid at dz -200 bears -180, which is 90 degrees left of the camera; any field of view
        // under 180 degrees is narrower than that, so markerX holds him at the bar's left end.
        owner.setYRot(-90.0F);
        // The client joins as the owner before anyone is placed, so the client follows the owner's
        // player from the first login on.
        minecraft.joinWorld(owner);
        List<ServerPlayer> players = List.of(owner,
                player(server, "Bea", Level.OVERWORLD, 30, 64, 0),
                player(server, "Cid", Level.OVERWORLD, 0, 64, -200),
                player(server, "Dee", Level.NETHER, 0, 64, 0));
        // Logs the players in one at a time, in list order, with the owner first.
        players.forEach(server.getPlayerList()::placeNewPlayer);
        // Forty rounds of a server tick and then a client tick, so packets sent during those ticks
        // reach the client before anything is drawn.
        tick(server, 40);

        GuiGraphics hudFrame = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        // DeltaTracker.ONE draws every layer, the mod's included, at a full partial tick.
        layers.render(hudFrame, DeltaTracker.ONE);
        hudFrame.save(world.resolve("hud.png"));
        // A key click only takes effect on the next client tick, which opens the settings screen;
        // that screen is then drawn with the mouse at 0,0.
        KeyMapping.click(InputConstants.KEY_H);
        minecraft.tick();
        GuiGraphics settings = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        minecraft.screen.render(settings, 0, 0, 1.0F);
        settings.save(world.resolve("settings.png"));

        // The server stops before the client disconnects. The chat lines are read afterwards from
        // the player objects, which still hold them.
        server.stopServer();
        minecraft.disconnect();
        for (ServerPlayer player : players) {
            player.chatLines().forEach(line -> System.out.println("[chat to " + player.getGameProfile().getName() + "] " + line));
        }
    }

    /**
     * Forge's part, once a game: constructs the mod on a physical client and posts the client
     * setup events on its bus. Returns the HUD layers that the mod added to.
     */
    public static synchronized ForgeLayeredDraw loadMod() {
        // The null check runs inside the synchronized method, so two callers cannot construct the
        // mod twice.
        if (hud == null) {
            // The dist is set before construction, so anything the mod checks while it is being
            // built sees a client.
            FMLEnvironment.dist = Dist.CLIENT;
            IEventBus modBus = FMLJavaModLoadingContext.construct(DorreFenForge.class);
            // The layer stack exists before the overlay event is posted, so the layers the mod
            // adds land in the instance this method returns.
            hud = new ForgeLayeredDraw();
            // The key-mapping event carries the client's own options, which is where
            // LocatorJobsTest later looks for the settings key.
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            modBus.post(new AddGuiOverlayLayersEvent(hud));
        }
        return hud;
    }

    /** An offline-mode profile: the id follows from the name. */
    public static GameProfile profile(String name) {
        // nameUUIDFromBytes gives a name-based id, so the same name always maps to the same UUID.
        // For example, a test can write Bea's id into the visibility file before Bea ever joins.
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player at a position in a level, not yet logged in. */
    public static ServerPlayer player(MinecraftServer server, String name, ResourceKey<Level> dimension, double x, double y, double z) {
        // The dimension key picks the server level the player belongs to; the position is set
        // after construction and holds until placeNewPlayer logs the player in.
        ServerPlayer player = new ServerPlayer(server, server.getLevel(dimension), profile(name));
        player.setPos(x, y, z);
        return player;
    }

    /** Server ticks with a client tick after each, as the integrated server and client run. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Each server tick comes before its client tick, so whatever that server tick sends is
            // handled in the same round.
            server.tickServer();
            Minecraft.getInstance().tick();
        }
    }
}
