/*
 * Checks how a SelectionDecision combines its per-layer LayerPolicy with config settings to decide
 * whether the team, biome and companion overlays are suppressed. SHOW and HIDE override the
 * config, INHERIT follows it, and a decision without a skin suppresses nothing.
 */
package com.selradex.recruitsskins.client.rules;

import static com.selradex.recruitsskins.config.TeamOverlayMode.OFF;
import static com.selradex.recruitsskins.config.TeamOverlayMode.TEAM_ONLY;
import static com.selradex.recruitsskins.config.TeamOverlayMode.UPSTREAM;
import static org.junit.jupiter.api.Assertions.*;

import com.selradex.recruitsskins.client.skin.ArmModel;
import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.selradex.recruitsskins.config.TeamOverlayMode;

import java.util.List;

import org.junit.jupiter.api.Test;

class SelectionDecisionTest {

    private static final SkinDescriptor SKIN = new SkinDescriptor("a.png", 1L, "", ArmModel.CLASSIC, null);

    /**
     * All three layers get the same policy.
     */
    private static SelectionDecision decision(SkinDescriptor skin, LayerPolicy policy) {
        return new SelectionDecision(skin, "r", List.of(), 1, new LayerPolicies(policy, policy, policy),
                DecisionReason.RULE);
    }

    /**
     * Encodes six calls as pairs, one pair per mode (OFF, TEAM_ONLY, UPSTREAM), with the second
     * argument false and then true. An x marks suppression, so INHERIT gives 'xx x- --'.
     */
    private static String team(SelectionDecision decision) {
        StringBuilder out = new StringBuilder();
        for (TeamOverlayMode mode : new TeamOverlayMode[]{OFF, TEAM_ONLY, UPSTREAM}) {
            out.append(decision.suppressesTeamLayer(mode, false) ? 'x' : '-')
                    .append(decision.suppressesTeamLayer(mode, true) ? 'x' : '-').append(' ');
        }
        return out.toString().trim();
    }

    @Test
    void teamLayerFollowsTheRuleElseTheConfig() {
        // Under INHERIT, OFF always suppresses the team layer, TEAM_ONLY suppresses it only when
        // the second argument is false, and UPSTREAM never does.
        assertEquals("xx x- --", team(decision(SKIN, LayerPolicy.INHERIT)));
        assertEquals("-- -- --", team(decision(SKIN, LayerPolicy.SHOW)));
        assertEquals("xx xx xx", team(decision(SKIN, LayerPolicy.HIDE)));
        // The TEAM_ONLY policy repeats the TEAM_ONLY mode's pattern whatever mode is configured.
        assertEquals("x- x- x-", team(decision(SKIN, LayerPolicy.TEAM_ONLY)));
        for (LayerPolicy policy : LayerPolicy.values()) {
            assertEquals("-- -- --", team(decision(null, policy)));
        }
    }

    @Test
    void biomeAndCompanionLayersFollowTheRuleElseTheConfig() {
        for (LayerPolicy policy : LayerPolicy.values()) {
            SelectionDecision skinned = decision(SKIN, policy);
            for (boolean configured : new boolean[]{false, true}) {
                // && binds tighter than ||, so SHOW always draws, HIDE never does, and the other
                // policies draw exactly when the config does.
                boolean drawn = policy == LayerPolicy.SHOW || policy != LayerPolicy.HIDE && configured;
                assertEquals(!drawn, skinned.suppressesBiomeLayer(configured), policy + " " + configured);
                assertEquals(!drawn, skinned.suppressesCompanionLayer(configured), policy + " " + configured);
                assertFalse(decision(null, policy).suppressesBiomeLayer(configured));
                assertFalse(decision(null, policy).suppressesCompanionLayer(configured));
            }
        }
        // The assertions fix the constructor order as team, biome, companion.
        SelectionDecision mixed = new SelectionDecision(SKIN, "r", List.of(), 1,
                new LayerPolicies(LayerPolicy.HIDE, LayerPolicy.SHOW, LayerPolicy.HIDE), DecisionReason.RULE);
        assertFalse(mixed.suppressesBiomeLayer(false));
        assertTrue(mixed.suppressesCompanionLayer(true));
        assertTrue(mixed.suppressesTeamLayer(UPSTREAM, true));
    }
}
