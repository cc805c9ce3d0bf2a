package com.selradex.recruitsskins.client.rules;

import java.util.Locale;
import java.util.Optional;

/**
 * The one spelling of a rulebook ID (pools, rules, weapon overrides, weapon categories).
 *
 * <p>IDs are compared trimmed and lower-cased, so {@code "Knights"} and {@code "knights"} name one
 * pool, and {@code /recruitsskins pools show Knights} finds it.
 */
public final class RuleIds {

    private RuleIds() {
    }

    /**
     * The trimmed, lower-cased ID, or empty when it is null, blank, longer than
     * {@link RuleBookLimits#MAX_ID_LENGTH} or holds a character outside {@code a-z 0-9 _ -}.
     */
    public static Optional<String> normalize(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // Locale.ROOT keeps lower-casing independent of the user's locale.
        String id = raw.trim().toLowerCase(Locale.ROOT);
        if (id.isEmpty() || id.length() > RuleBookLimits.MAX_ID_LENGTH) {
            return Optional.empty();
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            // No '.', so a pool ID is also a plain TOML key: [pools.knights], not a dotted one.
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-';
            if (!allowed) {
                return Optional.empty();
            }
        }
        return Optional.of(id);
    }

    /** The rule {@link #normalize} applies, for diagnostics. */
    public static String syntaxDescription() {
        return "IDs are 1 to " + RuleBookLimits.MAX_ID_LENGTH
                + " characters of a-z, 0-9, _ and - (case is ignored)";
    }
}
