package com.selradex.recruitsskins.config;

import java.util.Optional;

/** How to treat Recruits' team-coloring layer when a custom skin is active. */
public enum TeamOverlayMode {
    /** Draw neither the team color nor the generic base cloth. */
    OFF,
    /** Keep the team color; drop the generic uniform cloth. The default. */
    TEAM_ONLY,
    /** Leave the layer exactly as upstream Recruits draws it. */
    UPSTREAM;

    /** Parses a config string, returning empty rather than throwing on bad input. */
    public static Optional<TeamOverlayMode> parse(String raw) {
        // A null string yields empty; the caller then substitutes the default.
        if (raw == null) {
            return Optional.empty();
        }
        for (TeamOverlayMode mode : values()) {
            // Trimmed and case-insensitive, so " team_only " matches TEAM_ONLY.
            if (mode.name().equalsIgnoreCase(raw.trim())) {
                return Optional.of(mode);
            }
        }
        return Optional.empty();
    }
}
