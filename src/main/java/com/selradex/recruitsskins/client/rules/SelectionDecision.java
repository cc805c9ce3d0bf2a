package com.selradex.recruitsskins.client.rules;

import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.selradex.recruitsskins.config.OverlayPolicy;
import com.selradex.recruitsskins.config.TeamOverlayMode;

import java.util.List;

/**
 * What to render for one recruit.
 *
 * <ul>
 *   <li>upstream — {@code skin == null}: leave the upstream skin untouched and suppress no overlays.</li>
 *   <li>skinned — {@code skin != null}, render this descriptor.</li>
 * </ul>
 */
public record SelectionDecision(
        SkinDescriptor skin,
        String ruleId,
        List<String> pools,
        int candidateCount,
        LayerPolicies overlays,
        DecisionReason reason
) {
    /** Upstream sentinel: the book fired nothing and defaults say upstream. */
    public static final SelectionDecision UPSTREAM =
            new SelectionDecision(null, null, List.of(), 0, LayerPolicies.INHERIT,
                    DecisionReason.NO_MATCH_UPSTREAM);

    public SelectionDecision {
        // A null pools list throws. Null overlays become INHERIT, so the layer switches below
        // never see null.
        pools = List.copyOf(pools);
        overlays = overlays == null ? LayerPolicies.INHERIT : overlays;
    }

    /**
     * Flat-mode decision: the already chosen descriptor, the size of the pool it was picked from, and
     * {@link DecisionReason#FLAT}. It carries {@link LayerPolicies#INHERIT}, so overlays fall through
     * to the global config.
     */
    public static SelectionDecision flat(SkinDescriptor skin, int candidateCount) {
        return new SelectionDecision(skin, null, List.of(), candidateCount, LayerPolicies.INHERIT,
                DecisionReason.FLAT);
    }

    public static SelectionDecision of(RuleEngine.Resolution<WeightedSkin> resolution) {
        WeightedSkin winner = resolution.skin();
        // Only the descriptor survives; the winning candidate's weight is dropped.
        return new SelectionDecision(winner == null ? null : winner.skin(), resolution.ruleId(),
                resolution.poolIds(), resolution.candidateCount(), resolution.overlays(),
                resolution.reason());
    }

    /** True when a descriptor should replace the upstream skin. */
    public boolean hasSkin() {
        return skin != null;
    }

    /** Resolve the team layer, with {@link LayerPolicy#INHERIT} deferring to the global config. */
    public boolean suppressesTeamLayer(TeamOverlayMode configured, boolean teamed) {
        // Without a skin nothing is suppressed, whatever the rule's policy.
        if (skin == null) {
            return false;
        }
        // The rule's layer policy is translated into the config's team mode: SHOW keeps the
        // upstream behavior, HIDE turns the layer off.
        TeamOverlayMode resolved = switch (overlays.team()) {
            case INHERIT -> configured;
            case SHOW -> TeamOverlayMode.UPSTREAM;
            case HIDE -> TeamOverlayMode.OFF;
            case TEAM_ONLY -> TeamOverlayMode.TEAM_ONLY;
        };
        // Passes true because this point is reached only with a skin.
        return OverlayPolicy.suppressTeamLayer(resolved, true, teamed);
    }

    public boolean suppressesBiomeLayer(boolean configuredApply) {
        if (skin == null) {
            return false;
        }
        return OverlayPolicy.suppressBiomeLayer(applies(overlays.biome(), configuredApply), true);
    }

    public boolean suppressesCompanionLayer(boolean configuredApply) {
        if (skin == null) {
            return false;
        }
        return OverlayPolicy.suppressCompanionLayer(applies(overlays.companion(), configuredApply), true);
    }

    private static boolean applies(LayerPolicy policy, boolean configured) {
        return switch (policy) {
            // TEAM_ONLY has no meaning for these layers, so it defers to the config like INHERIT.
            case INHERIT, TEAM_ONLY -> configured;
            case SHOW -> true;
            case HIDE -> false;
        };
    }
}
