/*
 * Persists the set of hidden player UUIDs as a pretty-printed JSON array of strings at
 * serverconfig/companion_locator_visibility.json under the world root. Loading returns a fresh
 * mutable set, which is empty when the file is absent. Saving converts the UUIDs to strings and
 * writes them through a temporary file that is moved over the target. An unreadable file is
 * renamed with a .broken suffix and replaced by an empty list.
 */
package cn.dorrefen.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class VisibilityStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type STRING_SET = new TypeToken<Set<String>>() { }.getType();

    private final Path path;

    public VisibilityStore(Path worldRoot) {
        this.path = worldRoot.resolve("serverconfig").resolve("companion_locator_visibility.json");
    }

    public Set<UUID> loadHiddenPlayers() {
        Set<UUID> result = new HashSet<>();
        if (!Files.isRegularFile(this.path)) {
            return result;
        }

        try (Reader reader = Files.newBufferedReader(this.path, StandardCharsets.UTF_8)) {
            // A JSON null yields no entries, and strings that are not valid UUIDs are skipped one
            // at a time rather than failing the whole load.
            Set<String> values = GSON.fromJson(reader, STRING_SET);
            if (values != null) {
                for (String value : values) {
                    try { result.add(UUID.fromString(value)); } catch (IllegalArgumentException ignored) { }
                }
            }
        } catch (Exception unreadable) {
            this.recoverBrokenFile();
            // After recovery an empty set is written back; if that write fails, the failure is
            // ignored and the caller still gets the set built so far.
            try { this.saveHiddenPlayers(Set.of()); } catch (IllegalStateException ignored) { }
        }
        return result;
    }

    public void saveHiddenPlayers(Set<UUID> hiddenPlayers) {
        try {
            Files.createDirectories(this.path.getParent());
            Path temporary = this.path.resolveSibling(this.path.getFileName() + ".tmp");
            // Output order follows the HashSet, so it may differ between saves.
            Set<String> values = new HashSet<>();
            for (UUID playerId : hiddenPlayers) {
                values.add(playerId.toString());
            }
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(values, STRING_SET, writer);
            }
            try {
                // Any failure of the atomic move, not only lack of support, falls back to a plain
                // replacing move.
                Files.move(temporary, this.path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicMoveUnsupported) {
                Files.move(temporary, this.path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Unable to save Companion Locator visibility preferences to " + this.path, exception);
        }
    }

    private void recoverBrokenFile() {
        if (!Files.exists(this.path)) {
            return;
        }
        Path backup = this.path.resolveSibling(this.path.getFileName() + ".broken");
        try {
            Files.move(this.path, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignored) {
            // Keep the unreadable file in place if backing it up fails.
        }
    }
}
