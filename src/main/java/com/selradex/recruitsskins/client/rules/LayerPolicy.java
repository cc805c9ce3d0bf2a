package com.selradex.recruitsskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/** How the resolved rule affects one cosmetic-layer family. */
public enum LayerPolicy {
    INHERIT,
    SHOW,
    HIDE,
    /** Rejected by {@link #parsePlain(String)}. */
    TEAM_ONLY;

    /** Accepts every value including {@code team_only}. */
    public static Optional<LayerPolicy> parse(String raw) {
        if (raw == null) return Optional.empty();
        // Input is trimmed and lowercased with the root locale, so " SHOW " parses as SHOW. Null
        // or unknown text gives empty rather than throwing.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "inherit" -> Optional.of(INHERIT);
            case "show" -> Optional.of(SHOW);
            case "hide" -> Optional.of(HIDE);
            case "team_only" -> Optional.of(TEAM_ONLY);
            default -> Optional.empty();
        };
    }

    /** Accepts {@code inherit|show|hide} only. */
    public static Optional<LayerPolicy> parsePlain(String raw) {
        return parse(raw).filter(p -> p != TEAM_ONLY);
    }

    /**
     * Parsing this value with parse returns the same constant, team_only included.
     */
    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
