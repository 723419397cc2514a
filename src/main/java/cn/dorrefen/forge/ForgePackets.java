/*
 * Defines one Forge SimpleChannel that carries locator settings and player marker lists from
 * server to client, and carries settings changes, self-visibility changes and test-dummy requests
 * from client to server. Each message is a record with static encode, decode and handle methods,
 * and initialize registers all of them. Every decode path checks schema, ranges and counts, and
 * throws on trailing bytes, so a malformed packet fails instead of yielding partial data.
 * Client-bound handlers pass data to ClientLocatorState. Server-bound handlers forward to
 * ForgeLocatorServer only when a sending player is attached.
 */
package cn.dorrefen.forge;

import cn.dorrefen.common.ClientLocatorState;
import cn.dorrefen.common.DimensionBadge;
import cn.dorrefen.common.DisplayMode;
import cn.dorrefen.common.DistanceTier;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.MarkerWireFormat;
import cn.dorrefen.common.PlayerMarker;
import cn.dorrefen.common.StealthMode;
import cn.dorrefen.common.TargetScope;
import cn.dorrefen.common.VerticalTier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class ForgePackets {
    /**
     * Both sides accept only this exact value, so a change to any field layout below needs a new
     * number to stop mismatched peers from connecting.
     */
    private static final int PROTOCOL = 6;
    private static final SimpleChannel CHANNEL = ChannelBuilder
        .named(VersionedResourceLocation.create(DorreFenForge.MOD_ID, "main"))
        .networkProtocolVersion(PROTOCOL)
        .clientAcceptedVersions(Channel.VersionTest.exact(PROTOCOL))
        .serverAcceptedVersions(Channel.VersionTest.exact(PROTOCOL))
        .simpleChannel();
    /**
     * Advanced once per registration in initialize, so the ids follow registration order, starting
     * at 0.
     */
    private static int packetId;

    private ForgePackets() {
    }

    /**
     * The order of these calls fixes the ids: ConfigSync 0, MarkerSync 1, ConfigUpdate 2,
     * SelfVisibilityUpdate 3 and SpawnTestDummy 4. consumerMainThread runs each handle method on
     * the receiving side's main thread, so the handlers can touch game or client state directly.
     */
    public static void initialize() {
        CHANNEL.messageBuilder(ConfigSync.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ConfigSync::encode).decoder(ConfigSync::decode).consumerMainThread(ConfigSync::handle).add();
        CHANNEL.messageBuilder(MarkerSync.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(MarkerSync::encode).decoder(MarkerSync::decode).consumerMainThread(MarkerSync::handle).add();
        CHANNEL.messageBuilder(ConfigUpdate.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ConfigUpdate::encode).decoder(ConfigUpdate::decode).consumerMainThread(ConfigUpdate::handle).add();
        CHANNEL.messageBuilder(SelfVisibilityUpdate.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SelfVisibilityUpdate::encode)
            .decoder(SelfVisibilityUpdate::decode)
            .consumerMainThread(SelfVisibilityUpdate::handle)
            .add();
        CHANNEL.messageBuilder(SpawnTestDummy.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SpawnTestDummy::encode)
            .decoder(SpawnTestDummy::decode)
            .consumerMainThread(SpawnTestDummy::handle)
            .add();
    }

    /**
     * Permission and visibility are looked up from ForgeLocatorServer at send time, so the client
     * gets them in the same packet as the settings.
     */
    public static void sendConfig(ServerPlayer player, LocatorConfig config) {
        CHANNEL.send(new ConfigSync(
            config,
            ForgeLocatorServer.canEdit(player),
            ForgeLocatorServer.isVisible(player.getUUID())), PacketDistributor.PLAYER.with(player));
    }

    /**
     * The MarkerSync constructor throws for a sequence of zero or less, before anything reaches
     * the channel.
     */
    public static void sendMarkers(ServerPlayer player, long sequence, List<PlayerMarker> markers) {
        CHANNEL.send(new MarkerSync(sequence, markers), PacketDistributor.PLAYER.with(player));
    }

    /**
     * This and the two senders below go from client to server; the server handlers drop them when
     * the context carries no sending player.
     */
    public static void sendConfigUpdate(LocatorConfig config) {
        CHANNEL.send(new ConfigUpdate(config), PacketDistributor.SERVER.noArg());
    }

    public static void sendSelfVisibilityUpdate(boolean visible) {
        CHANNEL.send(new SelfVisibilityUpdate(visible), PacketDistributor.SERVER.noArg());
    }

    public static void sendSpawnTestDummy() {
        CHANNEL.send(new SpawnTestDummy(), PacketDistributor.SERVER.noArg());
    }

    private static void writeConfig(FriendlyByteBuf buffer, LocatorConfig config) {
        // Writes a validated copy rather than the caller's object. The field order below must
        // match readConfig exactly, since neither side writes field tags.
        LocatorConfig value = new LocatorConfig(config).validated();
        buffer.writeVarInt(value.schemaVersion());
        buffer.writeEnum(value.displayMode());
        buffer.writeEnum(value.targetScope());
        buffer.writeEnum(value.stealthMode());
        buffer.writeBoolean(value.overlayExperience());
        buffer.writeVarInt(value.maxDistance());
        buffer.writeVarInt(value.fieldOfView());
        buffer.writeInt(value.glowColor());
        buffer.writeVarInt(value.updateIntervalTicks());
    }

    private static LocatorConfig readConfig(FriendlyByteBuf buffer) {
        int schema = buffer.readVarInt();
        // A different schema number means the layout below cannot be trusted, so the whole packet
        // is rejected.
        if (schema != LocatorConfig.SCHEMA_VERSION) {
            throw new IllegalArgumentException("Unsupported config schema");
        }
        DisplayMode displayMode = buffer.readEnum(DisplayMode.class);
        TargetScope targetScope = buffer.readEnum(TargetScope.class);
        StealthMode stealthMode = buffer.readEnum(StealthMode.class);
        boolean overlay = buffer.readBoolean();
        int maxDistance = buffer.readVarInt();
        int fieldOfView = buffer.readVarInt();
        int glowColor = buffer.readInt();
        int updateInterval = buffer.readVarInt();
        // These bounds are checked on the raw wire values before any builder call. For example,
        // maxDistance 40000 or updateInterval 1 makes the decode throw. glowColor has no range
        // check here.
        if (maxDistance < 32 || maxDistance > 32768 || fieldOfView < 60 || fieldOfView > 180
            || updateInterval < 2 || updateInterval > 20) {
            throw new IllegalArgumentException("Config values are out of range");
        }
        return new LocatorConfig()
            .displayMode(displayMode)
            .targetScope(targetScope)
            .stealthMode(stealthMode)
            .overlayExperience(overlay)
            .maxDistance(maxDistance)
            .fieldOfView(fieldOfView)
            .glowColor(glowColor)
            .updateIntervalTicks(updateInterval)
            .validated();
    }

    private static void writeMarker(FriendlyByteBuf buffer, PlayerMarker marker) {
        // MarkerWireFormat.validated runs on the outgoing marker before any byte is written; its
        // return value is not used, and the fields of the marker itself are written.
        MarkerWireFormat.validated(marker);
        buffer.writeUUID(marker.playerId());
        buffer.writeVarInt(marker.entityId());
        // The same 64-character cap is passed to readUtf in readMarker.
        buffer.writeUtf(marker.name(), 64);
        // The float bearing is packed into a short by encodeBearing, and readMarker reverses it
        // with decodeBearing.
        buffer.writeShort(MarkerWireFormat.encodeBearing(marker.worldBearing()));
        // The dimension badge has to come before the distance, because encodeDistance and
        // decodeDistance both depend on it. readMarker therefore reads the badge first.
        buffer.writeEnum(marker.dimensionBadge());
        buffer.writeVarInt(MarkerWireFormat.encodeDistance(marker.distanceBlocks(), marker.dimensionBadge()));
        buffer.writeEnum(marker.distanceTier());
        buffer.writeEnum(marker.verticalTier());
        buffer.writeInt(marker.color());
    }

    private static PlayerMarker readMarker(FriendlyByteBuf buffer) {
        UUID playerId = buffer.readUUID();
        int entityId = buffer.readVarInt();
        String name = buffer.readUtf(64);
        // Reads run in exactly the order of writeMarker, while the PlayerMarker constructor below
        // takes its arguments in a different order, with the dimension last.
        float bearing = MarkerWireFormat.decodeBearing(buffer.readShort());
        DimensionBadge dimension = buffer.readEnum(DimensionBadge.class);
        float distanceBlocks = MarkerWireFormat.decodeDistance(buffer.readVarInt(), dimension);
        DistanceTier distance = buffer.readEnum(DistanceTier.class);
        VerticalTier vertical = buffer.readEnum(VerticalTier.class);
        // The mask keeps only the low 24 RGB bits, so 0xFF12AB34 on the wire becomes 0x12AB34.
        int color = buffer.readInt() & 0x00FFFFFF;
        return MarkerWireFormat.validated(new PlayerMarker(playerId, entityId, name, bearing,
            distanceBlocks, distance, vertical, color, dimension));
    }

    /**
     * Every decode calls this last, so a packet longer than its declared layout throws instead of
     * having its extra bytes ignored.
     */
    private static void ensureFullyRead(FriendlyByteBuf buffer) {
        if (buffer.readableBytes() != 0) {
            throw new IllegalArgumentException("Trailing packet data");
        }
    }

    /**
     * Wire layout: the config fields from writeConfig, then canEdit, then selfVisible.
     */
    public record ConfigSync(LocatorConfig config, boolean canEdit, boolean selfVisible) {
        static void encode(ConfigSync message, FriendlyByteBuf buffer) {
            writeConfig(buffer, message.config);
            buffer.writeBoolean(message.canEdit);
            buffer.writeBoolean(message.selfVisible);
        }

        static ConfigSync decode(FriendlyByteBuf buffer) {
            LocatorConfig config = readConfig(buffer);
            boolean canEdit = buffer.readBoolean();
            boolean selfVisible = buffer.readBoolean();
            ensureFullyRead(buffer);
            return new ConfigSync(config, canEdit, selfVisible);
        }

        /**
         * Stores everything on the client. No reply is sent.
         */
        static void handle(ConfigSync message, CustomPayloadEvent.Context context) {
            ClientLocatorState.updateConfig(message.config, message.canEdit, message.selfVisible);
            context.setPacketHandled(true);
        }
    }

    public record MarkerSync(long sequence, List<PlayerMarker> markers) {
        /**
         * Applies on both the sending and the decoding side. List.copyOf makes an unmodifiable
         * copy and throws NullPointerException for a null list or a null element.
         */
        public MarkerSync {
            if (sequence <= 0L) {
                throw new IllegalArgumentException("Invalid marker sequence");
            }
            markers = List.copyOf(markers);
        }

        static void encode(MarkerSync message, FriendlyByteBuf buffer) {
            buffer.writeVarLong(message.sequence);
            // The count goes ahead of the markers so that decode can bound it before reading any
            // marker.
            buffer.writeVarInt(message.markers.size());
            message.markers.forEach(marker -> writeMarker(buffer, marker));
        }

        static MarkerSync decode(FriendlyByteBuf buffer) {
            long sequence = buffer.readVarLong();
            if (sequence <= 0L) {
                throw new IllegalArgumentException("Invalid marker sequence");
            }
            int count = buffer.readVarInt();
            // The count is checked against MAX_MARKERS_PER_VIEWER before ArrayList(count)
            // allocates, so a huge or negative varint cannot size the list.
            if (count < 0 || count > LocatorConfig.MAX_MARKERS_PER_VIEWER) {
                throw new IllegalArgumentException("Invalid Companion Locator marker count: " + count);
            }
            List<PlayerMarker> markers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) markers.add(readMarker(buffer));
            ensureFullyRead(buffer);
            return new MarkerSync(sequence, markers);
        }

        /**
         * The sequence travels with the list and is handed to ClientLocatorState unchanged.
         */
        static void handle(MarkerSync message, CustomPayloadEvent.Context context) {
            ClientLocatorState.updateMarkers(message.sequence, message.markers);
            context.setPacketHandled(true);
        }
    }

    public record ConfigUpdate(LocatorConfig config) {
        static void encode(ConfigUpdate message, FriendlyByteBuf buffer) {
            writeConfig(buffer, message.config);
        }

        static ConfigUpdate decode(FriendlyByteBuf buffer) {
            LocatorConfig config = readConfig(buffer);
            ensureFullyRead(buffer);
            return new ConfigUpdate(config);
        }

        static void handle(ConfigUpdate message, CustomPayloadEvent.Context context) {
            // A null sender means no player is attached. The update is then dropped but still
            // marked handled.
            ServerPlayer sender = context.getSender();
            if (sender != null) ForgeLocatorServer.applyConfig(sender, message.config);
            context.setPacketHandled(true);
        }
    }

    public record SelfVisibilityUpdate(boolean visible) {
        static void encode(SelfVisibilityUpdate message, FriendlyByteBuf buffer) {
            buffer.writeBoolean(message.visible);
        }

        static SelfVisibilityUpdate decode(FriendlyByteBuf buffer) {
            boolean visible = buffer.readBoolean();
            ensureFullyRead(buffer);
            return new SelfVisibilityUpdate(visible);
        }

        static void handle(SelfVisibilityUpdate message, CustomPayloadEvent.Context context) {
            ServerPlayer sender = context.getSender();
            if (sender != null) ForgeLocatorServer.applySelfVisibility(sender, message.visible);
            context.setPacketHandled(true);
        }
    }

    /**
     * Carries no payload, yet decode still calls ensureFullyRead, so even one extra byte makes it
     * throw.
     */
    public record SpawnTestDummy() {
        static void encode(SpawnTestDummy message, FriendlyByteBuf buffer) {
        }

        static SpawnTestDummy decode(FriendlyByteBuf buffer) {
            ensureFullyRead(buffer);
            return new SpawnTestDummy();
        }

        static void handle(SpawnTestDummy message, CustomPayloadEvent.Context context) {
            ServerPlayer sender = context.getSender();
            if (sender != null) ForgeLocatorServer.spawnTestDummy(sender);
            context.setPacketHandled(true);
        }
    }
}
