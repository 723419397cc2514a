/* Stand-in for the game's item registry (Minecraft 1.21.1), which no registry serves here: the items called. */
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item();
    public static final Item PLAYER_HEAD = new Item();
    public static final Item CARVED_PUMPKIN = new Item();
    public static final Item SKELETON_SKULL = new Item();
    public static final Item WITHER_SKELETON_SKULL = new Item();
    public static final Item ZOMBIE_HEAD = new Item();
    public static final Item CREEPER_HEAD = new Item();
    public static final Item DRAGON_HEAD = new Item();
    public static final Item PIGLIN_HEAD = new Item();

    private Items() {
    }
}
