/* Stand-in for Forge 52.1's event base, which no registry serves here. */
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Forge checks cancelable first; not here.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
