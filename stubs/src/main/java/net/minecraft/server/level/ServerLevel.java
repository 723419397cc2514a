/* Stand-in for the game's server level (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension, false);
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // A second entity with the same UUID replaces the first here, where the game refuses it
        // and returns false.
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Only loaded entities are found; a discarded one is gone. */
    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Override
    public Entity getEntity(int id) {
        return entities.values().stream().filter(entity -> entity.getId() == id && !entity.isRemoved()).findFirst().orElse(null);
    }
}
