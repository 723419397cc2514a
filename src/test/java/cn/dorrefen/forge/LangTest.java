/*
 * Collects every quoted translation key named in the main sources and checks that each one
 * resolves to real English text, plus one formatted value.
 */
package cn.dorrefen.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Every translation key that the mod's sources name reads as English text. */
class LangTest {
    /**
     * Matches quoted keys under the mod's prefixes, plus three vanilla keys the mod uses; group 1
     * is the key without its quotes.
     */
    private static final Pattern KEY = Pattern.compile(
            "\"((?:message|key|category|screen|option|value|tooltip|button|diagnostic|color|entity)\\.companion_locator[a-z_.]*|gui\\.back|options\\.on|options\\.off)\"");

    @Test
    void everyKeyInTheSourcesHasEnglishText() throws IOException {
        Set<String> keys = new TreeSet<>();
        // The path is relative to the working directory, so the test has to run from the project
        // root.
        try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
            for (Path source : sources.filter(Files::isRegularFile).toList()) {
                Matcher matcher = KEY.matcher(Files.readString(source));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                }
            }
        }
        // The exact count of 80 means that adding or removing a key in the sources also requires
        // changing this number.
        assertEquals(80, keys.size());
        for (String key : keys) {
            // A key with no translation comes back as the key itself, so differing from the key
            // proves that text exists.
            assertNotEquals(key, Component.translatable(key).getString(), key);
        }
        // Checks that the %s-style argument is filled in and not left as a literal.
        assertEquals("Max distance: 512 blocks", Component.translatable("option.companion_locator.max_distance", 512).getString());
    }
}
