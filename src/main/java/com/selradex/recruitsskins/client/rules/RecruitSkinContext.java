package com.selradex.recruitsskins.client.rules;

import java.util.Set;
import java.util.UUID;

/**
 * Everything a {@link SkinRule} predicate may read, built from the live
 * entity state and the prepared book's {@link ContextRequirements}.
 */
public record RecruitSkinContext(
        UUID recruitId,
        String unitType,
        String biomeVariant,
        int variant,
        String faction,
        boolean hasFaction,
        String unitColor,
        String currentBiome,
        Set<String> currentBiomeTags,
        String dimension,
        String mainHandItem,
        Set<String> mainHandTags,
        Set<String> mainCategories,
        String offHandItem,
        Set<String> offHandTags,
        Set<String> offCategories,
        boolean hasShield) {

    /** Index for a variant that was not read. */
    public static final int NO_VARIANT = -1;

    /**
     * Null tag and category sets become empty; others are copied immutably. Set.copyOf drops
     * duplicates and rejects null elements.
     */
    public RecruitSkinContext {
        currentBiomeTags = currentBiomeTags == null ? Set.of() : Set.copyOf(currentBiomeTags);
        mainHandTags = mainHandTags == null ? Set.of() : Set.copyOf(mainHandTags);
        offHandTags = offHandTags == null ? Set.of() : Set.copyOf(offHandTags);
        mainCategories = mainCategories == null ? Set.of() : Set.copyOf(mainCategories);
        offCategories = offCategories == null ? Set.of() : Set.copyOf(offCategories);
    }

    /** A context carrying only the recruit's uuid — no gated read performed. */
    public static RecruitSkinContext bare(UUID recruitId) {
        // Every gated field holds its not-read value: null strings, NO_VARIANT, empty sets, and
        // false for hasFaction and hasShield.
        return new RecruitSkinContext(recruitId, null, null, NO_VARIANT, null, false,
                null, null, Set.of(), null, null, Set.of(), Set.of(),
                null, Set.of(), Set.of(), false);
    }
}
