/*
 * Stand-in for the game's chat component (Minecraft 1.21.1), which no registry serves here: a
 * literal text, or a translation key with arguments that resolves through the English lang files.
 */
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    /** The text a player reads; a key without a text shows as the key, as in the game. */
    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] resolved = Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                .toArray();
        String pattern = Language.getInstance().getOrDefault(text);
        try {
            // String.format also accepts conversions such as %d, which the game's translations
            // reject, showing the raw pattern instead.
            return String.format(Locale.ROOT, pattern, resolved);
        } catch (IllegalFormatException unformattable) {
            return pattern;
        }
    }
}
