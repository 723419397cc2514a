/* Stand-in for Forge 52.1's server lifecycle event, which no registry serves here. */
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppingEvent extends Event {
}
