/*
 * Stand-in for Forge 52.1's simple channel, which no registry serves here. Every message is
 * encoded into bytes with its id, decoded from those bytes on the far side and handed to its
 * handler; the integrated server and the one local client share this process.
 */
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class SimpleChannel extends Channel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();

    SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /**
     * A message for a player whose client is not this process's is still encoded, then dropped,
     * as it would leave over a connection that the stand-in does not have.
     */
    public void send(Object message, PacketDistributor.PacketTarget target) {
        MessageBuilder<?> registered = byType.get(message.getClass());
        if (registered == null || registered.direction != target.direction()) {
            throw new IllegalArgumentException("Message " + message.getClass() + " is not registered on " + name + " for " + target.direction());
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeVarInt(registered.id);
        registered.encodeUnchecked(message, buffer);
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null || (target.player() != null && target.player() != connection.getServerPlayer())) {
            return;
        }
        MessageBuilder<?> receiving = byId.get(buffer.readVarInt());
        ServerPlayer sender = target.direction() == NetworkDirection.PLAY_TO_SERVER ? connection.getServerPlayer() : null;
        receiving.receive(buffer, new CustomPayloadEvent.Context(sender));
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The stand-in has one thread, so the handler runs at once. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.byType.put(type, this);
            channel.byId.put(id, this);
        }

        private void encodeUnchecked(Object message, FriendlyByteBuf buffer) {
            encoder.accept(type.cast(message), buffer);
        }

        private void receive(FriendlyByteBuf buffer, CustomPayloadEvent.Context context) {
            // Forge's consumerMainThread queues the handler on the main thread and marks the
            // packet handled, while this stub calls the handler directly and never sets
            // packetHandled itself.
            consumer.accept(decoder.apply(buffer), context);
        }
    }
}
