package com.selradex.recruitsskins.client.rules;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.selradex.recruitsskins.client.skin.StableSkinSelector;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the rulebook file: creating the template on first run and reading the file into a TOML
 * document map.
 */
public final class RuleBookFile {
    public static final String FILE_NAME = "recruitsskins-rules.toml";
    private static final String TEMPLATE_RESOURCE = "/recruitsskins/rules-template.toml";

    /**
     * What {@link #read} produced. {@code document} is {@code null} when the file was missing, unreadable,
     * oversized or not valid TOML.
     */
    public record Read(Map<String, Object> document, String digest, List<RuleDiagnostic> diagnostics) {
        /**
         * Copying freezes the list, so later additions to the caller's list never show here.
         * List.copyOf also throws on a null list or a null element.
         */
        public Read {
            diagnostics = List.copyOf(diagnostics);
        }

        public boolean failed() {
            return document == null;
        }
    }

    private RuleBookFile() {
    }

    /**
     * Writes the default rulebook if no file exists yet. Idempotent; never overwrites. Throws only
     * on an I/O failure or when the template resource is missing.
     */
    public static void ensureExists(Path path) throws IOException {
        // Copying stops here if the file exists, even when it is empty or invalid. Files.copy
        // without REPLACE_EXISTING throws if another writer creates the file between this check
        // and the copy.
        if (Files.exists(path)) {
            return;
        }
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // The leading slash resolves the resource from the classpath root, not from this class's
        // package.
        try (InputStream template = RuleBookFile.class.getResourceAsStream(TEMPLATE_RESOURCE)) {
            if (template == null) {
                throw new IOException("the rulebook template is missing from the mod jar");
            }
            Files.copy(template, path);
        }
    }

    /** Reads and parses the rulebook file; a missing file is reported as a warning, not an error. */
    public static Read read(Path path) {
        List<RuleDiagnostic> diagnostics = new ArrayList<>();
        if (!Files.exists(path)) {
            diagnostics.add(RuleDiagnostic.warning("rulebook", "no rulebook at " + path
                    + "; every loaded skin is eligible"));
            // A missing file has no bytes, so it gets an empty digest and a null document.
            return new Read(null, "", diagnostics);
        }

        byte[] bytes;
        try {
            // The size is checked before reading, so an oversized file is never loaded. The limit
            // is 1024 * 1024 = 1,048,576 bytes.
            long size = Files.size(path);
            if (size > RuleBookLimits.MAX_FILE_BYTES) {
                diagnostics.add(RuleDiagnostic.error("rulebook",
                        size + " bytes exceeds the " + RuleBookLimits.MAX_FILE_BYTES + " byte limit"));
                return new Read(null, "", diagnostics);
            }
            bytes = Files.readAllBytes(path);
        } catch (IOException e) {
            diagnostics.add(RuleDiagnostic.error("rulebook", "could not be read: " + e));
            return new Read(null, "", diagnostics);
        }

        // The digest is taken over the raw bytes before parsing, so a file that is not valid TOML
        // still reports its digest.
        String digest = StableSkinSelector.shortDigest(bytes, 8);
        // Malformed UTF-8 sequences are decoded as replacement characters instead of failing here;
        // any trouble surfaces in the parser.
        String text = new String(bytes, StandardCharsets.UTF_8);
        try (StringReader reader = new StringReader(text)) {
            CommentedConfig config = new TomlParser().parse(reader);
            return new Read(toMap(config), digest, diagnostics);
        } catch (RuntimeException e) {
            diagnostics.add(RuleDiagnostic.error("rulebook", "is not valid TOML: " + summarise(e)));
            return new Read(null, digest, diagnostics);
        }
    }

    /** Converts a night-config tree into plain nested maps and lists. */
    private static Map<String, Object> toMap(UnmodifiableConfig config) {
        Map<String, Object> map = new LinkedHashMap<>();
        // LinkedHashMap keeps the iteration order of valueMap() in the plain map.
        config.valueMap().forEach((key, value) -> map.put(key, convert(value)));
        return map;
    }

    private static Object convert(Object value) {
        // Nested tables, including tables inside arrays, are converted recursively. Scalars are
        // returned unchanged.
        if (value instanceof UnmodifiableConfig nested) {
            return toMap(nested);
        }
        if (value instanceof List<?> list) {
            List<Object> converted = new ArrayList<>(list.size());
            for (Object element : list) {
                converted.add(convert(element));
            }
            return converted;
        }
        return value;
    }

    /**
     * Produces a one-line message for a diagnostic. A null or blank message falls back to the
     * exception's simple class name.
     */
    private static String summarise(RuntimeException e) {
        String message = e.getMessage();
        if (message == null || message.isBlank()) {
            return e.getClass().getSimpleName();
        }
        String firstLine = message.lines().findFirst().orElse(message);
        // Only the first line is kept, capped at 200 characters. For example, a 250-character line
        // becomes its first 200 characters plus "...".
        return firstLine.length() > 200 ? firstLine.substring(0, 200) + "..." : firstLine;
    }
}
