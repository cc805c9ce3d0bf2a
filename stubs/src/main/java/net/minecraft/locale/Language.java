// Stand-in for Minecraft's Language: the en_us strings of every assets/*/lang/en_us.json on the
// class path; an unknown key reads as itself, as in the game.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            // Reads only the recruitsskins namespace, so vanilla keys come back unchanged;
            // Minecraft's default language holds the game's own en_us strings and can be replaced
            // with inject.
            instance = load(Language.class.getClassLoader(), "recruitsskins");
        }
        return instance;
    }

    /** Reads assets/NAMESPACE/lang/en_us.json for each namespace given. */
    public static Language load(ClassLoader loader, String... namespaces) {
        Map<String, String> strings = new HashMap<>();
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                        json.entrySet().forEach(entry -> strings.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Language(strings);
    }

    public String get(String key) {
        return strings.getOrDefault(key, key);
    }
}
