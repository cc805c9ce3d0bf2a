package com.selradex.recruitsskins.client.rules;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A compiled id, tag reference, or wildcard.
 *
 * <p>Matches a registry id or, for a {@code #}-prefixed form, the tags an item carries.
 */
public final class IdSelector {
    private static final String MINECRAFT = "minecraft";

    public enum Kind {
        /** A literal id with no wildcard. Matched by string comparison. */
        EXACT,
        /** {@code #namespace:path}, with or without wildcards. Needs the item's tags. */
        TAG,
        /** A non-tag id containing {@code *} or {@code ?}. */
        WILDCARD
    }

    private final Kind kind;
    private final String source;
    private final String normalized;
    private final Pattern wildcard;

    private IdSelector(Kind kind, String source, String normalized, Pattern wildcard) {
        this.kind = kind;
        this.source = source;
        this.normalized = normalized;
        this.wildcard = wildcard;
    }

    public static Optional<IdSelector> compile(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        String text = raw.trim().toLowerCase(Locale.ROOT);
        // Length is measured after trimming, including a leading '#'.
        if (text.isEmpty() || text.length() > RuleBookLimits.MAX_SELECTOR_LENGTH) {
            return Optional.empty();
        }

        // '#' marks a tag only as the first character. Anywhere else it fails the character
        // checks.
        boolean tag = text.charAt(0) == '#';
        String body = tag ? text.substring(1) : text;

        // A bare "stone" becomes "minecraft:stone", and "#logs" becomes the tag "minecraft:logs".
        Optional<String> qualified = qualify(body);
        if (qualified.isEmpty()) {
            return Optional.empty();
        }
        String id = qualified.get();

        boolean wildcarded = id.indexOf('*') >= 0 || id.indexOf('?') >= 0;
        if (!wildcarded) {
            // source keeps the '#', while normalized holds the qualified id without it.
            return Optional.of(new IdSelector(tag ? Kind.TAG : Kind.EXACT, text, id, null));
        }

        Pattern pattern = compileWildcard(id);
        if (pattern == null) {
            return Optional.empty();
        }
        return Optional.of(new IdSelector(tag ? Kind.TAG : Kind.WILDCARD, text, id, pattern));
    }

    /**
     * @param id   the candidate's registry id, when it has one
     * @param tags the item's tag locations; may be absent for plain selectors
     */
    public boolean matches(String id, Set<String> tags) {
        // A TAG selector ignores id, and other kinds ignore tags.
        if (kind == Kind.TAG) {
            if (tags == null || tags.isEmpty()) {
                return false;
            }
            if (wildcard == null) {
                return tags.contains(normalized);
            }
            for (String tag : tags) {
                if (wildcard.matcher(tag).matches()) {
                    return true;
                }
            }
            return false;
        }

        if (id == null) {
            return false;
        }
        // The id is compared as given, not qualified or lower-cased, so callers must pass the
        // namespace:path form.
        return wildcard == null ? normalized.equals(id) : wildcard.matcher(id).matches();
    }

    public Kind kind() {
        return kind;
    }

    /** Whether this selector needs an item's tag set to decide. */
    public boolean needsTags() {
        return kind == Kind.TAG;
    }

    public String source() {
        return source;
    }

    @Override
    public String toString() {
        return source;
    }

    /** Qualifies a bare path with the {@code minecraft:} namespace, as resource locations do. */
    private static Optional<String> qualify(String body) {
        if (body.isEmpty()) {
            return Optional.empty();
        }
        int colon = body.indexOf(':');
        // More than one colon is rejected, e.g. "a:b:c".
        if (colon != body.lastIndexOf(':')) {
            return Optional.empty();
        }
        // The default namespace applies only when there is no colon. ":stone" has an empty
        // namespace and is rejected.
        String namespace = colon < 0 ? MINECRAFT : body.substring(0, colon);
        String path = colon < 0 ? body : body.substring(colon + 1);
        if (namespace.isEmpty() || path.isEmpty()) {
            return Optional.empty();
        }
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            return Optional.empty();
        }
        return Optional.of(namespace + ":" + path);
    }

    private static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            // Wildcards are allowed in the namespace, so "*:stone" matches stone in every
            // namespace.
            if (!isIdChar(c) && c != '*' && c != '?') {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidPath(String path) {
        // Paths may carry directories, so the delimiter is admitted.
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // '/' is admitted only in the path, never in the namespace.
            if (!isIdChar(c) && c != '/' && c != '*' && c != '?') {
                return false;
            }
        }
        return true;
    }

    private static boolean isIdChar(char c) {
        // Input is lower-cased before this check.
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                || c == '_' || c == '.' || c == '-';
    }

    private static Pattern compileWildcard(String id) {
        StringBuilder regex = new StringBuilder(id.length() * 2);
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            switch (c) {
                // Unlike GlobPattern, '*' here crosses '/' and ':'. "minecraft:*_log" matches
                // "minecraft:oak_log" and also "minecraft:a/b_log".
                case '*' -> regex.append(".*");
                case '?' -> regex.append('.');
                // '.' is the only regex metacharacter escaped, because the character checks
                // already reject every other one.
                case '.' -> regex.append("\\.");
                default -> regex.append(c);
            }
        }
        // A compile failure returns null, which compile turns into an empty result.
        try {
            return Pattern.compile(regex.toString());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
