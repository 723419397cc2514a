/* Stand-in for Forge 52.1's list of loaded mods, which no registry serves here. */
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> modIds = new HashSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }

    /** Called by the loader as it constructs each mod. */
    public void add(String modId) {
        modIds.add(modId);
    }
}
