/*
 * Persists one LocatorConfig as pretty-printed JSON at serverconfig/companion_locator.json under
 * the world root given to the constructor. load reads and validates the file, and falls back to
 * defaults when it is missing or unreadable. save writes through a temporary file that is then
 * moved over the target. An unreadable file is first renamed with a .broken suffix so the defaults
 * written afterwards do not overwrite it, and a failed write during load is ignored so the
 * defaults are still returned.
 */
package cn.dorrefen.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class ServerConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path configPath;

    public ServerConfigStore(Path worldRoot) {
        this.configPath = worldRoot.resolve("serverconfig").resolve("companion_locator.json");
    }

    /**
     * A missing file, or a path that is not a regular file, yields defaults that are also written
     * out. An empty file parses to null, which is turned into an exception so it takes the same
     * recovery path as malformed JSON.
     */
    public LocatorConfig load() {
        if (!Files.isRegularFile(this.configPath)) {
            LocatorConfig defaults = new LocatorConfig();
            try {
                this.save(defaults);
            } catch (IllegalStateException ignored) {
                // Initial setup should still allow gameplay when storage is temporarily unavailable.
            }
            return defaults;
        }

        try (Reader reader = Files.newBufferedReader(this.configPath, StandardCharsets.UTF_8)) {
            LocatorConfig loaded = GSON.fromJson(reader, LocatorConfig.class);
            if (loaded == null) {
                throw new IllegalArgumentException("Config JSON was null");
            }
            return loaded.validated();
        } catch (Exception unreadable) {
            this.recoverBrokenFile();
            LocatorConfig defaults = new LocatorConfig();
            try {
                this.save(defaults);
            } catch (IllegalStateException ignored) {
                // A corrupt file is recovered from defaults in memory even if it cannot be rewritten.
            }
            return defaults;
        }
    }

    public void save(LocatorConfig config) {
        try {
            Files.createDirectories(this.configPath.getParent());
            // Writing to a .tmp sibling first means a half-written file never replaces the real
            // one; if writing fails, the existing config stays as it was.
            Path temporary = this.configPath.resolveSibling(this.configPath.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(temporary, StandardCharsets.UTF_8)) {
                GSON.toJson(new LocatorConfig(config).validated(), writer);
            }
            try {
                // An atomic replace is tried first; if it throws, a plain replacing move is used
                // instead.
                Files.move(temporary, this.configPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveUnsupported) {
                Files.move(temporary, this.configPath, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save Companion Locator config to " + this.configPath, exception);
        }
    }

    public Path path() {
        return this.configPath;
    }

    private void recoverBrokenFile() {
        if (!Files.exists(this.configPath)) {
            return;
        }
        Path backup = this.configPath.resolveSibling(this.configPath.getFileName() + ".broken");
        try {
            Files.move(this.configPath, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            // Keep the unreadable file in place if backing it up fails; defaults are still used in memory.
        }
    }
}
