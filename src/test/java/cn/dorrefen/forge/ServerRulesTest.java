/*
 * Runs the mod end to end in LocatorSession worlds and checks what reaches the client. The tests
 * cover markers under team scope, cooperative stealth and display mode, the cap of 64 markers, who
 * may change the shared settings and how a failed save is reported, the experience level on the
 * HUD, and the settings screen's controls. Sessions opened one after another in the same test
 * share the @TempDir folder, so a later one loads the config an earlier one saved. Marker names
 * and the saved JSON are read with LocatorJobsTest's helpers.
 */
package cn.dorrefen.forge;

import static cn.dorrefen.forge.LocatorJobsTest.markerNames;
import static cn.dorrefen.forge.LocatorJobsTest.savedConfig;
import static net.minecraft.world.level.Level.OVERWORLD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dorrefen.common.ClientLocatorState;
import cn.dorrefen.common.DisplayMode;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.StealthMode;
import cn.dorrefen.common.TargetScope;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's and the client's rules that the jobs rest on, through the mod as it runs. */
class ServerRulesTest {
    @TempDir
    Path world;

    @Test
    void teamScopeCooperativeStealthAndDisplayOff() {
        try (LocatorSession session = new LocatorSession(world)) {
            PlayerTeam red = new PlayerTeam("red", ChatFormatting.RED);
            session.client.setTeam(red);
            // Bea is a teammate 30 blocks east.
            session.join("Bea", OVERWORLD, 30, 64, 0).setTeam(red);
            ServerPlayer sam = session.join("Sam", OVERWORLD, 40, 64, 0);
            sam.setTeam(red);
            // Sam is a teammate who sneaks; under COOPERATIVE stealth he is still expected in the
            // list.
            sam.setShiftKeyDown(true);
            // Cid on another team and Eve on none stand nearer than Bea, but SAME_TEAM scope must
            // leave them out.
            session.join("Cid", OVERWORLD, 20, 64, 0).setTeam(new PlayerTeam("blue", ChatFormatting.BLUE));
            session.join("Eve", OVERWORLD, 10, 64, 0);
            // Sets the world's config directly on the server for the owning client.
            ForgeLocatorServer.applyConfig(session.client, new LocatorConfig()
                    .targetScope(TargetScope.SAME_TEAM).stealthMode(StealthMode.COOPERATIVE));
            session.tick(2);
            // Bea at 30 comes before Sam at 40, so markers arrive nearest first.
            assertEquals(List.of("Bea", "Sam"), markerNames());
            // The first marker, Bea, takes red's colour 0xFF5555 from her team.
            assertEquals(0xFF5555, ClientLocatorState.markers().get(0).color());
            // With no team of its own, the client has no teammates under SAME_TEAM, and the list
            // empties.
            session.client.setTeam(null);
            session.tick(2);
            assertEquals(List.of(), markerNames());
        }
        try (LocatorSession session = new LocatorSession(world)) {
            // The same world folder is reopened, so the team scope saved above still applies, and
            // teamless Bea is not shown.
            session.join("Bea", OVERWORLD, 30, 64, 0);
            session.tick(2);
            assertEquals(List.of(), markerNames(), "The config saved above is loaded again");
            // A fresh config with display OFF replaces the team scope, yet still no markers
            // arrive.
            ForgeLocatorServer.applyConfig(session.client, new LocatorConfig().displayMode(DisplayMode.OFF));
            session.tick(2);
            assertEquals(List.of(), markerNames());
        }
    }

    @Test
    void onlyTheNearest64AreSent() {
        try (LocatorSession session = new LocatorSession(world)) {
            // P1 to P66 stand 1 to 66 blocks east.
            for (int index = 1; index <= 66; index++) {
                session.join("P" + index, OVERWORLD, index, 64, 0);
            }
            session.tick(2);
            assertEquals(64, markerNames().size());
            // Ordered by distance, the 64th and last marker is P64; P65 and P66 are cut.
            assertEquals("P64", markerNames().get(63));
        }
    }

    @Test
    void nonEditorsAreRefusedRepeatsAreDroppedAndFailedSavesResync() throws IOException {
        // Bea joins a world Alex owns, so her update is refused with a chat line, and the saved
        // displayMode stays LOCATOR.
        try (LocatorSession session = new LocatorSession(world, "Bea")) {
            ForgePackets.sendConfigUpdate(new LocatorConfig().displayMode(DisplayMode.GLOW));
            assertEquals("You do not have permission to change the Companion Locator settings.", session.client.chatLines().get(1));
            assertEquals("LOCATOR", savedConfig(world).get("displayMode").getAsString());
        }
        try (LocatorSession session = new LocatorSession(world)) {
            ForgePackets.sendConfigUpdate(new LocatorConfig().maxDistance(512));
            // Sent straight after the first, this update is dropped: 512 stays saved and the chat
            // holds two lines.
            ForgePackets.sendConfigUpdate(new LocatorConfig().maxDistance(1024));
            assertEquals(512, savedConfig(world).get("maxDistance").getAsInt());
            assertEquals(2, session.client.chatLines().size());
        }
        // The session below writes a fresh config when it opens, since the delete inside it would
        // fail on a missing file.
        Files.delete(world.resolve("serverconfig/companion_locator.json"));
        try (LocatorSession session = new LocatorSession(world)) {
            Path config = world.resolve("serverconfig/companion_locator.json");
            Files.delete(config);
            // A non-empty directory now sits at the config path, so writing the file there fails.
            Files.createDirectories(config.resolve("blocked"));
            ForgePackets.sendConfigUpdate(new LocatorConfig().displayMode(DisplayMode.GLOW));
            // The failure is reported in chat, and the client's config comes back as the unchanged
            // LOCATOR mode, not the GLOW it asked for.
            assertEquals("The Companion Locator settings could not be saved.", session.client.chatLines().get(1));
            assertEquals(DisplayMode.LOCATOR, ClientLocatorState.config().displayMode());
        }
    }

    @Test
    void experienceLevelShowsOnTheOverlaidBarButNotWhileRiding() {
        try (LocatorSession session = new LocatorSession(world)) {
            // Level 7 should put green digits in the band findGreen scans.
            session.minecraft.player.experienceLevel = 7;
            BufferedImage withLevel = session.drawHud();
            assertEquals(0xFF80FF20, findGreen(withLevel));
            session.minecraft.player.startRiding(session.join("Bea", OVERWORLD, 0, 64, 0));
            // Riding Bea, that band has no such green.
            assertEquals(0, findGreen(session.drawHud()));
        }
    }

    /** Any pixel of the level number's green, in the row band where it is drawn. */
    private static int findGreen(BufferedImage hud) {
        // Scans x 300 to 339 and y 320 to 334 of the 640 x 360 HUD; only an exact 0xFF80FF20 pixel
        // counts, so blended or shadowed edges do not.
        for (int y = 320; y < 335; y++) {
            for (int x = 300; x < 340; x++) {
                if (hud.getRGB(x, y) == 0xFF80FF20) {
                    return 0xFF80FF20;
                }
            }
        }
        return 0;
    }

    @Test
    void settingsScreenDisablesControlsForNonEditorsAndScrollsWhenShort() {
        try (LocatorSession session = new LocatorSession(world, "Bea")) {
            // Bea is not the owner: the shared Display control is off, her own visibility stays
            // editable, and the save button names a personal setting.
            session.minecraft.setScreen(new ForgeLocatorSettingsScreen(null));
            assertFalse(session.button("Display").active);
            assertTrue(session.button("Visible to others").active);
            assertEquals("Save personal setting", session.button("Save").getMessage().getString());
        }
        try (LocatorSession session = new LocatorSession(world)) {
            ForgeLocatorSettingsScreen screen = new ForgeLocatorSettingsScreen(null);
            session.minecraft.setScreen(screen);
            // Reinitialising at 320 x 200, shorter than the 360 that setScreen used, is what the
            // test relies on to make the list scroll.
            screen.init(session.minecraft, 320, 200);
            List<String> top = labels(screen.children());
            // A scroll of -1 at x 10, y 100 is handled and moves the Display button out of the
            // visible children.
            assertTrue(screen.mouseScrolled(10, 100, 0, -1));
            List<String> scrolled = labels(screen.children());
            assertNotEquals(top, scrolled);
            assertTrue(top.contains("Display: Locator bar") && !scrolled.contains("Display: Locator bar"));
            // Scrolling back by one restores exactly the first labels, in the same order.
            screen.mouseScrolled(10, 100, 0, 1);
            assertEquals(top, labels(screen.children()));
        }
    }

    private static List<String> labels(List<Button> buttons) {
        // Labels keep the children's order, so comparing lists checks the order too.
        return buttons.stream().map(button -> button.getMessage().getString()).toList();
    }
}
