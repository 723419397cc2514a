/* Stand-in for Forge 52.1's event bus, which no registry serves here. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes the static @SubscribeEvent methods of a class, each by its parameter type. */
    void register(Object target);

    /** Subscribes a listener by the event type that it takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls every listener of the event's type and tells whether the event was cancelled. */
    boolean post(Event event);
}
