/* Stand-in for Forge 52.1's channel builder, which no registry serves here. */
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public final class ChannelBuilder {
    private final ResourceLocation name;
    private int networkProtocolVersion;
    private Channel.VersionTest clientAcceptedVersions;
    private Channel.VersionTest serverAcceptedVersions;

    private ChannelBuilder(ResourceLocation name) {
        this.name = name;
    }

    public static ChannelBuilder named(ResourceLocation name) {
        return new ChannelBuilder(name);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        networkProtocolVersion = version;
        return this;
    }

    public ChannelBuilder clientAcceptedVersions(Channel.VersionTest test) {
        clientAcceptedVersions = test;
        return this;
    }

    public ChannelBuilder serverAcceptedVersions(Channel.VersionTest test) {
        serverAcceptedVersions = test;
        return this;
    }

    /**
     * Client and integrated server run the same mod here, so each side must accept the version
     * that the other announces, or no connection could be made.
     */
    public SimpleChannel simpleChannel() {
        if (!clientAcceptedVersions.accepts(networkProtocolVersion) || !serverAcceptedVersions.accepts(networkProtocolVersion)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol " + networkProtocolVersion);
        }
        return new SimpleChannel(name);
    }
}
