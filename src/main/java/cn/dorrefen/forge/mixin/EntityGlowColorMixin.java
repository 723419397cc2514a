/*
 * Injects into Entity so that the entities ClientLocatorState selects by id render with a forced
 * outline in their configured color. Both hooks run at the head of their target and replace its
 * result only when shouldGlow is true; otherwise the normal result stands.
 */
package cn.dorrefen.forge.mixin;

import cn.dorrefen.common.ClientLocatorState;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Entity.class)
abstract class EntityGlowColorMixin {
    @Shadow
    public abstract int getId();

    /**
     * The outline color comes from getTeamColor, so replacing its result recolors the glow without
     * changing the entity's team.
     */
    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void dorreFen$useConfiguredOutlineColor(CallbackInfoReturnable<Integer> callback) {
        if (ClientLocatorState.shouldGlow(getId())) {
            callback.setReturnValue(ClientLocatorState.glowColor(getId()));
        }
    }

    @Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
    private void dorreFen$forceConfiguredOutline(CallbackInfoReturnable<Boolean> callback) {
        if (ClientLocatorState.shouldGlow(getId())) {
            callback.setReturnValue(true);
        }
    }
}
