package com.selradex.recruitsskins.client.rules;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * One pack rule. Either selects skins from one or more named pools ({@link Action#SELECT}) or hands
 * the recruit straight to the upstream skin ({@link Action#UPSTREAM}).
 *
 * @param id               stable, file-unique id
 * @param priority         rule priority, reported in traces
 * @param declarationOrder position in the {@code [[rules]]} array (tie-break order)
 * @param enabled          disabled rules are skipped during resolution
 * @param action           {@link Action#SELECT} or {@link Action#UPSTREAM}
 * @param pools            pool ids to draw from (length 1 unless {@code poolMode} combines several)
 * @param poolMode         how multiple pools combine
 * @param onEmpty          what to do when the combined pool has no candidates
 * @param selectionSalt    added (as a hash) to the selection seed so two rules with identical
 *                         conditions don't pick the same weighted winner for one recruit.
 *                         Ignored by {@code upstream}.
 * @param overlays         per-layer visibility when this rule skins the entity
 * @param condition        match tree (always evaluatable)
 */
public record SkinRule(
        String id,
        int priority,
        int declarationOrder,
        boolean enabled,
        Action action,
        List<String> pools,
        PoolMode poolMode,
        EmptyBehavior onEmpty,
        String selectionSalt,
        LayerPolicies overlays,
        RuleCondition condition
) {
    public SkinRule {
        // A null salt becomes "", so its seed offset is zero. Null overlays become INHERIT. A null
        // pools list throws.
        pools = List.copyOf(pools);
        selectionSalt = selectionSalt == null ? "" : selectionSalt;
        overlays = overlays == null ? LayerPolicies.INHERIT : overlays;
    }

    /**
     * Reflects only the enabled flag.
     */
    public boolean isActive() {
        return enabled;
    }

    /** What happens when a rule matches and resolves to this. */
    public enum Action {
        /** Select a skin from {@link #pools} and skin the entity with it. */
        SELECT,
        /** Leave this recruit to the upstream skin (no skin selected). */
        UPSTREAM;

        public static Optional<Action> parse(String raw) {
            if (raw == null) {
                return Optional.empty();
            }
            // Trimmed and case-insensitive. Unknown text yields empty and leaves the decision to
            // the caller.
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "select" -> Optional.of(SELECT);
                case "upstream" -> Optional.of(UPSTREAM);
                default -> Optional.empty();
            };
        }

        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** How a rule combines more than one pool. Outside intersection, one pool is used unchanged. */
    public enum PoolMode {
        /** Concatenate every pool, keeping each skin once at its highest listed weight. */
        UNION,
        /** Keep only skins present in every pool. */
        INTERSECTION,
        /** First pool with at least one candidate supplies the draw. */
        FIRST_NON_EMPTY;

        public static Optional<PoolMode> parse(String raw) {
            if (raw == null) {
                return Optional.empty();
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "union" -> Optional.of(UNION);
                case "intersection" -> Optional.of(INTERSECTION);
                // Only the underscore spelling parses; "first-non-empty" yields empty.
                case "first_non_empty" -> Optional.of(FIRST_NON_EMPTY);
                default -> Optional.empty();
            };
        }

        public String lowerName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
