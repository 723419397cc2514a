/* Stand-in for the game's item data components (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.core.component;

import net.minecraft.world.item.component.ResolvableProfile;

public final class DataComponents {
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>();

    private DataComponents() {
    }
}
