/*
 * End-to-end checks that drive the real mod through a LocatorSession in a temporary world. They
 * cover key registration, default config and hidden players, login sync, the markers sent and
 * smoothed, HUD pixels, glow, the settings screen, self-hiding, test dummies and logout.
 * ClientLocatorState is static and shared between tests, so each test either closes its session or
 * clears that state before it ends.
 */
package cn.dorrefen.forge;

import static net.minecraft.world.level.Level.NETHER;
import static net.minecraft.world.level.Level.OVERWORLD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dorrefen.common.ClientLocatorState;
import cn.dorrefen.common.ColorPalette;
import cn.dorrefen.common.DimensionBadge;
import cn.dorrefen.common.DisplayMode;
import cn.dorrefen.common.DistanceTier;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.PlayerMarker;
import cn.dorrefen.common.VerticalTier;
import cn.dorrefen.example.LocatorExample;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job that the mod offers, played through the stand-in as the example does. */
class LocatorJobsTest {
    @TempDir
    Path world;

    /**
     * Reads the names in the order the client currently holds them, which is the order these tests
     * assert.
     */
    static List<String> markerNames() {
        return ClientLocatorState.markers().stream().map(PlayerMarker::name).toList();
    }

    /**
     * Parses the file as written on disk, so these assertions see what was actually saved, not the
     * in-memory config.
     */
    static JsonObject savedConfig(Path world) throws IOException {
        return JsonParser.parseString(Files.readString(world.resolve("serverconfig/companion_locator.json"))).getAsJsonObject();
    }

    /**
     * Image pixels carry full alpha, so palette colours are made opaque before they are compared.
     */
    static int opaque(int rgb) {
        return 0xFF000000 | rgb;
    }

    /** Asserts that the open screen shows the text centred on its diagnostic line, in its colour. */
    static void assertDiagnostic(LocatorSession session, String text) {
        // Builds a reference frame with the same dark backdrop and text colour, then compares the
        // nine pixel rows of the text line, 40 pixels above the bottom, across the full width.
        BufferedImage screen = session.drawScreen();
        int y = Minecraft.GUI_HEIGHT - 40;
        GuiGraphics expected = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        expected.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xD0101010);
        expected.drawCenteredString(session.minecraft.font, Component.literal(text), Minecraft.GUI_WIDTH / 2, y, 0xFFB8E8FF);
        BufferedImage reference = session.saved(expected);
        for (int row = y; row < y + 9; row++) {
            for (int x = 0; x < Minecraft.GUI_WIDTH; x++) {
                assertEquals(reference.getRGB(x, row), screen.getRGB(x, row), "Line \"" + text + "\" differs at " + x + "," + row);
            }
        }
    }

    @Test
    void loadRegistersTheSettingsKeyUnderTheModsCategory() {
        // loadMod caches the mod it builds, so whichever test calls it first does the actual
        // construction.
        LocatorExample.loadMod();
        assertTrue(ModList.get().isLoaded("companion_locator"));
        KeyMapping key = Arrays.stream(Minecraft.getInstance().options.keyMappings)
                .filter(mapping -> mapping.getName().equals("key.companion_locator.open_settings"))
                .findFirst().orElseThrow();
        assertEquals("category.companion_locator", key.getCategory());
    }

    @Test
    void worldStartWritesDefaultsAndReadsWhoIsHidden() throws IOException {
        // The visibility file is written before the world starts. It holds Bea's id and one bad
        // entry, which is skipped, so only Cid appears on the bar.
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/companion_locator_visibility.json"),
                "[\"" + LocatorExample.profile("Bea").getId() + "\", \"not-a-uuid\"]");
        try (LocatorSession session = new LocatorSession(world)) {
            session.join("Bea", OVERWORLD, 30, 64, 0);
            session.join("Cid", OVERWORLD, -30, 64, 0);
            session.tick(2);
            assertEquals(List.of("Cid"), markerNames());
            // A world with no config gets defaults written at start: 2048 blocks and LOCATOR mode.
            assertEquals(2048, savedConfig(world).get("maxDistance").getAsInt());
            assertEquals("LOCATOR", savedConfig(world).get("displayMode").getAsString());
        }
    }

    @Test
    void loginSyncsTheConfigAndWhetherThePlayerMayEdit() {
        try (LocatorSession session = new LocatorSession(world)) {
            // The single-player owner may edit, sees themself as visible, and is greeted with a
            // hint naming the H key.
            assertTrue(ClientLocatorState.canEdit());
            assertTrue(ClientLocatorState.selfVisible());
            assertEquals(List.of("Companion Locator is enabled. Press H to open its settings."), session.client.chatLines());
        }
        try (LocatorSession session = new LocatorSession(world, "Bea")) {
            assertFalse(ClientLocatorState.canEdit());
            // Bea starts without permission. After she is made operator, a self-visibility update
            // is enough for canEdit to turn true on the client.
            session.server.getPlayerList().op(session.client.getGameProfile());
            ForgePackets.sendSelfVisibilityUpdate(true);
            assertTrue(ClientLocatorState.canEdit());
        }
    }

    @Test
    void markersShowOthersInRangeAndOtherDimensionsAsBadges() {
        try (LocatorSession session = new LocatorSession(world)) {
            session.join("Dee", NETHER, 0, 64, 0);
            ServerPlayer bea = session.join("Bea", OVERWORLD, 30, 80, 0);
            // Far, at 3,000 blocks, lies beyond the 2048 default. The spectator, the sneaking
            // player, the invisible player and the one wearing a pumpkin all stand within range,
            // yet none of them appears on the bar.
            session.join("Far", OVERWORLD, 3000, 64, 0);
            session.join("Sid", OVERWORLD, 5, 64, 0).setGameMode(GameType.SPECTATOR);
            session.join("Sam", OVERWORLD, 5, 64, 0).setShiftKeyDown(true);
            session.join("Ivy", OVERWORLD, 5, 64, 0).setInvisible(true);
            session.join("Max", OVERWORLD, 5, 64, 0).setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
            session.tick(2);
            List<PlayerMarker> markers = ClientLocatorState.markers();
            assertEquals(List.of("Bea", "Dee"), markerNames());
            PlayerMarker beaMarker = markers.get(0);
            // Bea is at dx 30, dy 16: her bearing is worldBearing(30, 0) = -90, and her distance
            // is √(900 + 256) = 34, which is MEDIUM and above.
            assertEquals(-90.0F, beaMarker.worldBearing(), 0.01F);
            assertEquals(34.0F, beaMarker.distanceBlocks(), 0.01F);
            assertEquals(DistanceTier.MEDIUM, beaMarker.distanceTier());
            assertEquals(VerticalTier.ABOVE, beaMarker.verticalTier());
            assertEquals(ColorPalette.forPlayer(bea.getUUID()), beaMarker.color());
            // Dee, in the Nether, appears with a dimension badge.
            assertEquals(DimensionBadge.NETHER, markers.get(1).dimensionBadge());
        }
    }

    @Test
    void clientAppliesOnlyNewerMarkerBatchesInFirstSeenOrder() {
        PlayerMarker a = marker("A", 10.0F);
        PlayerMarker b = marker("B", 20.0F);
        CustomPayloadEvent.Context context = new CustomPayloadEvent.Context(null);
        // Sequence 2 is applied, and the older sequence 1 that arrives after it is ignored, so B
        // stays.
        ForgePackets.MarkerSync.handle(new ForgePackets.MarkerSync(2, List.of(a, b)), context);
        ForgePackets.MarkerSync.handle(new ForgePackets.MarkerSync(1, List.of(a)), context);
        assertEquals(List.of("A", "B"), markerNames());
        PlayerMarker turned = new PlayerMarker(a.playerId(), a.entityId(), "A", 60.0F, 5.0F,
                DistanceTier.NEAR, VerticalTier.LEVEL, 0x55FFFF, DimensionBadge.SAME);
        // Batch 3 lists B before A and adds C, yet A and B keep their first-seen order and C is
        // appended.
        ForgePackets.MarkerSync.handle(new ForgePackets.MarkerSync(3, List.of(b, turned, marker("C", 0.0F))), context);
        assertEquals(List.of("A", "B", "C"), markerNames());
        float shown = ClientLocatorState.markers().get(0).worldBearing();
        // A's bearing moves towards 60 smoothly, so right after the batch it lies between the old
        // 10 and the new 60.
        assertTrue(shown >= 10.0F && shown < 60.0F, "The bearing turns smoothly, not at once: " + shown);
        // Clears the static state by hand, since this test opens no session that would clear it.
        ClientLocatorState.clear();
    }

    static PlayerMarker marker(String name, float bearing) {
        // The entity id is the character code of the name's first letter, and the UUID follows
        // from the name.
        return new PlayerMarker(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name.charAt(0), name, bearing, 5.0F,
                DistanceTier.NEAR, VerticalTier.LEVEL, 0x55FFFF, DimensionBadge.SAME);
    }

    @Test
    void hudDrawsMarkersAtTheirBearingAndFadesThoseOutOfView() {
        try (LocatorSession session = new LocatorSession(world)) {
            // Bea is straight ahead at the bar's centre, x 320. Cid, behind at dz -30, bears -180
            // and is held at the left end, where his marker fades while the turn hint stays at
            // full colour.
            int bea = ColorPalette.forPlayer(session.join("Bea", OVERWORLD, 30, 64, 0).getUUID());
            int cid = ColorPalette.forPlayer(session.join("Cid", OVERWORLD, 0, 64, -30).getUUID());
            session.tick(2);
            BufferedImage hud = session.drawHud();
            // The bar spans 229..411 at y 331; a marker's bottom row is its colour.
            assertEquals(opaque(bea), hud.getRGB(320, 337));
            // Above it, the player's face from the skin.
            assertEquals(0xFFC8966E, hud.getRGB(317, 333));
            assertNotEquals(opaque(cid), hud.getRGB(236, 337));
            // The turn hint's tip at the left end, at full strength.
            assertEquals(opaque(cid), hud.getRGB(229, 331));
            // With the GUI hidden, nothing is drawn and the pixel stays fully transparent.
            session.minecraft.options.hideGui = true;
            assertEquals(0, session.drawHud().getRGB(320, 337));
        } finally {
            // hideGui lives in the shared client options, so it is restored even when an assertion
            // fails.
            Minecraft.getInstance().options.hideGui = false;
        }
    }

    @Test
    void glowFollowsTheSyncedModeAndColour() throws IOException {
        try (LocatorSession session = new LocatorSession(world)) {
            ServerPlayer bea = session.join("Bea", OVERWORLD, 30, 64, 0);
            ServerPlayer dee = session.join("Dee", NETHER, 0, 64, 0);
            session.tick(2);
            // The default LOCATOR mode draws no glow. After the switch to GLOW, Bea glows red
            // while Dee, in another dimension, does not.
            assertFalse(ClientLocatorState.shouldGlow(bea.getId()));
            ForgePackets.sendConfigUpdate(new LocatorConfig().displayMode(DisplayMode.GLOW).glowColor(0xFF5555));
            assertTrue(ClientLocatorState.shouldGlow(bea.getId()));
            assertFalse(ClientLocatorState.shouldGlow(dee.getId()));
            assertEquals(0xFF5555, ClientLocatorState.glowColor(bea.getId()));
        }
        // Reads the mixin config from the classpath and checks that the glow-colour mixin is its
        // first client entry.
        try (InputStreamReader reader = new InputStreamReader(
                getClass().getResourceAsStream("/companion_locator.mixins.json"), StandardCharsets.UTF_8)) {
            JsonObject mixins = JsonParser.parseReader(reader).getAsJsonObject();
            assertEquals("cn.dorrefen.forge.mixin", mixins.get("package").getAsString());
            assertEquals("EntityGlowColorMixin", mixins.getAsJsonArray("client").get(0).getAsString());
        }
    }

    @Test
    void settingsKeyOpensTheScreenWhoseControlsCycleTheDraftAndBackKeepsTheConfig() throws IOException {
        try (LocatorSession session = new LocatorSession(world)) {
            KeyMapping.click(InputConstants.KEY_H);
            session.minecraft.tick();
            assertInstanceOf(ForgeLocatorSettingsScreen.class, session.minecraft.screen);
            // The settings screen opens with 13 controls.
            assertEquals(13, session.minecraft.screen.children().size());
            // Pressing a control changes only the screen's draft, and Back closes the screen
            // without saving, so both the synced config and the file stay LOCATOR.
            session.button("Display").onPress();
            assertEquals("Display: Glow outline", session.button("Display").getMessage().getString());
            session.button("Max distance").onPress();
            assertEquals("Max distance: 256 blocks", session.button("Max distance").getMessage().getString());
            session.button("Back").onPress();
            assertNull(session.minecraft.screen);
            assertEquals(DisplayMode.LOCATOR, ClientLocatorState.config().displayMode());
            assertEquals("LOCATOR", savedConfig(world).get("displayMode").getAsString());
        }
    }

    @Test
    void applySavesTheDraftAndSyncsIt() throws IOException {
        try (LocatorSession session = new LocatorSession(world)) {
            session.minecraft.setScreen(new ForgeLocatorSettingsScreen(null));
            session.button("Display").onPress();
            // Apply saves the draft to the file, syncs it to the client and confirms in chat,
            // where the confirmation is the third line.
            session.button("Apply & sync").onPress();
            assertEquals("GLOW", savedConfig(world).get("displayMode").getAsString());
            assertEquals(DisplayMode.GLOW, ClientLocatorState.config().displayMode());
            assertEquals("Companion Locator settings saved and synced.", session.client.chatLines().get(2));
        }
    }

    @Test
    void playersHideFromOthersAndComeBack() throws IOException, InterruptedException {
        try (LocatorSession session = new LocatorSession(world)) {
            ServerPlayer bea = session.join("Bea", OVERWORLD, 30, 64, 0);
            session.minecraft.setScreen(new ForgeLocatorSettingsScreen(null));
            // Hiding oneself through the screen writes the owner's id to the visibility file. Bea
            // still appears to the owner until she hides too.
            session.button("Visible to others").onPress();
            session.button("Apply & sync").onPress();
            assertFalse(ClientLocatorState.selfVisible());
            assertTrue(Files.readString(world.resolve("serverconfig/companion_locator_visibility.json")).contains(session.client.getUUID().toString()));
            session.tick(2);
            assertEquals(List.of("Bea"), markerNames());
            ForgeLocatorServer.applySelfVisibility(bea, false);
            session.tick(2);
            assertEquals(List.of(), markerNames());
            // Bea's second change comes 550 ms after her first, and after it she appears again.
            Thread.sleep(550);
            ForgeLocatorServer.applySelfVisibility(bea, true);
            session.tick(2);
            assertEquals(List.of("Bea"), markerNames());
        }
    }

    @Test
    void testDummyIsSpawnedForItsOwnerReplacedAndRemovedAtLogout() throws InterruptedException {
        try (LocatorSession session = new LocatorSession(world)) {
            session.minecraft.setScreen(new ForgeLocatorSettingsScreen(null));
            // The dummy is named after its owner with a [Test] suffix. It is tagged, invulnerable
            // and wears the owner's head.
            session.button("Spawn test dummy").onPress();
            session.tick(2);
            PlayerMarker dummyMarker = ClientLocatorState.markers().get(0);
            assertEquals("Alex [Test]", dummyMarker.name());
            Entity dummy = session.client.serverLevel().getEntity(dummyMarker.entityId());
            assertTrue(dummy.getTags().contains("companion_locator_test_dummy") && dummy.isInvulnerable());
            ItemStack head = ((ArmorStand) dummy).getItemBySlot(EquipmentSlot.HEAD);
            assertEquals(Items.PLAYER_HEAD, head.getItem());
            assertEquals("Alex", head.get(DataComponents.PROFILE).gameProfile().getName());
            assertEquals("Alex [Test]", dummy.getCustomName().getString());
            // After a 2,050 ms wait, spawning again removes the old dummy at once and says so in
            // chat.
            Thread.sleep(2_050);
            ForgeLocatorServer.spawnTestDummy(session.client);
            assertTrue(dummy.isRemoved());
            assertEquals("Your test dummy was replaced. It expires in 5 minutes.", session.client.chatLines().get(2));
            session.tick(2);
            Entity replacement = session.client.serverLevel().getEntity(ClientLocatorState.markers().get(0).entityId());
            // A fresh armor stand carrying the dummy tag is refused by the level, so untracked
            // dummies cannot be added.
            ArmorStand orphan = new ArmorStand(session.client.serverLevel(), 0, 64, 0);
            orphan.addTag("companion_locator_test_dummy");
            assertFalse(session.client.serverLevel().addFreshEntity(orphan));
            // Logging the owner out removes the replacement dummy.
            session.server.getPlayerList().remove(session.client);
            assertTrue(replacement.isRemoved());
        }
    }

    @Test
    void glowSelfTestReportsNoTargetThenRunsAndSeesTheHook() {
        try (LocatorSession session = new LocatorSession(world)) {
            session.minecraft.setScreen(new ForgeLocatorSettingsScreen(null));
            // With no player nearby, the self test reports that it has no target.
            session.button("Glow self test").onPress();
            assertDiagnostic(session, "Glow self test: no loaded player nearby");
            ServerPlayer bea = session.join("Bea", OVERWORLD, 30, 64, 0);
            session.tick(2);
            // With Bea loaded, the test starts a preview that makes her glow in the first palette
            // colour. When the outline hook is queried, the line reports that it works.
            session.button("Glow self test").onPress();
            assertDiagnostic(session, "Glow self test: running...");
            assertTrue(ClientLocatorState.glowPreviewActive());
            // The outline renderer asks the hooked entity, as the mixin would.
            assertTrue(ClientLocatorState.shouldGlow(bea.getId()));
            assertEquals(ColorPalette.COLORS[0], ClientLocatorState.glowColor(bea.getId()));
            assertDiagnostic(session, "Glow self test: the outline hook works");
        }
    }

    @Test
    void logoutDropsAllLocatorState() {
        try (LocatorSession session = new LocatorSession(world)) {
            session.join("Bea", OVERWORLD, 30, 64, 0);
            session.tick(2);
            assertFalse(ClientLocatorState.markers().isEmpty());
        }
        assertTrue(ClientLocatorState.markers().isEmpty());
        assertFalse(ClientLocatorState.canEdit());
    }
}
