/*
 * Holds at most one timed lease per owner UUID, each with a payload and an absolute expiry time in
 * milliseconds. Every public method is synchronized on the registry, and callers supply the
 * current time. Lists returned from removals are immutable snapshots that later changes do not
 * affect. Iteration follows the order in which owners were first added.
 */
package cn.dorrefen.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public final class TestDummyRegistry<T> {
    private final Map<UUID, Lease<T>> leasesByOwner = new LinkedHashMap<>();

    /**
     * Stores a lease expiring at nowMillis + lifetimeMillis (for example 1000 + 500 = 1500),
     * replacing the owner's existing lease and returning its payload. Zero or negative lifetimes
     * are rejected, and a replaced owner keeps its original iteration position.
     */
    public synchronized Optional<T> replace(UUID ownerId, T payload, long nowMillis, long lifetimeMillis) {
        if (lifetimeMillis <= 0) {
            throw new IllegalArgumentException("lifetimeMillis must be positive");
        }
        Lease<T> previous = this.leasesByOwner.put(
            ownerId,
            new Lease<>(ownerId, payload, nowMillis + lifetimeMillis)
        );
        return previous == null ? Optional.empty() : Optional.of(previous.payload());
    }

    public synchronized Optional<Lease<T>> get(UUID ownerId) {
        return Optional.ofNullable(this.leasesByOwner.get(ownerId));
    }

    public synchronized Optional<T> remove(UUID ownerId) {
        Lease<T> removed = this.leasesByOwner.remove(ownerId);
        return removed == null ? Optional.empty() : Optional.of(removed.payload());
    }

    public synchronized List<Lease<T>> removeExpired(long nowMillis) {
        List<Lease<T>> expired = new ArrayList<>();
        Iterator<Map.Entry<UUID, Lease<T>>> iterator = this.leasesByOwner.entrySet().iterator();
        while (iterator.hasNext()) {
            Lease<T> lease = iterator.next().getValue();
            // Expiry is inclusive: a lease with expiresAtMillis 1500 is removed by
            // removeExpired(1500) but kept by removeExpired(1499).
            if (nowMillis >= lease.expiresAtMillis()) {
                expired.add(lease);
                iterator.remove();
            }
        }
        return List.copyOf(expired);
    }

    public synchronized List<Lease<T>> clear() {
        List<Lease<T>> removed = List.copyOf(this.leasesByOwner.values());
        this.leasesByOwner.clear();
        return removed;
    }

    public synchronized boolean containsPayload(Predicate<T> predicate) {
        for (Lease<T> lease : this.leasesByOwner.values()) {
            if (predicate.test(lease.payload())) {
                return true;
            }
        }
        return false;
    }

    public synchronized int size() {
        return this.leasesByOwner.size();
    }

    public record Lease<T>(UUID ownerId, T payload, long expiresAtMillis) {
    }
}
