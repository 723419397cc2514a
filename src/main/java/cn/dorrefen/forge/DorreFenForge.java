/*
 * Mod entry point. Its constructor sets up packets and registers ForgeLocatorServer's static event
 * handlers on the Forge bus. Only on the physical client does it construct ForgeLocatorClient, so
 * that object is not created on a dedicated server.
 */
package cn.dorrefen.forge;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(DorreFenForge.MOD_ID)
public final class DorreFenForge {
    public static final String MOD_ID = "companion_locator";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DorreFenForge() {
        ForgePackets.initialize();
        MinecraftForge.EVENT_BUS.register(ForgeLocatorServer.class);
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ForgeLocatorClient::new);
        LOGGER.info("Companion Locator initialized on Forge");
    }
}
