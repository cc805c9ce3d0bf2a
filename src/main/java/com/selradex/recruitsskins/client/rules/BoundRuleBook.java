package com.selradex.recruitsskins.client.rules;

import com.selradex.recruitsskins.client.skin.SkinDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link PreparedRuleBook} bound to the current skin descriptors.
 *
 * <p>Pools hold {@link SkinDescriptor}s rather than keys, so a lookup needs no further key
 * resolution.
 */
public record BoundRuleBook(
        PreparedRuleBook definition,
        Map<String, List<WeightedSkin>> pools,
        Source source,
        List<RuleDiagnostic> bindDiagnostics
) {
    /** Where the active definition came from. */
    public enum Source {
        FILE,
        LAST_KNOWN_GOOD,
        DEGRADED
    }

    /**
     * One shared instance with an empty definition, no pools and source FILE, so isFallingBack is
     * false for it.
     */
    private static final BoundRuleBook EMPTY =
            new BoundRuleBook(PreparedRuleBook.allSkins(List.of()), Map.of(),
                    Source.FILE, List.of());

    public BoundRuleBook {
        // LinkedHashMap keeps the caller's pool order. Each member list is copied, so later
        // changes to the input do not reach this book.
        Map<String, List<WeightedSkin>> frozen = new LinkedHashMap<>();
        pools.forEach((id, members) -> frozen.put(id, List.copyOf(members)));
        pools = Collections.unmodifiableMap(frozen);
        bindDiagnostics = List.copyOf(bindDiagnostics);
    }

    public static BoundRuleBook empty() {
        return EMPTY;
    }

    /**
     * Binds a definition to the given descriptors.
     *
     * <p>Descriptors are keyed by {@code stableKey}; when two share a key, the later one wins.
     * Pool members whose key has no descriptor are skipped.
     */
    public static BoundRuleBook bind(PreparedRuleBook definition,
                                     List<SkinDescriptor> descriptors, Source source) {
        // A later descriptor with the same key replaces the earlier one but keeps the first one's
        // position.
        Map<String, SkinDescriptor> byKey = new LinkedHashMap<>();
        for (SkinDescriptor descriptor : descriptors) {
            byKey.put(descriptor.stableKey(), descriptor);
        }

        // Only keys that have a descriptor are handed to the binder.
        PoolBinder.Bound bound = PoolBinder.bind(definition, byKey.keySet());

        Map<String, List<WeightedSkin>> pools = new LinkedHashMap<>();
        bound.pools().forEach((poolId, members) -> {
            List<WeightedSkin> candidates = new ArrayList<>(members.size());
            members.forEach((key, weight) -> {
                SkinDescriptor descriptor = byKey.get(key);
                // A key without a descriptor is skipped, so a pool can end up shorter than its
                // definition.
                if (descriptor != null) {
                    candidates.add(new WeightedSkin(descriptor, weight));
                }
            });
            // The pool is stored even when it has no candidates, so it still counts in summary's
            // pool total.
            pools.put(poolId, candidates);
        });

        return new BoundRuleBook(definition, pools, source, bound.diagnostics());
    }

    public RuleEngine.PoolLookup<WeightedSkin> lookup() {
        // An unknown pool id yields an empty list, never null, exactly as pool does.
        return id -> pools.getOrDefault(id, List.of());
    }

    /** Which context fields this definition reads. */
    public ContextRequirements requirements() {
        return definition.requirements();
    }

    public List<WeightedSkin> pool(String id) {
        return pools.getOrDefault(id, List.of());
    }

    /** Whether this book did not come from the file just read. */
    public boolean isFallingBack() {
        return source != Source.FILE;
    }

    /** Everything to surface: preparation problems first, then the binding ones. */
    public List<RuleDiagnostic> diagnostics() {
        // With no binding diagnostics the preparation list is returned as is, without copying.
        if (bindDiagnostics.isEmpty()) {
            return definition.diagnostics();
        }
        List<RuleDiagnostic> all = new ArrayList<>(definition.diagnostics());
        all.addAll(bindDiagnostics);
        return List.copyOf(all);
    }

    public RuleBookSummary summary() {
        long enabled = definition.rules().stream().filter(SkinRule::isActive).count();
        // Total candidates across all pools. A skin in two pools counts twice, so pools of 3 and 2
        // give 5.
        int eligible = pools.values().stream().mapToInt(List::size).sum();
        List<RuleDiagnostic> all = diagnostics();
        // Everything that is not an error counts as a warning. For example, 5 diagnostics with 2
        // errors give 3 warnings.
        int errors = (int) all.stream().filter(RuleDiagnostic::isError).count();
        return new RuleBookSummary(
                source,
                definition.sourceDigest(),
                pools.size(),
                definition.rules().size(),
                (int) enabled,
                definition.skinOverrides().size(),
                definition.weaponOverrides().size(),
                eligible,
                errors,
                all.size() - errors);
    }
}
