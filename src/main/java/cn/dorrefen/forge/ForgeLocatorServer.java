/*
 * Runs the server side of a player locator on Forge: on each update tick it builds, for every
 * online viewer, a sorted and capped list of markers for other players and sends it only when a
 * snapshot tracker says so. Shared static state holds the active config, the set of players who
 * opted out of being shown, per-player rate limiters and a registry of temporary armor-stand test
 * dummies. Config and hidden players are loaded from the world folder at server start. Edits from
 * clients go through applyConfig and applySelfVisibility, which save first and only then swap the
 * in-memory state and resend config.
 */
package cn.dorrefen.forge;

import cn.dorrefen.common.ColorPalette;
import cn.dorrefen.common.DimensionBadge;
import cn.dorrefen.common.DisplayMode;
import cn.dorrefen.common.DistanceTier;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.LocatorMath;
import cn.dorrefen.common.MarkerSnapshotTracker;
import cn.dorrefen.common.PlayerActionRateLimiter;
import cn.dorrefen.common.PlayerMarker;
import cn.dorrefen.common.ServerConfigStore;
import cn.dorrefen.common.StealthMode;
import cn.dorrefen.common.TargetScope;
import cn.dorrefen.common.TestDummyRegistry;
import cn.dorrefen.common.VerticalTier;
import cn.dorrefen.common.VisibilityStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ForgeLocatorServer {
    /**
     * Replaced as a whole, never mutated, so a collectMarkers pass reads one consistent config;
     * stays at defaults until onServerStarting loads the saved one.
     */
    private static LocatorConfig config = new LocatorConfig();
    /**
     * Both stores stay null until onServerStarting runs; the save paths check for null and then
     * keep the change in memory only.
     */
    private static ServerConfigStore store;
    private static VisibilityStore visibilityStore;
    /**
     * Copy-on-write: applySelfVisibility builds a new set and assigns it only after a successful
     * save.
     */
    private static Set<UUID> hiddenPlayers = new HashSet<>();
    private static final TestDummyRegistry<DummyHandle> TEST_DUMMIES = new TestDummyRegistry<>();
    private static final PlayerActionRateLimiter TEST_DUMMY_RATE_LIMITER = new PlayerActionRateLimiter();
    private static final PlayerActionRateLimiter CONFIG_RATE_LIMITER = new PlayerActionRateLimiter();
    private static final PlayerActionRateLimiter VISIBILITY_RATE_LIMITER = new PlayerActionRateLimiter();
    private static final MarkerSnapshotTracker MARKER_SNAPSHOTS = new MarkerSnapshotTracker();
    /**
     * Holds a dummy's UUID only while addFreshEntity runs, so onEntityJoin accepts the dummy
     * before it is in TEST_DUMMIES.
     */
    private static final Set<UUID> PENDING_DUMMY_SPAWNS = new HashSet<>();
    /**
     * Five minutes, measured on the monotonic nanoTime clock in milliseconds, so wall-clock
     * changes do not shorten or extend a lease.
     */
    private static final long TEST_DUMMY_LIFETIME_MILLIS = 5L * 60L * 1000L;
    private static final long TEST_DUMMY_COOLDOWN_MILLIS = 2_000L;
    private static final long SETTINGS_COOLDOWN_MILLIS = 500L;
    /**
     * Passed to the snapshot tracker with each evaluation; 20 ticks is one second at the normal
     * tick rate.
     */
    private static final int SNAPSHOT_HEARTBEAT_TICKS = 20;
    private static final String TEST_DUMMY_TAG = "companion_locator_test_dummy";

    private ForgeLocatorServer() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();
        // Per-player tracker and limiter state is reset so nothing from an earlier server run in
        // the same JVM carries over.
        MARKER_SNAPSHOTS.clear();
        CONFIG_RATE_LIMITER.clear();
        VISIBILITY_RATE_LIMITER.clear();
        store = new ServerConfigStore(server.getWorldPath(LevelResource.ROOT));
        visibilityStore = new VisibilityStore(server.getWorldPath(LevelResource.ROOT));
        config = store.load();
        hiddenPlayers = visibilityStore.loadHiddenPlayers();
        DorreFenForge.LOGGER.info("Loaded Companion Locator config from {}", store.path());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Discards live dummies and drops all per-player state while the levels still exist to
        // look the entities up.
        clearTestDummies();
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // The tag is stored with the entity, so a dummy that comes back with its chunk after a
        // restart, or a copy, is neither pending nor registered and is refused here.
        if (!event.getLevel().isClientSide()
                && event.getEntity().getTags().contains(TEST_DUMMY_TAG)) {
            boolean tracked = PENDING_DUMMY_SPAWNS.contains(event.getEntity().getUUID())
                    || TEST_DUMMIES.containsPayload(handle -> handle.entityUuid().equals(event.getEntity().getUUID()));
            if (!tracked) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Sends the current config so the client renders with server settings from the start.
            ForgePackets.sendConfig(player, config);
            player.sendSystemMessage(Component.translatable("message.companion_locator.enabled"));
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Discards the player's dummy and forgets their cooldowns and marker snapshot, so a
            // player who logs back in starts with a clean sequence and no waiting period.
            removeTestDummy(player.getUUID());
            TEST_DUMMY_RATE_LIMITER.remove(player.getUUID());
            CONFIG_RATE_LIMITER.remove(player.getUUID());
            VISIBILITY_RATE_LIMITER.remove(player.getUUID());
            MARKER_SNAPSHOTS.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        // Expiry runs on every tick, independent of the marker update interval.
        expireTestDummies(server, System.nanoTime() / 1_000_000L);
        // Markers update only on ticks divisible by the interval; with an interval of 5, ticks 0,
        // 5 and 10 send and the four ticks between are skipped.
        if (server.getTickCount() % config.updateIntervalTicks() != 0) {
            return;
        }

        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        for (ServerPlayer viewer : players) {
            // In OFF mode an empty list still goes through the tracker, so clients can be sent an
            // empty marker set instead of keeping stale markers.
            List<PlayerMarker> markers = config.displayMode() == DisplayMode.OFF
                    ? List.of()
                    : collectMarkers(viewer, players);
            MarkerSnapshotTracker.Decision decision = MARKER_SNAPSHOTS.evaluate(
                    viewer.getUUID(), markers, server.getTickCount(), SNAPSHOT_HEARTBEAT_TICKS);
            if (decision.shouldSend()) {
                ForgePackets.sendMarkers(viewer, decision.sequence(), markers);
            }
        }
    }

    public static void spawnTestDummy(ServerPlayer player) {
        // Unlike applyConfig, permission is checked before the cooldown, so a player without
        // permission never starts a cooldown here.
        if (!canEdit(player)) {
            player.sendSystemMessage(Component.translatable("message.companion_locator.test_dummy_no_permission"));
            return;
        }
        long now = System.nanoTime() / 1_000_000L;
        if (!TEST_DUMMY_RATE_LIMITER.tryAcquire(player.getUUID(), now, TEST_DUMMY_COOLDOWN_MILLIS)) {
            player.sendSystemMessage(Component.translatable("message.companion_locator.test_dummy_cooldown"));
            return;
        }
        ServerLevel level = player.serverLevel();
        ArmorStand dummy = new ArmorStand(level, player.getX(), player.getY(), player.getZ());
        dummy.setCustomName(Component.translatable("entity.companion_locator.test_dummy", player.getDisplayName()));
        dummy.setCustomNameVisible(true);
        dummy.setInvulnerable(true);
        dummy.setNoGravity(true);
        dummy.setShowArms(true);
        dummy.setNoBasePlate(true);
        dummy.addTag(TEST_DUMMY_TAG);
        ItemStack playerHead = new ItemStack(Items.PLAYER_HEAD);
        playerHead.set(DataComponents.PROFILE, new ResolvableProfile(player.getGameProfile()));
        dummy.setItemSlot(EquipmentSlot.HEAD, playerHead);
        // addFreshEntity fires EntityJoinLevelEvent synchronously; without this entry onEntityJoin
        // would cancel the new dummy because it is not yet in the registry.
        PENDING_DUMMY_SPAWNS.add(dummy.getUUID());
        boolean added;
        try {
            added = level.addFreshEntity(dummy);
        } finally {
            // Removed in finally so a failed or throwing spawn leaves no stale pending entry.
            PENDING_DUMMY_SPAWNS.remove(dummy.getUUID());
        }
        if (!added) {
            player.sendSystemMessage(Component.translatable("message.companion_locator.test_dummy_failed"));
            return;
        }
        DummyHandle handle = new DummyHandle(level, dummy.getUUID());
        // Each owner has at most one dummy; replace returns the previous lease's payload, whose
        // entity is then discarded and reported as replaced.
        Optional<DummyHandle> replaced = TEST_DUMMIES.replace(player.getUUID(), handle, now, TEST_DUMMY_LIFETIME_MILLIS);
        replaced.ifPresent(ForgeLocatorServer::discardDummy);
        player.sendSystemMessage(Component.translatable(replaced.isPresent()
                ? "message.companion_locator.test_dummy_replaced"
                : "message.companion_locator.test_dummy_spawned"));
    }

    public static void applyConfig(ServerPlayer player, LocatorConfig requested) {
        // The cooldown is taken before the permission check, so denied requests also start a
        // cooldown; requests inside the window are dropped with no reply.
        if (!CONFIG_RATE_LIMITER.tryAcquire(player.getUUID(), System.nanoTime() / 1_000_000L, SETTINGS_COOLDOWN_MILLIS)) {
            return;
        }
        if (!canEdit(player)) {
            // Resending the current config lets the client undo edits it made locally.
            ForgePackets.sendConfig(player, config);
            player.sendSystemMessage(Component.translatable("message.companion_locator.no_permission"));
            return;
        }
        // Validated copy of the request, so the client's object is never stored or mutated here.
        LocatorConfig next = new LocatorConfig(requested).validated();
        try {
            if (store != null) {
                store.save(next);
            }
        } catch (IllegalStateException exception) {
            DorreFenForge.LOGGER.error("Unable to save Companion Locator config", exception);
            player.sendSystemMessage(Component.translatable("message.companion_locator.save_failed"));
            ForgePackets.sendConfig(player, config);
            return;
        }
        // Only after the save succeeded is the live config swapped and pushed to every online
        // player.
        config = next;
        for (ServerPlayer online : player.server.getPlayerList().getPlayers()) {
            ForgePackets.sendConfig(online, config);
        }
        player.sendSystemMessage(Component.translatable("message.companion_locator.settings_saved"));
    }

    public static boolean canEdit(ServerPlayer player) {
        // Permission level 2 or the owner of a singleplayer world may edit.
        return player.hasPermissions(2) || player.server.isSingleplayerOwner(player.getGameProfile());
    }

    public static boolean isVisible(UUID playerId) {
        return !hiddenPlayers.contains(playerId);
    }

    public static void applySelfVisibility(ServerPlayer player, boolean visible) {
        if (!VISIBILITY_RATE_LIMITER.tryAcquire(player.getUUID(), System.nanoTime() / 1_000_000L, SETTINGS_COOLDOWN_MILLIS)) {
            return;
        }
        // An unchanged request still resends config and the confirming message, so a client that
        // drifted out of sync is corrected without saving.
        if (visible == isVisible(player.getUUID())) {
            ForgePackets.sendConfig(player, config);
            player.sendSystemMessage(Component.translatable(visible
                    ? "message.companion_locator.visibility_on"
                    : "message.companion_locator.visibility_off"));
            return;
        }
        Set<UUID> next = new HashSet<>(hiddenPlayers);
        if (visible) {
            next.remove(player.getUUID());
        } else {
            next.add(player.getUUID());
        }
        try {
            if (visibilityStore != null) {
                visibilityStore.saveHiddenPlayers(next);
            }
        } catch (IllegalStateException exception) {
            DorreFenForge.LOGGER.error("Unable to save player visibility preference", exception);
            player.sendSystemMessage(Component.translatable("message.companion_locator.save_failed"));
            ForgePackets.sendConfig(player, config);
            return;
        }
        hiddenPlayers = next;
        ForgePackets.sendConfig(player, config);
        player.sendSystemMessage(Component.translatable(visible
                ? "message.companion_locator.visibility_on"
                : "message.companion_locator.visibility_off"));
    }

    /**
     * Builds one viewer's markers: filters targets, computes distance and bearing, adds the
     * viewer's own test dummy, sorts by distance and caps the count.
     */
    private static List<PlayerMarker> collectMarkers(ServerPlayer viewer, List<ServerPlayer> players) {
        List<PlayerMarker> result = new ArrayList<>();
        for (ServerPlayer target : players) {
            // A target is dropped if it is the viewer, a spectator, opted out, outside the team
            // scope or hidden by stealth rules.
            if (target == viewer || target.isSpectator() || !isVisible(target.getUUID())
                    || !isInScope(viewer, target) || isHidden(target)) {
                continue;
            }
            DimensionBadge dimension = dimensionBadge(viewer, target);
            // Targets in another dimension skip the distance limit and get bearing 0 and infinite
            // distance, so they sort after all same-dimension markers and are the first cut by the
            // cap.
            if (dimension != DimensionBadge.SAME) {
                result.add(new PlayerMarker(target.getUUID(), target.getId(), target.getGameProfile().getName(),
                        0.0F, Float.POSITIVE_INFINITY, DistanceTier.CROSS, VerticalTier.LEVEL,
                        colorFor(target), dimension));
                continue;
            }
            double dx = target.getX() - viewer.getX();
            double dy = target.getY() - viewer.getY();
            double dz = target.getZ() - viewer.getZ();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > config.maxDistance()) {
                continue;
            }
            result.add(new PlayerMarker(
                    target.getUUID(),
                    target.getId(),
                    target.getGameProfile().getName(),
                    LocatorMath.worldBearing(dx, dz),
                    (float) distance,
                    DistanceTier.fromDistance(distance),
                    VerticalTier.fromDelta(dy),
                    colorFor(target),
                    DimensionBadge.SAME));
        }
        addTestDummyMarker(viewer, result);
        result.sort(Comparator.comparingDouble(PlayerMarker::distanceBlocks));
        // Keep only the nearest 64 markers per viewer.
        if (result.size() > LocatorConfig.MAX_MARKERS_PER_VIEWER) {
            // Copied out of subList so the returned list does not stay backed by the larger one.
            return new ArrayList<>(result.subList(0, LocatorConfig.MAX_MARKERS_PER_VIEWER));
        }
        return result;
    }

    private static void addTestDummyMarker(ServerPlayer viewer, List<PlayerMarker> result) {
        // Looked up by the viewer's own UUID, so each player only ever sees their own dummy.
        TEST_DUMMIES.get(viewer.getUUID()).ifPresent(lease -> {
            DummyHandle handle = lease.payload();
            Entity entity = handle.level().getEntity(handle.entityUuid());
            // The entity may have been killed, unloaded or left in another level; the level
            // objects are compared by identity.
            if (entity == null || entity.isRemoved() || entity.level() != viewer.level()) {
                return;
            }
            double dx = entity.getX() - viewer.getX();
            double dy = entity.getY() - viewer.getY();
            double dz = entity.getZ() - viewer.getZ();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > config.maxDistance()) {
                return;
            }
            // Carries the viewer's UUID and name with a " [Test]" suffix, and a palette colour
            // rather than a team colour, so it looks like a real player marker.
            result.add(new PlayerMarker(viewer.getUUID(), entity.getId(),
                    viewer.getGameProfile().getName() + " [Test]", LocatorMath.worldBearing(dx, dz), (float) distance,
                    DistanceTier.fromDistance(distance), VerticalTier.fromDelta(dy),
                    ColorPalette.forPlayer(viewer.getUUID()), DimensionBadge.SAME));
        });
    }

    private static void expireTestDummies(MinecraftServer server, long nowMillis) {
        // removeExpired hands back the leases it dropped; each entity is discarded and the owner
        // is told only if still online.
        for (TestDummyRegistry.Lease<DummyHandle> lease : TEST_DUMMIES.removeExpired(nowMillis)) {
            discardDummy(lease.payload());
            ServerPlayer owner = server.getPlayerList().getPlayer(lease.ownerId());
            if (owner != null) {
                owner.sendSystemMessage(Component.translatable("message.companion_locator.test_dummy_expired"));
            }
        }
    }

    private static void removeTestDummy(UUID ownerId) {
        TEST_DUMMIES.remove(ownerId).ifPresent(ForgeLocatorServer::discardDummy);
    }

    private static void clearTestDummies() {
        // Also resets every limiter and tracker, so it serves as the full teardown on server stop.
        for (TestDummyRegistry.Lease<DummyHandle> lease : TEST_DUMMIES.clear()) {
            discardDummy(lease.payload());
        }
        TEST_DUMMY_RATE_LIMITER.clear();
        CONFIG_RATE_LIMITER.clear();
        VISIBILITY_RATE_LIMITER.clear();
        MARKER_SNAPSHOTS.clear();
        PENDING_DUMMY_SPAWNS.clear();
    }

    private static void discardDummy(DummyHandle handle) {
        // The handle stores only the UUID, so the entity is resolved at use time; an unloaded or
        // removed one is skipped.
        Entity entity = handle.level().getEntity(handle.entityUuid());
        if (entity != null) {
            entity.discard();
        }
    }

    private static boolean isInScope(ServerPlayer viewer, ServerPlayer target) {
        if (config.targetScope() == TargetScope.ALL_PLAYERS) {
            return true;
        }
        // Any scope other than ALL_PLAYERS needs both players on the same team object; a viewer
        // with no team sees nobody.
        return viewer.getTeam() != null && viewer.getTeam() == target.getTeam();
    }

    private static boolean isHidden(ServerPlayer target) {
        // COOPERATIVE never hides anyone; other modes hide crouching or invisible players and
        // those wearing a carved pumpkin or any mob or player head.
        if (config.stealthMode() == StealthMode.COOPERATIVE) {
            return false;
        }
        if (target.isCrouching() || target.isInvisible()) {
            return true;
        }
        Item head = target.getItemBySlot(EquipmentSlot.HEAD).getItem();
        return head == Items.CARVED_PUMPKIN
                || head == Items.SKELETON_SKULL
                || head == Items.WITHER_SKELETON_SKULL
                || head == Items.ZOMBIE_HEAD
                || head == Items.PLAYER_HEAD
                || head == Items.CREEPER_HEAD
                || head == Items.DRAGON_HEAD
                || head == Items.PIGLIN_HEAD;
    }

    private static int colorFor(ServerPlayer player) {
        // A team colour is used only when the team's formatting has a colour value; otherwise the
        // colour comes from the palette by UUID, which also covers players with no team.
        if (player.getTeam() != null && player.getTeam().getColor().getColor() != null) {
            return player.getTeam().getColor().getColor();
        }
        return ColorPalette.forPlayer(player.getUUID());
    }

    private static DimensionBadge dimensionBadge(ServerPlayer viewer, ServerPlayer target) {
        // Compares dimension keys; when they differ the badge names the target's dimension, and
        // any dimension not named here becomes OTHER.
        if (target.level().dimension() == viewer.level().dimension()) {
            return DimensionBadge.SAME;
        }
        if (target.level().dimension() == Level.OVERWORLD) {
            return DimensionBadge.OVERWORLD;
        }
        if (target.level().dimension() == Level.NETHER) {
            return DimensionBadge.NETHER;
        }
        if (target.level().dimension() == Level.END) {
            return DimensionBadge.END;
        }
        return DimensionBadge.OTHER;
    }

    /**
     * Pairs the level a dummy was spawned in with its UUID.
     */
    private record DummyHandle(ServerLevel level, UUID entityUuid) {
    }
}
