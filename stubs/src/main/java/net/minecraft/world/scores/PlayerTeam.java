/* Stand-in for the game's scoreboard team (Minecraft 1.21.1), which no registry serves here. */
package net.minecraft.world.scores;

import net.minecraft.ChatFormatting;

public final class PlayerTeam {
    private final String name;
    private final ChatFormatting color;

    public PlayerTeam(String name, ChatFormatting color) {
        this.name = name;
        this.color = color;
    }

    public ChatFormatting getColor() {
        return color;
    }
}
