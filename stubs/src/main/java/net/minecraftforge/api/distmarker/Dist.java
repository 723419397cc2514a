/* Stand-in for Forge 52.1's physical side, which no registry serves here. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
