package com.selradex.recruitsskins.client.rules;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * A wildcard pattern over stable keys.
 *
 * <p>{@code /} is a literal delimiter, so {@code *} cannot cross it while {@code **} spans
 * segments. Patterns are compiled once to a regex.
 *
 * <ul>
 *   <li>{@code *}  any characters within one path segment</li>
 *   <li>{@code **} as a whole segment, any number of segments</li>
 *   <li>{@code ?}  exactly one character within a segment</li>
 * </ul>
 */
public final class GlobPattern {
    private final String source;
    private final Pattern compiled;

    private GlobPattern(String source, Pattern compiled) {
        this.source = source;
        this.compiled = compiled;
    }

    public static Optional<GlobPattern> compile(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        // The pattern is folded to lower case.
        String pattern = raw.trim().toLowerCase(Locale.ROOT);
        // Rejects empty input, more than 512 characters, a leading or trailing slash, backslash,
        // colon or NUL, before any segment is read.
        if (!isSafe(pattern)) {
            return Optional.empty();
        }

        // Limit -1 keeps empty strings, so "a//b" yields an empty segment and is rejected below.
        String[] segments = pattern.split("/", -1);
        StringBuilder regex = new StringBuilder(pattern.length() * 2);
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            // A doubled slash leaves an empty segment, which is rejected.
            if (segment.isEmpty()) {
                return Optional.empty();
            }
            // Relative path segments are rejected.
            if (segment.equals(".") || segment.equals("..")) {
                return Optional.empty();
            }
            boolean last = i == segments.length - 1;

            if (segment.equals("**")) {
                // As the last segment it matches zero or more segments after the preceding slash;
                // elsewhere it matches zero or more whole segments together with their slashes.
                regex.append(last ? "(?:[^/]+(?:/[^/]+)*)?" : "(?:[^/]+/)*");
            } else {
                appendSegment(regex, segment);
                if (!last) {
                    regex.append('/');
                }
            }
        }

        try {
            // The kept source is the trimmed, lower-cased form, not the raw input.
            return Optional.of(new GlobPattern(pattern, Pattern.compile(regex.toString())));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    public boolean matches(String stableKey) {
        // The whole key must match. The key is not lower-cased, so upper-case letters in it never
        // match the pattern's letters.
        return stableKey != null && compiled.matcher(stableKey).matches();
    }

    public String source() {
        return source;
    }

    @Override
    public String toString() {
        return source;
    }

    private static boolean isSafe(String pattern) {
        if (pattern.isEmpty() || pattern.length() > RuleBookLimits.MAX_SELECTOR_LENGTH) {
            return false;
        }
        if (pattern.startsWith("/") || pattern.endsWith("/")) {
            return false;
        }
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' || c == ':' || c == '\0') {
                return false;
            }
        }
        return true;
    }

    private static void appendSegment(StringBuilder regex, String segment) {
        for (int i = 0; i < segment.length(); i++) {
            char c = segment.charAt(i);
            switch (c) {
                case '*' -> {
                    regex.append("[^/]*");
                    // A doubled star not used as a whole segment still cannot cross a delimiter.
                    while (i + 1 < segment.length() && segment.charAt(i + 1) == '*') {
                        i++;
                    }
                }
                // Never matches the delimiter.
                case '?' -> regex.append("[^/]");
                default -> appendLiteral(regex, c);
            }
        }
    }

    private static final String REGEX_METACHARACTERS = "\\^$.|?*+()[]{}";

    private static void appendLiteral(StringBuilder regex, char c) {
        // Escape regex metacharacters so they match literally.
        if (REGEX_METACHARACTERS.indexOf(c) >= 0) {
            regex.append('\\');
        }
        regex.append(c);
    }
}
