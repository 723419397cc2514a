/*
 * Builds a ResourceLocation through ResourceLocation.fromNamespaceAndPath; ForgePackets uses it to
 * name its channel.
 */
package cn.dorrefen.forge;

import net.minecraft.resources.ResourceLocation;

final class VersionedResourceLocation {
    private VersionedResourceLocation() {
    }

    static ResourceLocation create(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
