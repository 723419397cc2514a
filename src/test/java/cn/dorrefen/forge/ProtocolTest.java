/*
 * Checks the ForgePackets codecs at the byte level. One test round-trips each message through its
 * own encoder and decoder. The others build buffers by hand in the layouts the helpers reproduce,
 * changing one field at a time so that the decoder must throw for just that field. All buffers
 * come from one factory, and MARKER supplies the player id the handwritten marker bytes reuse.
 */
package cn.dorrefen.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.dorrefen.common.DimensionBadge;
import cn.dorrefen.common.DistanceTier;
import cn.dorrefen.common.LocatorConfig;
import cn.dorrefen.common.PlayerMarker;
import cn.dorrefen.common.VerticalTier;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** Each decoder takes what its encoder writes and rejects anything else. */
class ProtocolTest {
    /**
     * The id is random for each run, so tests compare decoded markers with this object, not with
     * fixed bytes.
     */
    private static final PlayerMarker MARKER = new PlayerMarker(UUID.randomUUID(), 7, "Bea", -90.0F, 30.25F,
            DistanceTier.NEAR, VerticalTier.LEVEL, 0x55FFFF, DimensionBadge.SAME);

    /**
     * Runs the writer on an unpooled heap buffer and returns it with its reader index still at 0,
     * ready for a decoder.
     */
    private static FriendlyByteBuf bytes(Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        writer.accept(buffer);
        return buffer;
    }

    /** A config as writeConfig lays it out, with the given schema, field of view and interval. */
    private static FriendlyByteBuf config(int schema, int fieldOfView, int interval) {
        // Only the three arguments vary; the tests keep the others at 3, 120 and 2 while changing
        // one, so each refusal points at that one field.
        return bytes(buffer -> {
            buffer.writeVarInt(schema);
            buffer.writeVarInt(0);
            buffer.writeVarInt(0);
            buffer.writeVarInt(0);
            buffer.writeBoolean(true);
            buffer.writeVarInt(2048);
            buffer.writeVarInt(fieldOfView);
            buffer.writeInt(0x55FFFF);
            buffer.writeVarInt(interval);
        });
    }

    /** Markers as writeMarker lays them out, each with the given name and encoded distance. */
    private static FriendlyByteBuf markers(int count, String name, int distance) {
        return bytes(buffer -> {
            // Sequence 1; the marker test shows that 0 is refused.
            buffer.writeVarLong(1);
            buffer.writeVarInt(count);
            for (int index = 0; index < count; index++) {
                writeMarker(buffer, name, distance);
            }
        });
    }

    /**
     * Writes one marker field by field: id, 7, a name of at most 64 characters, a short, badge,
     * the given distance, both tiers and colour.
     */
    private static void writeMarker(FriendlyByteBuf buffer, String name, int distance) {
        buffer.writeUUID(MARKER.playerId());
        buffer.writeVarInt(7);
        buffer.writeUtf(name, 64);
        buffer.writeShort(-9000);
        buffer.writeEnum(DimensionBadge.SAME);
        buffer.writeVarInt(distance);
        buffer.writeEnum(DistanceTier.NEAR);
        buffer.writeEnum(VerticalTier.LEVEL);
        buffer.writeInt(0x55FFFF);
    }

    private static void rejects(Function<FriendlyByteBuf, ?> decoder, FriendlyByteBuf buffer) {
        // Any RuntimeException passes, so a range check and running out of bytes look alike here.
        assertThrows(RuntimeException.class, () -> decoder.apply(buffer));
    }

    @Test
    void everyMessageDecodesWhatItsEncoderWrote() {
        LocatorConfig sent = new LocatorConfig().fieldOfView(180).maxDistance(512);
        // The flags sent are true then false; the assertion below reads selfVisible back as false.
        ForgePackets.ConfigSync sync = ForgePackets.ConfigSync.decode(
                bytes(buffer -> ForgePackets.ConfigSync.encode(new ForgePackets.ConfigSync(sent, true, false), buffer)));
        assertEquals(180, sync.config().fieldOfView());
        assertEquals(512, sync.config().maxDistance());
        assertEquals(false, sync.selfVisible());
        ForgePackets.MarkerSync markers = ForgePackets.MarkerSync.decode(
                bytes(buffer -> ForgePackets.MarkerSync.encode(new ForgePackets.MarkerSync(9, List.of(MARKER)), buffer)));
        // List equality compares the decoded marker with MARKER, so every field, including both
        // floats, must come back equal.
        assertEquals(List.of(MARKER), markers.markers());
        assertEquals(true, ForgePackets.SelfVisibilityUpdate.decode(bytes(buffer -> buffer.writeBoolean(true))).visible());
    }

    @Test
    void configDecodersRejectOtherSchemasRangesAndTrailingBytes() {
        // Each line changes one value from the accepted layout: schema 2, field of view 200,
        // interval 1.
        rejects(ForgePackets.ConfigUpdate::decode, config(2, 120, 2));
        rejects(ForgePackets.ConfigUpdate::decode, config(3, 200, 2));
        rejects(ForgePackets.ConfigUpdate::decode, config(3, 120, 1));
        // A valid body followed by one extra byte must be refused, so the decoder has to use up
        // the buffer exactly.
        FriendlyByteBuf trailing = config(3, 120, 2);
        trailing.writeBoolean(true);
        rejects(ForgePackets.ConfigUpdate::decode, trailing);
        // ConfigSync expects its flags after the same body, so a bare config body runs out of
        // bytes.
        FriendlyByteBuf syncWithoutFlags = config(3, 120, 2);
        rejects(ForgePackets.ConfigSync::decode, syncWithoutFlags);
        // SpawnTestDummy takes no payload; even one byte is refused.
        rejects(ForgePackets.SpawnTestDummy::decode, bytes(buffer -> buffer.writeBoolean(true)));
        // SelfVisibilityUpdate is a single boolean; a second one is trailing.
        rejects(ForgePackets.SelfVisibilityUpdate::decode, bytes(buffer -> {
            buffer.writeBoolean(true);
            buffer.writeBoolean(true);
        }));
    }

    @Test
    void markerDecoderRejectsBadSequencesCountsAndMarkers() {
        // A sequence of 0 is refused even with an empty list.
        rejects(ForgePackets.MarkerSync::decode, bytes(buffer -> {
            buffer.writeVarLong(0);
            buffer.writeVarInt(0);
        }));
        // 65 markers are refused; 64, at the end of this test, are accepted.
        rejects(ForgePackets.MarkerSync::decode, markers(65, "Bea", 121));
        // A name of one space is refused.
        rejects(ForgePackets.MarkerSync::decode, markers(1, " ", 121));
        // An encoded distance of 0 is refused where 121 passes.
        rejects(ForgePackets.MarkerSync::decode, markers(1, "Bea", 0));
        assertEquals(64, ForgePackets.MarkerSync.decode(markers(64, "Bea", 121)).markers().size());
    }
}
