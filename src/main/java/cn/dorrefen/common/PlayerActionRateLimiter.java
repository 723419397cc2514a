package cn.dorrefen.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Per-player cooldown gate for repeated actions. */
public final class PlayerActionRateLimiter {
    private final Map<UUID, Long> lastActions = new HashMap<>();

    /**
     * A zero cooldown always allows. Only granted actions update the timestamp, so denied attempts
     * do not extend the wait. Entries stay until remove or clear.
     */
    public synchronized boolean tryAcquire(UUID playerId, long nowMillis, long cooldownMillis) {
        if (cooldownMillis < 0L) {
            throw new IllegalArgumentException("cooldownMillis cannot be negative");
        }
        Long previous = lastActions.get(playerId);
        // A timestamp earlier than the last action is treated as a clock reset and allowed.
        if (previous != null && nowMillis >= previous && nowMillis - previous < cooldownMillis) {
            return false;
        }
        lastActions.put(playerId, nowMillis);
        return true;
    }

    public synchronized void remove(UUID playerId) {
        lastActions.remove(playerId);
    }

    public synchronized void clear() {
        lastActions.clear();
    }
}
