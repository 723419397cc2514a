/* Stand-in for Forge 52.1's network channel, which no registry serves here. */
package net.minecraftforge.network;

public abstract class Channel {
    /** Decides whether the other side's protocol version is accepted. */
    public interface VersionTest {
        /**
         * Forge's test also takes a connection status.
         */
        boolean accepts(int version);

        static VersionTest exact(int version) {
            return other -> other == version;
        }
    }
}
