/* Stand-in for Forge 52.1's mod loading context, which no registry serves here. */
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.InvocationTargetException;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus = new EventBus();

    private FMLJavaModLoadingContext() {
    }

    /** The context of the mod being constructed. */
    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /**
     * Forge's part: lists the @Mod class's id, constructs it with a fresh mod bus current, and
     * hands that bus back so the loader can post the setup events on it.
     */
    public static IEventBus construct(Class<?> modClass) {
        current = new FMLJavaModLoadingContext();
        try {
            ModList.get().add(modClass.getAnnotation(Mod.class).value());
            modClass.getConstructor().newInstance();
            return current.modEventBus;
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Mod constructor failed", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod class cannot be constructed", exception);
        } finally {
            current = null;
        }
    }
}
