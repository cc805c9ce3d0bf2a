package com.selradex.recruitsskins.client.rules;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable, validated ruleBook ready for matching.
 *
 * <p>A rejected load is represented by {@code valid == false} and reported
 * through diagnostics.
 */
public record PreparedRuleBook(
        boolean valid,
        int schemaVersion,
        String sourceDigest,
        RuleBookDefaults defaults,
        Map<String, PoolDefinition> pools,
        List<SkinOverride> skinOverrides,
        List<WeaponOverride> weaponOverrides,
        List<SkinRule> rules,
        ContextRequirements requirements,
        List<RuleDiagnostic> diagnostics) {

    /**
     * The copies keep the record immutable. The pools copy preserves the caller's iteration order,
     * which PoolBinder carries into the bound order.
     */
    public PreparedRuleBook {
        pools = Collections.unmodifiableMap(new LinkedHashMap<>(pools));
        skinOverrides = List.copyOf(skinOverrides);
        weaponOverrides = List.copyOf(weaponOverrides);
        rules = List.copyOf(rules);
        diagnostics = List.copyOf(diagnostics);
    }

    /**
     * Builds a valid book, sorting {@code rules} into evaluation order
     * (descending priority, then declaration order, then id) and precomputing
     * the union of everything the active rules read.
     */
    public static PreparedRuleBook of(
            int schemaVersion,
            String sourceDigest,
            RuleBookDefaults defaults,
            Map<String, PoolDefinition> pools,
            List<SkinOverride> skinOverrides,
            List<WeaponOverride> weaponOverrides,
            List<SkinRule> rules,
            List<RuleDiagnostic> diagnostics) {
        // Example: priorities 5, 10, 10 at declaration orders 0, 2, 1 evaluate as the 10 at order
        // 1, then the 10 at order 2, then the 5. The id decides only when priority and declaration
        // order both tie.
        List<SkinRule> ordered = rules.stream()
                .sorted(Comparator.comparingInt(SkinRule::priority).reversed()
                        .thenComparingInt(SkinRule::declarationOrder)
                        .thenComparing(SkinRule::id))
                .toList();
        return new PreparedRuleBook(true, schemaVersion, sourceDigest, defaults, pools,
                skinOverrides, weaponOverrides, ordered, requirementsOf(ordered, weaponOverrides), diagnostics);
    }

    /**
     * When any weapon-item read is needed and a weapon override depends on
     * tags, both hands are required as well.
     */
    private static ContextRequirements requirementsOf(
            List<SkinRule> rules, List<WeaponOverride> weaponOverrides) {
        ContextRequirements.Collector collector = new ContextRequirements.Collector();
        for (SkinRule rule : rules) {
            // Inactive rules add no reads, so deactivating a rule can shrink what the resolver
            // reads from the recruit.
            if (rule.isActive()) {
                rule.condition().contributeRequirements(collector);
            }
        }
        ContextRequirements built = collector.build();
        // When no hand read is required, the weapon overrides' tag needs are not added.
        if (!built.mainHandItem() && !built.offHandItem()) {
            return built;
        }
        // Tag-based overrides are applied to both hands' categories, so both hands must be read
        // for them to apply.
        boolean overrideNeedsTags = weaponOverrides.stream().anyMatch(WeaponOverride::needsTags);
        return overrideNeedsTags
                ? built.merge(new ContextRequirements.Collector().needBothHands(true).build())
                : built;
    }

    /** The synthesized book equivalent to no ruleBook: every skin in pool {@code all}. */
    public static PreparedRuleBook allSkins(List<RuleDiagnostic> diagnostics) {
        // The literal pattern must compile; orElseThrow turns a failure into an exception, not a
        // diagnostic.
        PoolDefinition all = new PoolDefinition(RuleBookDefaults.ALL_POOL,
                List.of(GlobPattern.compile("**/*.png").orElseThrow()), List.of());
        // There are no rules, so ContextRequirements.NONE applies and nothing is read from the
        // recruit.
        return new PreparedRuleBook(true, RuleBookLimits.SCHEMA_VERSION, "", RuleBookDefaults.DEFAULT,
                Map.of(RuleBookDefaults.ALL_POOL, all), List.of(), List.of(), List.of(),
                ContextRequirements.NONE, diagnostics);
    }

    /** A book whose load failed: invalid and empty, carrying only its diagnostics. */
    public static PreparedRuleBook rejected(String sourceDigest, List<RuleDiagnostic> diagnostics) {
        // With no pools, binding this book produces no rosters.
        return new PreparedRuleBook(false, 0, sourceDigest, RuleBookDefaults.DEFAULT,
                Map.of(), List.of(), List.of(), List.of(), ContextRequirements.NONE, diagnostics);
    }

    /** Copy carrying replacement diagnostics. */
    public PreparedRuleBook withDiagnostics(List<RuleDiagnostic> replacement) {
        return new PreparedRuleBook(valid, schemaVersion, sourceDigest, defaults, pools,
                skinOverrides, weaponOverrides, rules, requirements, replacement);
    }

    public PoolDefinition pool(String id) {
        return pools.get(id);
    }

    public boolean hasRules() {
        return !rules.isEmpty();
    }

    public long errorCount() {
        return diagnostics.stream().filter(RuleDiagnostic::isError).count();
    }

    public long warningCount() {
        // Every diagnostic that is not an error counts as a warning.
        return diagnostics.size() - errorCount();
    }
}
