/* Stand-in for the game's entity (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final Set<String> tags = new HashSet<>();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private boolean removed;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private boolean noGravity;
    private Component customName;
    private boolean customNameVisible;
    private PlayerTeam team;
    private Entity vehicle;

    protected Entity(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // The game refuses a new tag once the entity holds 1024, but this stub adds tags without
        // limit.
        return tags.add(tag);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Yaw in degrees: 0 faces +Z (south), 90 faces -X (west). */
    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isCrouching() {
        // The game reads crouching from the entity's pose, but this stub returns the shift flag
        // directly.
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public PlayerTeam getTeam() {
        return team;
    }

    /** Stands in for the scoreboard's team membership. */
    public void setTeam(PlayerTeam team) {
        this.team = team;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity vehicle) {
        // Always succeeds here and sets only this side, while the game can refuse and also adds
        // the rider to the vehicle's passengers.
        this.vehicle = vehicle;
        return true;
    }
}
