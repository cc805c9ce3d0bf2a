package com.selradex.recruitsskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/**
 * Whether a pack's diversity is resolved against its rule book or selected flat.
 */
public enum SelectionMode {

    /** Select flat, without consulting the rules. */
    FLAT,
    /** Rules decide the selection; the first matching rule wins. */
    RULES;

    public static Optional<SelectionMode> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Trimmed and case-insensitive, so " Rules " parses as RULES. Blank or unknown text yields
        // empty.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "flat" -> Optional.of(FLAT);
            case "rules" -> Optional.of(RULES);
            default -> Optional.empty();
        };
    }

    /**
     * Lenient parse: anything unrecognized falls back to {@link #FLAT}.
     */
    public static SelectionMode parseOrFlat(String raw) {
        // null also yields FLAT.
        return parse(raw).orElse(FLAT);
    }

    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
