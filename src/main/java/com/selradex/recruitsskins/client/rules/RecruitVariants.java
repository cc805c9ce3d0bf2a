package com.selradex.recruitsskins.client.rules;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Index-to-name mapping for the entity-carried variant indices, giving rules
 * a stable name to match.
 */
public final class RecruitVariants {

    /** Biome variant names, indexed by the recruit's biome index. */
    public static final List<String> BIOME_VARIANTS = List.of(
            "desert", "jungle", "plains", "savanna", "snowy_tundra", "swamp", "taiga");

    /** Unit color names, indexed by the recruit's color index. */
    public static final List<String> UNIT_COLORS = List.of(
            "white", "black", "light_grey", "grey", "dark_grey",
            "light_blue", "blue", "dark_blue",
            "light_green", "green", "dark_green",
            "light_red", "red", "dark_red",
            "light_brown", "brown", "dark_brown",
            "light_cyan", "cyan", "dark_cyan",
            "yellow", "orange", "magenta", "purple", "gold");

    /** The known unit types of the {@code recruits} namespace. */
    public static final Set<String> KNOWN_UNIT_TYPES = Set.of(
            "recruit", "recruit_shieldman", "bowman", "crossbowman", "nomad",
            "horseman", "messenger", "scout", "patrol_leader", "captain",
            "siege_engineer", "villager_noble");

    /** The namespace that makes a short id unambiguous; anything else stays qualified. */
    public static final String RECRUITS_NAMESPACE = "recruits";

    /** Highest legal {@code recruits.variant_N} texture slot. */
    public static final int MAX_VARIANT = 19;

    private RecruitVariants() {
    }

    /** The published name of a biome-variant index, or {@code null} when out of range. */
    public static String biomeVariant(int index) {
        // List position is the mapping, so reordering BIOME_VARIANTS renames every stored index.
        // -1 and out-of-range indices give null.
        return index >= 0 && index < BIOME_VARIANTS.size() ? BIOME_VARIANTS.get(index) : null;
    }

    /** The published name of a unit-color index, or {@code null} when out of range. */
    public static String unitColor(int index) {
        // Valid indices run from 0 to 24; -1 from an unread color gives null.
        return index >= 0 && index < UNIT_COLORS.size() ? UNIT_COLORS.get(index) : null;
    }

    /**
     * The unit-color index behind a {@code unitColor} condition value, or
     * {@code -1} when it is neither a known color name nor an in-range index.
     */
    public static int unitColorIndex(String name) {
        if (name == null) {
            return -1;
        }
        // Names are tried before numbers. "red" and " 12 " both give 12, while "25" and "-1" give
        // -1.
        String folded = name.trim().toLowerCase(Locale.ROOT);
        int named = UNIT_COLORS.indexOf(folded);
        if (named >= 0) {
            return named;
        }
        try {
            int parsed = Integer.parseInt(folded);
            return parsed >= 0 && parsed < UNIT_COLORS.size() ? parsed : -1;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Lowercased and trimmed, with the {@code recruits:} namespace dropped
     * and nothing else rewritten. Returns {@code null} for null/blank.
     */
    public static String normalizeUnitType(String raw) {
        if (raw == null) {
            return null;
        }
        // "Recruits:Bowman" becomes "bowman", and "othermod:knight" stays qualified. A blank
        // string returns null rather than empty.
        String folded = raw.trim().toLowerCase(Locale.ROOT);
        if (folded.isEmpty()) {
            return null;
        }
        String prefix = RECRUITS_NAMESPACE + ":";
        return folded.startsWith(prefix) ? folded.substring(prefix.length()) : folded;
    }
}
