/*
 * Turns a rule book's pools into frozen, weighted rosters over the loaded skin keys in four
 * passes. First, each declared pool gets the keys its include/exclude patterns accept. Then skin
 * overrides, in declaration order, exclude keys, add or remove keys from pools and set weights.
 * Next, each pool is frozen with each member's effective weight, and excluded or non-positive
 * entries are dropped. Last, warnings are raised for keys that no pool can select. The class holds
 * no state; everything lives in locals of `bind` and the returned `Bound`.
 */
package com.selradex.recruitsskins.client.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expands the source-file pools of a {@link PreparedRuleBook} against the set
 * of loaded skin keys into bound, weighted rosters.
 *
 * <p>Binding is deterministic for a fixed key set.
 *
 * <p>Weight precedence: a pool-scoped {@code poolWeights} override wins over the
 * masked {@code weight}; everything else weighs {@code 1.0}. {@code add/remove
 * FromPools} mutate membership before binding.
 */
public final class PoolBinder {

    private static final double DEFAULT_WEIGHT = 1.0;

    private PoolBinder() {
    }

    /** Bound pools: pool id → insertion-ordered skin key → positive weight. */
    public record Bound(Map<String, Map<String, Double>> pools, List<RuleDiagnostic> diagnostics) {

        /**
         * Each member map is copied into a new `LinkedHashMap` before wrapping, so insertion order
         * survives and later changes to the caller's maps do not reach the bound result.
         */
        public Bound {
            Map<String, Map<String, Double>> frozen = new LinkedHashMap<>();
            pools.forEach((id, members) -> frozen.put(id, Collections.unmodifiableMap(new LinkedHashMap<>(members))));
            pools = Collections.unmodifiableMap(frozen);
            diagnostics = List.copyOf(diagnostics);
        }

        /** Members of a pool, empty when the pool is unknown. */
        public Map<String, Double> pool(String id) {
            // An unknown id yields an empty immutable map rather than null, so callers can iterate
            // without a check.
            return pools.getOrDefault(id, Map.of());
        }
    }

    public static Bound bind(PreparedRuleBook book, Collection<String> stableKeys) {
        List<RuleDiagnostic> diagnostics = new ArrayList<>();

        // 1. Source-file membership, in stableKeys order.
        Map<String, Set<String>> membership = new LinkedHashMap<>();
        // Pools are visited in the book's map order, and members in the iteration order of
        // `stableKeys`, so the roster order depends on the order of the collection the caller
        // passes.
        for (PoolDefinition pool : book.pools().values()) {
            Set<String> members = new LinkedHashSet<>();
            for (String key : stableKeys) {
                if (pool.contains(key)) {
                    members.add(key);
                }
            }
            membership.put(pool.id(), members);
        }

        // 2. Declaration-ordered overrides.
        Map<String, Double> globalWeights = new HashMap<>();
        Map<String, Map<String, Double>> perPoolWeights = new HashMap<>();
        Set<String> excluded = new LinkedHashSet<>();

        // Overrides are applied one after another, so a later override's weight replaces an
        // earlier one for the same key. An exclusion, once set, is never undone by a later
        // override.
        for (SkinOverride override : book.skinOverrides()) {
            for (String key : stableKeys) {
                if (!override.matches(key)) {
                    continue;
                }
                if (override.exclude()) {
                    excluded.add(key);
                }
                // `computeIfAbsent` lets `addToPools` create a pool that the book never declared;
                // such a pool is bound like any other.
                override.addToPools().forEach(poolId -> membership
                        .computeIfAbsent(poolId, p -> new LinkedHashSet<>()).add(key));
                // Removing a key from an unknown pool does nothing. A key that is removed and
                // later re-added moves to the end of that pool's order.
                override.removeFromPools().forEach(poolId -> {
                    Set<String> members = membership.get(poolId);
                    if (members != null) {
                        members.remove(key);
                    }
                });
                if (override.weight() != null) {
                    globalWeights.put(key, override.weight());
                }
                override.poolWeights().forEach((poolId, weight) -> perPoolWeights
                        .computeIfAbsent(poolId, p -> new HashMap<>()).put(key, weight));
            }
        }

        // 3. Freeze with weights, dropping excluded and non-positive entries.
        Map<String, Map<String, Double>> bound = new LinkedHashMap<>();
        // Collects every key that has a positive weight in at least one pool, for the orphan pass
        // below.
        Set<String> reachable = new LinkedHashSet<>();

        for (Map.Entry<String, Set<String>> entry : membership.entrySet()) {
            String poolId = entry.getKey();
            Map<String, Double> members = new LinkedHashMap<>();
            for (String key : entry.getValue()) {
                if (excluded.contains(key)) {
                    continue;
                }
                // For example, a key with a global weight of 2.0 and `poolWeights` {elite: 0} is
                // dropped from `elite` but keeps weight 2.0 in every other pool it belongs to.
                double weight = effectiveWeight(poolId, key, globalWeights, perPoolWeights);
                if (weight <= 0.0) {
                    continue;
                }
                members.put(key, weight);
                reachable.add(key);
            }
            // The pool is stored even when every member was filtered out, so it binds as an empty
            // map instead of disappearing.
            bound.put(poolId, members);
        }

        // 4. Diagnostics: surface skins that can never be selected.
        int orphans = 0;
        for (String key : stableKeys) {
            if (reachable.contains(key)) {
                continue;
            }
            // At most ten per-key warnings are issued. For example, 13 orphans give ten individual
            // warnings and then one summary warning: "and 3 further".
            if (++orphans <= 10) {
                diagnostics.add(RuleDiagnostic.warning("skins." + key, excluded.contains(key)
                        ? "excluded by a skinOverride; loaded but never selected"
                        : "in no pool; loaded but never selected"));
            }
        }
        if (orphans > 10) {
            diagnostics.add(RuleDiagnostic.warning("skins",
                    "and " + (orphans - 10) + " further skin(s) that no pool can select"));
        }
        return new Bound(bound, diagnostics);
    }

    /**
     * A pool-scoped weight for this exact pool and key wins. Otherwise the key's global weight
     * applies, and otherwise 1.0.
     */
    private static double effectiveWeight(String poolId, String key,
            Map<String, Double> globalWeights,
            Map<String, Map<String, Double>> perPoolWeights) {
        Map<String, Double> pooled = perPoolWeights.get(poolId);
        if (pooled != null) {
            Double overridden = pooled.get(key);
            if (overridden != null) {
                return overridden;
            }
        }
        return globalWeights.getOrDefault(key, DEFAULT_WEIGHT);
    }
}
