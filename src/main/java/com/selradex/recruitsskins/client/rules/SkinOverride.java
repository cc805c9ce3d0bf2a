package com.selradex.recruitsskins.client.rules;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A targeted per-skin override, matched by pattern against the skin's stable key.
 *
 * <p>{@link #addToPools()} / {@link #removeFromPools()} edit pool membership;
 * {@link #weight()} sets a flat weight and {@link #poolWeights()} sets per-pool weights.
 *
 * @param declarationOrder position in the {@code [[skin-override]]} array (tie-break order)
 * @param patterns         patterns matched against the stable key
 * @param weight           flat weight for every pool the skin belongs to, or {@code null}
 * @param poolWeights      {@code pool-id -> weight}; overrides {@link #weight} for that pool
 * @param exclude          {@code true} to exclude the skin
 */
public record SkinOverride(
        int declarationOrder,
        List<GlobPattern> patterns,
        Set<String> addToPools,
        Set<String> removeFromPools,
        Double weight,
        Map<String, Double> poolWeights,
        boolean exclude
) {
    public SkinOverride {
        // Set.copyOf and Map.copyOf throw on null input or null elements, so absent fields must
        // arrive as empty collections. Set.copyOf also throws on duplicate elements.
        patterns = List.copyOf(patterns);
        addToPools = Set.copyOf(addToPools);
        removeFromPools = Set.copyOf(removeFromPools);
        poolWeights = Map.copyOf(poolWeights);
    }

    /**
     * True when any pattern matches the skin's stable key.
     */
    public boolean matches(String stableKey) {
        // An override with no patterns never matches. The first matching pattern ends the scan.
        for (GlobPattern pattern : patterns) {
            if (pattern.matches(stableKey)) {
                return true;
            }
        }
        return false;
    }
}
