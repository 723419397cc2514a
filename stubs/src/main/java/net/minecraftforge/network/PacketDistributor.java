/* Stand-in for Forge 52.1's packet targets, which no registry serves here. */
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(NetworkDirection.PLAY_TO_SERVER);
    private final NetworkDirection direction;

    private PacketDistributor(NetworkDirection direction) {
        this.direction = direction;
    }

    /** Reaches the client whose connection is this player. */
    public PacketTarget with(T player) {
        return new PacketTarget(direction, (ServerPlayer) player);
    }

    /** Reaches the server from the local client. */
    public PacketTarget noArg() {
        return new PacketTarget(direction, null);
    }

    public record PacketTarget(NetworkDirection direction, ServerPlayer player) {
    }
}
