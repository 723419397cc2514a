/*
 * Client-only setup: registers a settings key (H by default) and the HUD overlay, opens the
 * settings screen when the key is pressed, and clears client locator state on logout.
 */
package cn.dorrefen.forge;

import cn.dorrefen.common.ClientLocatorState;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeLocatorClient {
    private static final KeyMapping SETTINGS_KEY = new KeyMapping(
        "key.companion_locator.open_settings",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_H,
        "category.companion_locator"
    );

    /**
     * Key and overlay registration are mod-bus events fired during loading, while ticks and
     * logouts arrive on the game event bus, so the listeners are split between the two.
     */
    public ForgeLocatorClient() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::registerKeyMappings);
        modBus.addListener(this::registerOverlays);
        MinecraftForge.EVENT_BUS.addListener(this::clientTick);
        MinecraftForge.EVENT_BUS.addListener(this::loggingOut);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SETTINGS_KEY);
    }

    private void registerOverlays(AddGuiOverlayLayersEvent event) {
        ForgeHudRegistration.register(event);
    }

    private void clientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so presses are processed once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick drains every queued press; with several presses in one tick, each new
        // screen gets the previously opened settings screen as its parent.
        while (SETTINGS_KEY.consumeClick()) {
            minecraft.setScreen(new ForgeLocatorSettingsScreen(minecraft.screen));
        }
    }

    private void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientLocatorState.clear();
    }
}
