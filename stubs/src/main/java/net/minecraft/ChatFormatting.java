/* Stand-in for the game's text formatting (Minecraft 1.21.1), which no registry serves here: the values called. */
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555),
    BLUE(0x5555FF);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
