/*
 * Drives RuleEngine against fixed in-memory pools instead of bound skins. combine merges the pools
 * a rule names under its poolMode. resolve walks the rules for one recruit context and seed, and
 * returns a Resolution with the skin, rule id, pool ids, candidate count, overlay policies and
 * DecisionReason. An optional trace list records each rule visited. The last test compares rules
 * mode with StableSkinSelector's flat draw.
 */
package com.selradex.recruitsskins.client.rules;

import static com.selradex.recruitsskins.client.rules.RuleBookParserTest.book;
import static org.junit.jupiter.api.Assertions.*;

import com.selradex.recruitsskins.client.rules.RuleEngine.Resolution;
import com.selradex.recruitsskins.client.rules.RuleEngine.RuleTrace;
import com.selradex.recruitsskins.client.skin.ArmModel;
import com.selradex.recruitsskins.client.skin.SkinDescriptor;
import com.selradex.recruitsskins.client.skin.StableSkinSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RuleEngineTest {

    /**
     * A fixed recruit id keeps every draw repeatable.
     */
    private static final RecruitSkinContext CTX = RecruitSkinContext.bare(new UUID(7, 11));

    private static WeightedSkin skin(String key, double weight) {
        return new WeightedSkin(descriptor(key), weight);
    }

    private static SkinDescriptor descriptor(String key) {
        return new SkinDescriptor(key, StableSkinSelector.selectionHash64(key), "", ArmModel.CLASSIC, null);
    }

    /**
     * y.png weighs 2 in a and 5 in b, e is declared but empty, and all holds each key once at
     * weight 1.
     */
    private static final Map<String, List<WeightedSkin>> POOLS = Map.of(
            "a", List.of(skin("x.png", 1), skin("y.png", 2)),
            "b", List.of(skin("y.png", 5), skin("z.png", 1)),
            "e", List.of(),
            "all", List.of(skin("x.png", 1), skin("y.png", 1), skin("z.png", 1)));
    /**
     * Returns null for an id not in the map, and combine treats such a pool as contributing
     * nothing.
     */
    private static final RuleEngine.PoolLookup<WeightedSkin> LOOKUP = POOLS::get;

    private static List<String> combine(String mode, String pools, RuleEngine.PoolLookup<WeightedSkin> lookup) {
        // Pools a, b and e are declared only so the rule's references validate. Their includes do
        // not matter, because contents come from the lookup.
        SkinRule rule = book("[pools.a]\ninclude=['a']\n[pools.b]\ninclude=['b']\n[pools.e]\ninclude=['e']\n"
                + "[[rules]]\nid='r'\npoolMode='" + mode + "'\npools=[" + pools + "]\n").rules().get(0);
        return RuleEngine.combine(rule, lookup).stream().map(s -> s.stableKey() + "=" + s.weight()).toList();
    }

    private static Resolution<WeightedSkin> resolve(String toml, List<RuleTrace> trace) {
        // Pools a and e are appended after the given TOML, and every resolve here uses seed 42.
        return RuleEngine.resolve(CTX, 42L, book(toml + "\n[pools.a]\ninclude=['a']\n[pools.e]\ninclude=['e']\n"),
                LOOKUP, trace);
    }

    private static Resolution<WeightedSkin> onEmpty(String head, String behaviour) {
        // Rule r draws from the empty pool e and hides the team layer. Rule next, at priority -1,
        // is tried after it and draws from a.
        return resolve(head + "[[rules]]\nid='r'\npools=['e']\nteamOverlay='hide'\nonEmpty='" + behaviour
                + "'\n[[rules]]\nid='next'\npools=['a']\npriority=-1\n", null);
    }

    @Test
    void poolModesCombineCandidates() {
        // Union keeps each key once, in first-seen order, and y.png carries 5.0 (its weight in b)
        // rather than 2.0 from a.
        assertEquals(List.of("x.png=1.0", "y.png=5.0", "z.png=1.0"), combine("union", "'a', 'b'", LOOKUP));
        // Intersection keeps only keys present in every pool, so an empty or unknown pool empties
        // it. first_non_empty takes the first pool that has skins, here b after e.
        assertEquals(List.of("y.png=5.0"), combine("intersection", "'a', 'b'", LOOKUP));
        assertEquals(List.of(), combine("intersection", "'a', 'e'", LOOKUP));
        assertEquals(List.of(), combine("intersection", "'a', 'b'", id -> id.equals("a") ? POOLS.get(id) : null));
        assertEquals(List.of("y.png=5.0", "z.png=1.0"), combine("first_non_empty", "'e', 'b', 'a'", LOOKUP));
        assertEquals(List.of(), combine("first_non_empty", "'e'", id -> null));
        assertEquals(List.of(), combine("union", "'a'", id -> null));
    }

    @Test
    void emptyRuleFollowsItsOnEmpty() {
        Resolution<WeightedSkin> cont = onEmpty("", "continue");
        // continue passes to rule next, whose pool a gives two candidates.
        assertEquals("next", cont.ruleId());
        assertEquals(DecisionReason.RULE, cont.reason());
        assertEquals(2, cont.candidateCount());

        Resolution<WeightedSkin> fallback = onEmpty("", "fallback");
        // fallback keeps r as the deciding rule, along with its hidden team layer, but draws from
        // the default all pool.
        assertEquals("r", fallback.ruleId());
        assertEquals(List.of("all"), fallback.poolIds());
        assertEquals(DecisionReason.RULE_EMPTY_FALLBACK, fallback.reason());
        assertEquals(LayerPolicy.HIDE, fallback.overlays().team());
        assertNotNull(fallback.skin());

        // When the fallback pool is itself empty, no skin is chosen.
        Resolution<WeightedSkin> noFallbackSkins = onEmpty("[defaults]\nfallbackPool='e'\n", "fallback");
        assertNull(noFallbackSkins.skin());
        assertEquals(DecisionReason.NO_CANDIDATES, noFallbackSkins.reason());

        Resolution<WeightedSkin> upstream = onEmpty("", "upstream");
        assertTrue(upstream.isUpstream());
        assertEquals("r", upstream.ruleId());
        assertEquals(DecisionReason.RULE_EMPTY_UPSTREAM, upstream.reason());
    }

    @Test
    void unmatchedAndUpstreamRulesAndZeroWeights() {
        String bowmen = "[[rules]]\nid='r'\npools=['a']\nwhen={unitTypes=['bowman']}\n";
        // The bare context matches no unitTypes condition, so the default fallback draws from the
        // three skins in all.
        Resolution<WeightedSkin> fallback = resolve(bowmen, null);
        assertNull(fallback.ruleId());
        assertEquals(List.of("all"), fallback.poolIds());
        assertEquals(DecisionReason.NO_MATCH_FALLBACK, fallback.reason());
        assertEquals(3, fallback.candidateCount());

        Resolution<WeightedSkin> upstream = resolve("[defaults]\nnoMatch='upstream'\n" + bowmen, null);
        assertTrue(upstream.isUpstream());
        assertNull(upstream.ruleId());
        assertEquals(DecisionReason.NO_MATCH_UPSTREAM, upstream.reason());

        // An action rule sends the recruit upstream with no pools while still carrying its own
        // overlay policies.
        Resolution<WeightedSkin> action = resolve("[[rules]]\nid='u'\naction='upstream'\nbiomeOverlay='show'\n", null);
        assertTrue(action.isUpstream());
        assertEquals("u", action.ruleId());
        assertEquals(List.of(), action.poolIds());
        assertEquals(LayerPolicy.SHOW, action.overlays().biome());
        assertEquals(DecisionReason.RULE_UPSTREAM, action.reason());

        // A pool whose only skin weighs 0 leaves rule z with no candidates, and the later rule is
        // not tried.
        PreparedRuleBook zero = book("[pools.a]\ninclude=['a']\n[[rules]]\nid='z'\npools=['a']\n"
                + "[[rules]]\nid='later'\npools=['all']\npriority=-1\n");
        Resolution<WeightedSkin> none = RuleEngine.resolve(CTX, 1L, zero,
                id -> id.equals("a") ? List.of(skin("x.png", 0)) : POOLS.get(id));
        assertNull(none.skin());
        assertEquals("z", none.ruleId());
        assertEquals(DecisionReason.NO_CANDIDATES, none.reason());
    }

    @Test
    void traceListsRulesInPriorityOrderUpToTheDecidingOne() {
        List<RuleTrace> trace = new ArrayList<>();
        // Rules are declared lowest priority first. The trace runs from priority 5 downward and
        // stops at matched, so after never appears.
        Resolution<WeightedSkin> traced = resolve("rules = [{id='after', pools=['a'], priority=1},"
                + "{id='matched', pools=['a'], priority=2}, {id='empty', pools=['e'], priority=3},"
                + "{id='notmatched', pools=['a'], priority=4, when={unitTypes=['bowman']}},"
                + "{id='disabled', pools=['a'], priority=5, enabled=false}]\n", trace);
        assertEquals(List.of(
                new RuleTrace("disabled", 5, RuleTrace.Outcome.DISABLED),
                new RuleTrace("notmatched", 4, RuleTrace.Outcome.NOT_MATCHED),
                new RuleTrace("empty", 3, RuleTrace.Outcome.EMPTY),
                new RuleTrace("matched", 2, RuleTrace.Outcome.MATCHED)), trace);
        assertEquals("matched", traced.ruleId());
    }

    @Test
    void rulesModeWithTheAllPoolPicksWhatFlatModePicks() {
        // Over 12 skins and 200 recruits at seed 9, an explicit all pool must pick the same skin
        // as the flat selection for each recruit. A selection salt must change the pick for more
        // than half of them.
        List<SkinDescriptor> skins = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            skins.add(descriptor("s" + i + ".png"));
        }
        BoundRuleBook plain = BoundRuleBook.bind(book("[pools.all]\ninclude=['**/*.png']\n"), skins, BoundRuleBook.Source.FILE);
        BoundRuleBook salted = BoundRuleBook.bind(book("[[rules]]\nid='r'\npools=['all']\nselectionSalt='x'\n"),
                skins, BoundRuleBook.Source.FILE);
        int differ = 0;
        for (int i = 0; i < 200; i++) {
            RecruitSkinContext ctx = RecruitSkinContext.bare(new UUID(i, i * 31L));
            SkinDescriptor flat = StableSkinSelector.select(ctx.recruitId(), 9L, skins).orElseThrow();
            assertEquals(flat, RuleEngine.resolve(ctx, 9L, plain.definition(), plain.lookup()).skin().skin());
            if (!flat.equals(RuleEngine.resolve(ctx, 9L, salted.definition(), salted.lookup()).skin().skin())) {
                differ++;
            }
        }
        assertTrue(differ > 100, "a salt must reshuffle the draw: " + differ);
    }
}
