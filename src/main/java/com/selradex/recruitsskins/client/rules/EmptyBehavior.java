package com.selradex.recruitsskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/**
 * What happens when the selected pool contains no eligible skin.
 */
public enum EmptyBehavior {
    /** Treat an empty pool as though the rule did not select at all. */
    CONTINUE,
    /** Fall through to the fallback pool. */
    FALLBACK,
    /** Defer to Recruits' own selection. */
    UPSTREAM;

    public static Optional<EmptyBehavior> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Trimmed and case-insensitive, so " Fallback " gives FALLBACK. Unknown text gives empty
        // rather than a default.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "continue" -> Optional.of(CONTINUE);
            case "fallback" -> Optional.of(FALLBACK);
            case "upstream" -> Optional.of(UPSTREAM);
            default -> Optional.empty();
        };
    }

    /** Parses a behavior other than {@link #CONTINUE}; {@code continue} yields empty. */
    public static Optional<EmptyBehavior> parseTerminal(String raw) {
        // Here "continue" and unknown text both give empty, so a caller cannot tell them apart.
        return parse(raw).filter(behavior -> behavior != CONTINUE);
    }

    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
