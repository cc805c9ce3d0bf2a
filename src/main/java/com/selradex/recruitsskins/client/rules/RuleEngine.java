package com.selradex.recruitsskins.client.rules;

import com.selradex.recruitsskins.client.skin.StableSkinSelector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Picks exactly one skin for a {@link RecruitSkinContext} against a {@link PreparedRuleBook}.
 *
 * <p>This is a <strong>total</strong> function: it never returns {@code null}, so callers can rely on a
 * {@link Resolution} for every input. {@link #resolve(RecruitSkinContext, long, PreparedRuleBook, PoolLookup, List)}
 * can also emit an optional decision trace.
 *
 * <p>Resolution order:
 * <ol>
 *   <li>Walk the rules in the book's order.</li>
 *   <li>The first enabled rule whose condition {@link RuleCondition#matches matches} is "active". If it is
 *       {@code upstream}, yield {@code skin=null}, {@code ruleId=rule.id()} (NOT {@code null}).
 *       Otherwise combine its pools and pick from the combined candidates.</li>
 *   <li>If the active rule's combined pool is empty, honor its {@link EmptyBehavior}.</li>
 *   <li>If no rule matches, route to the default fallback pool ({@code ruleId=null}) unless
 *       {@code defaults.noMatch} is {@code upstream}.</li>
 * </ol>
 */
public final class RuleEngine {

    /**
     * @param skin           the chosen descriptor, or {@code null} for an upstream fall-through
     * @param ruleId         the rule that fired, or {@code null} only for the default no-match paths
     * @param poolIds        the pools consulted ({@code [fallbackPool]} for the fallback path; empty for a rule's upstream action)
     * @param candidateCount size of the candidate list the selection was drawn from ({@code 0} when there was none)
     * @param overlays       the winning rule's per-layer visibility policy ({@link LayerPolicies#INHERIT} on paths that don't consult a rule)
     * @param reason         WHY this resolution turned out the way it did (observability only)
     */
    public record Resolution<T extends PoolCandidate>(
            T skin,
            String ruleId,
            List<String> poolIds,
            int candidateCount,
            LayerPolicies overlays,
            DecisionReason reason
    ) {
        public Resolution {
            // List.copyOf throws on a null list or a null element, so every path must pass a list,
            // even List.of() for "no pools". The copy also keeps later edits to the caller's list
            // out of the resolution.
            poolIds = List.copyOf(poolIds);
        }

        public boolean isUpstream() {
            // Upstream is keyed on the skin alone, so a NO_CANDIDATES resolution that still
            // carries a ruleId also reads as upstream.
            return skin == null;
        }
    }

    /** Supplies a candidate pool by id; return {@code null} or an empty list for an unknown pool. */
    @FunctionalInterface
    public interface PoolLookup<T extends PoolCandidate> {
        List<T> pool(String poolId);
    }

    /**
     * One record of the resolution walk, in rule order.
     * {@link Outcome#MATCHED} means that rule FIRED and decided the resolution; rules after it are not
     * tried, so they do not appear in the trace.
     */
    public record RuleTrace(String ruleId, int priority, Outcome outcome) {
        public enum Outcome {
            /** Rule is disabled; its condition was not evaluated. */
            DISABLED,
            /** Rule is enabled but its condition did not match. */
            NOT_MATCHED,
            /** Rule matched but its combined pool was empty, so its on-empty behavior applied. */
            EMPTY,
            /** Rule matched and decided the resolution. */
            MATCHED
        }
    }

    private RuleEngine() {
    }

    /** Resolve a single context without building a trace. */
    public static <T extends PoolCandidate> Resolution<T> resolve(
            RecruitSkinContext ctx, long seed, PreparedRuleBook book, PoolLookup<T> pools) {
        return resolve(ctx, seed, book, pools, null);
    }

    /**
     * Resolve a single context and, when {@code trace} is non-null, append one {@link RuleTrace} per rule
     * visited, in rule order. Passing {@code null} is exactly {@link #resolve(RecruitSkinContext, long, PreparedRuleBook, PoolLookup)}:
     * no trace is built.
     */
    public static <T extends PoolCandidate> Resolution<T> resolve(
            RecruitSkinContext ctx, long seed, PreparedRuleBook book, PoolLookup<T> pools,
            List<RuleTrace> trace) {
        // Rules are walked in the book's order, and the first enabled rule that matches ends the
        // walk unless its on-empty behavior falls through.
        for (SkinRule rule : book.rules()) {
            if (!rule.isActive()) {
                record(trace, rule, RuleTrace.Outcome.DISABLED);
                continue;
            }
            if (!rule.condition().matches(ctx)) {
                record(trace, rule, RuleTrace.Outcome.NOT_MATCHED);
                continue;
            }
            // Pools are never looked up for an upstream rule, so poolIds is empty and
            // candidateCount is 0.
            if (rule.action() == SkinRule.Action.UPSTREAM) {
                record(trace, rule, RuleTrace.Outcome.MATCHED);
                return new Resolution<>(null, rule.id(), List.of(), 0, rule.overlays(),
                        DecisionReason.RULE_UPSTREAM);
            }
            List<T> candidates = combine(rule, pools);
            // A non-empty pool always ends the walk, even when select finds no winner because no
            // weight is positive. The result keeps the rule's id, reports NO_CANDIDATES, and later
            // rules are not tried.
            if (!candidates.isEmpty()) {
                record(trace, rule, RuleTrace.Outcome.MATCHED);
                // The rule's salt shifts the seed, so two rules over the same pool can pick
                // different winners for one recruit.
                T winner = select(ctx, seed, rule.selectionSalt(), candidates).orElse(null);
                return new Resolution<>(winner, rule.id(), rule.pools(),
                        candidates.size(), rule.overlays(),
                        winner == null ? DecisionReason.NO_CANDIDATES : DecisionReason.RULE);
            }
            // EMPTY is recorded before the on-empty switch, so the trace also shows EMPTY for
            // rules that fall through to the next rule.
            record(trace, rule, RuleTrace.Outcome.EMPTY);
            switch (rule.onEmpty()) {
                case FALLBACK -> {
                    // The fallback keeps this rule's id and overlays; only the pool changes.
                    return fallback(ctx, seed, book, pools, rule.id(), rule.overlays(),
                            DecisionReason.RULE_EMPTY_FALLBACK);
                }
                case UPSTREAM -> {
                    return new Resolution<>(null, rule.id(), rule.pools(), 0, rule.overlays(),
                            DecisionReason.RULE_EMPTY_UPSTREAM);
                }
                // Any other on-empty behavior continues the walk with the next rule.
                default -> {
                    // fall through to the next rule
                }
            }
        }
        // Reached only when no rule decided the resolution.
        if (book.defaults().noMatch() == EmptyBehavior.UPSTREAM) {
            return new Resolution<>(null, null, List.of(), 0, LayerPolicies.INHERIT,
                    DecisionReason.NO_MATCH_UPSTREAM);
        }
        return fallback(ctx, seed, book, pools, null, LayerPolicies.INHERIT,
                DecisionReason.NO_MATCH_FALLBACK);
    }

    private static <T extends PoolCandidate> Resolution<T> fallback(
            RecruitSkinContext ctx, long seed, PreparedRuleBook book, PoolLookup<T> pools,
            String ruleId, LayerPolicies overlays, DecisionReason reason) {
        // poolIds names the fallback pool even when that pool is missing or empty.
        String poolId = book.defaults().fallbackPool();
        List<T> candidates = pools.pool(poolId);
        if (candidates == null || candidates.isEmpty()) {
            return new Resolution<>(null, ruleId, List.of(poolId), 0, overlays,
                    DecisionReason.NO_CANDIDATES);
        }
        // An empty salt adds nothing, so the fallback draws with the caller's seed unchanged.
        T winner = select(ctx, seed, "", candidates).orElse(null);
        return new Resolution<>(winner, ruleId, List.of(poolId), candidates.size(), overlays,
                winner == null ? DecisionReason.NO_CANDIDATES : reason);
    }

    private static <T extends PoolCandidate> Optional<T> select(
            RecruitSkinContext ctx, long seed, String selectionSalt, List<T> candidates) {
        long effectiveSeed = WeightedSkinSelector.effectiveSeed(seed, selectionSalt);
        // When every weight is exactly 1.0 the stable selector is used; any other weight switches
        // to the weighted draw.
        return WeightedSkinSelector.allUnitWeight(candidates)
                ? StableSkinSelector.select(ctx.recruitId(), effectiveSeed, candidates)
                : WeightedSkinSelector.select(ctx.recruitId(), effectiveSeed, candidates);
    }

    /** Combine a rule's pool ids per its {@code pool_mode}. */
    static <T extends PoolCandidate> List<T> combine(SkinRule rule, PoolLookup<T> pools) {
        List<String> ids = rule.pools();
        if (ids.isEmpty()) {
            return List.of();
        }
        // Single-pool fast path: return the pool as-is without re-copying.
        if (ids.size() == 1 && rule.poolMode() != SkinRule.PoolMode.INTERSECTION) {
            // The lookup's own list is returned uncopied, duplicates included. A single-pool
            // intersection still goes through the switch, which dedupes it by stable key.
            List<T> only = pools.pool(ids.get(0));
            return only == null ? List.of() : only;
        }
        return switch (rule.poolMode()) {
            case UNION -> {
                // The first-added candidate wins on equal weight, so union is deterministic.
                Map<String, T> merged = new LinkedHashMap<>();
                for (String id : ids) {
                    mergeHighestWeight(merged, pools.pool(id));
                }
                // Each stable key appears once, at the position of its first appearance, holding
                // its highest weight.
                yield List.copyOf(merged.values());
            }
            case INTERSECTION -> {
                Map<String, T> current = new LinkedHashMap<>();
                mergeHighestWeight(current, pools.pool(ids.get(0)));
                // The loop stops once nothing remains, and a missing (null) pool empties the set.
                for (int i = 1; i < ids.size() && !current.isEmpty(); i++) {
                    List<T> next = pools.pool(ids.get(i));
                    Map<String, T> retained = new LinkedHashMap<>();
                    if (next != null) {
                        for (T candidate : next) {
                            T existing = current.get(candidate.stableKey());
                            if (existing != null) {
                                // Order follows the later pool. A key listed twice there keeps its
                                // highest weight, as in union; on equal weight the entry kept first stays.
                                T kept = retained.getOrDefault(candidate.stableKey(), existing);
                                retained.put(candidate.stableKey(),
                                        candidate.weight() > kept.weight() ? candidate : kept);
                            }
                        }
                    }
                    current = retained;
                }
                yield List.copyOf(current.values());
            }
            case FIRST_NON_EMPTY -> {
                // If every pool is missing or empty, the result is an empty list.
                List<T> result = List.of();
                for (String id : ids) {
                    List<T> pool = pools.pool(id);
                    if (pool != null && !pool.isEmpty()) {
                        result = pool;
                        break;
                    }
                }
                yield result;
            }
        };
    }

    private static <T extends PoolCandidate> void mergeHighestWeight(Map<String, T> into, List<T> candidates) {
        if (candidates == null) {
            return;
        }
        for (T candidate : candidates) {
            // Replacing a value in a LinkedHashMap keeps the key's first position. On equal weight
            // the earlier candidate is kept.
            into.merge(candidate.stableKey(), candidate,
                    (existing, added) -> added.weight() > existing.weight() ? added : existing);
        }
    }

    private static void record(List<RuleTrace> trace, SkinRule rule, RuleTrace.Outcome outcome) {
        if (trace != null) {
            // Priority is only reported; the walk order comes from the book.
            trace.add(new RuleTrace(rule.id(), rule.priority(), outcome));
        }
    }

    /** Convenience for callers that want a detached trace list to pass into {@link #resolve}. */
    public static List<RuleTrace> newTrace() {
        return new ArrayList<>();
    }
}
