/* Stand-in for the game's camera (Minecraft 1.21.1), which no registry serves here: it looks as the local player does. */
package net.minecraft.client;

public class Camera {
    public float getYRot() {
        return Minecraft.getInstance().player == null ? 0.0F : Minecraft.getInstance().player.getYRot();
    }
}
