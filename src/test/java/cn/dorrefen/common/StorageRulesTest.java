/*
 * Checks for the files the mod keeps under the world's serverconfig folder, the clamping and
 * migration applied to the settings they hold, the per-player action limiter, and the dummy leases
 * that expire by time. Each test gets a fresh temporary world folder.
 */
package cn.dorrefen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings files, their validation, and the limits on how often and how long. */
class StorageRulesTest {
    @TempDir
    Path world;

    /**
     * Creates serverconfig on every call, so a test can write a file before any store has run.
     */
    private Path file(String name) throws IOException {
        Files.createDirectories(world.resolve("serverconfig"));
        return world.resolve("serverconfig").resolve(name);
    }

    @Test
    void configStoreMovesUnreadableFilesAsideAndClampsWhatItReads() throws IOException {
        ServerConfigStore store = new ServerConfigStore(world);
        // An empty file and malformed JSON are handled alike. The content is moved to a .broken
        // file unchanged, defaults are loaded, and a fresh file with maxDistance 2048 is written.
        for (String broken : List.of("", "{ not json")) {
            Files.writeString(file("companion_locator.json"), broken);
            assertEquals(2048, store.load().maxDistance());
            assertEquals(broken, Files.readString(file("companion_locator.json.broken")));
            assertTrue(Files.readString(store.path()).contains("\"maxDistance\": 2048"));
        }
        // This file declares schema 1. Its update interval of 5 becomes 2 and the version is
        // raised to 3, while validated on its own keeps 5, as the next test shows. maxDistance 5
        // clamps up to 32 and fieldOfView 400 clamps down to 180.
        Files.writeString(store.path(), "{\"schemaVersion\": 1, \"updateIntervalTicks\": 5, \"maxDistance\": 5, \"fieldOfView\": 400, \"displayMode\": \"GLOW\"}");
        LocatorConfig loaded = store.load();
        assertEquals(List.of(2, 32, 180, 3), List.of(loaded.updateIntervalTicks(), loaded.maxDistance(), loaded.fieldOfView(), loaded.schemaVersion()));
        assertEquals(DisplayMode.GLOW, loaded.displayMode());
    }

    @Test
    void validatedClampsMigratesOnlyTheOldDefaultAndFillsNulls() {
        LocatorConfig kept = new LocatorConfig().updateIntervalTicks(5).validated();
        assertEquals(5, kept.updateIntervalTicks());
        // A null mode falls back to LOCATOR and the alpha bits are stripped from the colour. 50
        // ticks clamps to 20, and 99,999 blocks clamps to 32,768.
        LocatorConfig config = new LocatorConfig().displayMode(null).glowColor(0xFF55FFFF).updateIntervalTicks(50).maxDistance(99_999).validated();
        assertEquals(DisplayMode.LOCATOR, config.displayMode());
        assertEquals(0x55FFFF, config.glowColor());
        assertEquals(20, config.updateIntervalTicks());
        assertEquals(32_768, config.maxDistance());
    }

    @Test
    void visibilityStoreSkipsBadIdsAndMovesUnreadableFilesAside() throws IOException {
        VisibilityStore store = new VisibilityStore(world);
        assertTrue(store.loadHiddenPlayers().isEmpty());
        UUID hidden = UUID.randomUUID();
        store.saveHiddenPlayers(Set.of(hidden));
        assertEquals(Set.of(hidden), store.loadHiddenPlayers());
        // A malformed id in the list is skipped and the valid id is still read. A file that is not
        // a list at all gives an empty set and is moved aside.
        Files.writeString(file("companion_locator_visibility.json"), "[\"" + hidden + "\", \"nope\"]");
        assertEquals(Set.of(hidden), store.loadHiddenPlayers());
        Files.writeString(file("companion_locator_visibility.json"), "{oops");
        assertTrue(store.loadHiddenPlayers().isEmpty());
        assertEquals("{oops", Files.readString(file("companion_locator_visibility.json.broken")));
    }

    @Test
    void rateLimiterCountsOnlyGrantedActions() {
        PlayerActionRateLimiter limiter = new PlayerActionRateLimiter();
        UUID player = UUID.randomUUID();
        // Granted at 1,000 and denied at 1,400, which is only 400 after the grant. At 1,500, 500
        // after the last grant, it is allowed again, so the denial did not restart the wait.
        assertTrue(limiter.tryAcquire(player, 1_000, 500));
        assertFalse(limiter.tryAcquire(player, 1_400, 500));
        assertTrue(limiter.tryAcquire(player, 1_500, 500));
        // A time earlier than the last grant is allowed, and another player has a limit of their
        // own.
        assertTrue(limiter.tryAcquire(player, 100, 500), "A clock that went back is allowed");
        assertTrue(limiter.tryAcquire(UUID.randomUUID(), 100, 500));
    }

    @Test
    void dummyLeasesReplaceAndExpireInclusively() {
        TestDummyRegistry<String> registry = new TestDummyRegistry<>();
        UUID owner = UUID.randomUUID();
        // The first lease returns nothing to replace, while the second returns the payload it
        // displaced. A lease made at 2,000 for 30,000 is still held at 31,999 and expires at
        // exactly 32,000.
        assertEquals(Optional.empty(), registry.replace(owner, "first", 1_000, 30_000));
        assertEquals(Optional.of("first"), registry.replace(owner, "second", 2_000, 30_000));
        assertTrue(registry.removeExpired(31_999).isEmpty());
        assertEquals("second", registry.removeExpired(32_000).get(0).payload());
        assertEquals(0, registry.size());
    }
}
