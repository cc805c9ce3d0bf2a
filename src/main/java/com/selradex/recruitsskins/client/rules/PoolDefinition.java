package com.selradex.recruitsskins.client.rules;

import java.util.List;

/**
 * One named roster: ordered include patterns minus ordered exclude patterns.
 * Membership is a pure function of the stable key.
 */
public record PoolDefinition(String id, List<GlobPattern> include, List<GlobPattern> exclude) {

    /**
     * These are defensive copies; List.copyOf also rejects a null list or null patterns.
     */
    public PoolDefinition {
        include = List.copyOf(include);
        exclude = List.copyOf(exclude);
    }

    /** True when the stable key is a member of this pool. */
    public boolean contains(String stableKey) {
        // A key needs at least one include match and no exclude match. With no include patterns,
        // nothing is ever a member.
        boolean included = false;
        for (GlobPattern pattern : include) {
            if (pattern.matches(stableKey)) {
                included = true;
                break;
            }
        }
        if (!included) {
            return false;
        }
        for (GlobPattern pattern : exclude) {
            if (pattern.matches(stableKey)) {
                return false;
            }
        }
        return true;
    }

    /** True when this pool was declared with no include patterns at all. */
    public boolean isPathEmpty() {
        return include.isEmpty();
    }
}
