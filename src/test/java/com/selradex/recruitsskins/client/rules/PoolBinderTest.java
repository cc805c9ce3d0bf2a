/*
 * Checks how PoolBinder.bind turns a parsed rule book and a list of skin keys into pools and
 * diagnostics. Each pool is an ordered map from key to weight, and diagnostics report skins that
 * no pool can select. Each test builds its book from TOML through RuleBookParserTest.book, with
 * the shared pool tables appended, and binds it to KEYS. It then compares pool keys in iteration
 * order and the diagnostic text.
 */
package com.selradex.recruitsskins.client.rules;

import static com.selradex.recruitsskins.client.rules.RuleBookParserTest.book;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PoolBinderTest {

    /**
     * Under the shared pools, knights/a.png is a knight and knights/retired/b.png is excluded from
     * knights. archers/c.png and d_archer.png are expected in archers, and both misc keys start in
     * no named pool.
     */
    private static final List<String> KEYS = List.of("knights/a.png", "knights/retired/b.png",
            "archers/c.png", "d_archer.png", "misc/e.png", "misc/f.png");
    /**
     * This is appended after each test's top-level keys, because TOML assigns every key after a
     * table header to that table.
     */
    private static final String POOLS = """
            [pools.knights]
            include = ["knights/**"]
            exclude = ["knights/retired/**"]
            [pools.archers]
            include = ["archers/**", "**/*_archer.png"]
            [pools.nobody]
            include = ["nothing/**"]
            """;

    private static List<String> messages(PoolBinder.Bound bound) {
        return bound.diagnostics().stream().map(d -> d.location() + ": " + d.message()).toList();
    }

    @Test
    void patternsThenOverridesDecideMembership() {
        // Overrides apply in order. misc/f.png is added to knights and then removed from knights
        // and all, so it ends orphaned. archers/c.png is removed from archers and then added back,
        // which puts it after d_archer.png.
        PoolBinder.Bound bound = PoolBinder.bind(book("""
                skinOverrides = [{patterns=['misc/*.png'], addToPools=['knights']},
                    {patterns=['misc/f.png'], removeFromPools=['knights', 'all']},
                    {patterns=['archers/c.png'], removeFromPools=['archers']},
                    {patterns=['archers/*.png'], addToPools=['archers']}]
                """ + POOLS), KEYS);
        assertEquals(List.of("knights/a.png", "misc/e.png"), List.copyOf(bound.pool("knights").keySet()));
        assertEquals(List.of("d_archer.png", "archers/c.png"), List.copyOf(bound.pool("archers").keySet()));
        // The implicit all pool keeps every key that was not removed from it, including
        // knights/retired/b.png.
        assertEquals(KEYS.subList(0, 5), List.copyOf(bound.pool("all").keySet()));
        assertTrue(bound.pools().containsKey("nobody"));
        assertTrue(bound.pool("nobody").isEmpty());
        assertEquals(List.of("skins.misc/f.png: in no pool; loaded but never selected"), messages(bound));
    }

    @Test
    void poolWeightBeatsLatestFlatWeightAndZeroDrops() {
        // knights/a.png gets a flat weight of 0.5 and then 2.0 from the later override, but its
        // knights pool weight of 3.0 wins in that pool. A zero pool weight drops d_archer.png from
        // archers only, while a zero flat weight drops archers/c.png from every pool.
        PoolBinder.Bound bound = PoolBinder.bind(book("""
                skinOverrides = [{patterns=['knights/a.png'], weight=0.5, poolWeights={knights=3.0}},
                    {patterns=['knights/*.png'], weight=2.0}, {patterns=['d_archer.png'], poolWeights={archers=0}},
                    {patterns=['archers/c.png'], weight=0}]
                """ + POOLS), KEYS);
        assertEquals(Map.of("knights/a.png", 3.0), bound.pool("knights"));
        assertEquals(2.0, bound.pool("all").get("knights/a.png"));
        assertEquals(1.0, bound.pool("all").get("misc/e.png"));
        assertEquals(Map.of(), bound.pool("archers"));
        assertEquals(1.0, bound.pool("all").get("d_archer.png"));
        assertFalse(bound.pool("all").containsKey("archers/c.png"));
        assertEquals(List.of("skins.archers/c.png: in no pool; loaded but never selected"), messages(bound));
    }

    @Test
    void exclusionIsFinalAndOrphansAreCapped() {
        // exclude=true on misc/e.png is not undone by the later exclude=false. The excluded skin
        // gets its own message instead of the in-no-pool one.
        PoolBinder.Bound bound = PoolBinder.bind(book("""
                skinOverrides = [{patterns=['misc/e.png'], exclude=true},
                    {patterns=['misc/*.png'], addToPools=['knights'], exclude=false, weight=5.0}]
                """ + POOLS), KEYS);
        bound.pools().values().forEach(members -> assertFalse(members.containsKey("misc/e.png")));
        assertEquals(5.0, bound.pool("knights").get("misc/f.png"));
        assertEquals(List.of("skins.misc/e.png: excluded by a skinOverride; loaded but never selected"), messages(bound));

        List<String> orphans = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            orphans.add("o/" + i + ".png");
        }
        // The redefined all pool matches none of these nested keys, so all 13 are orphans. Ten are
        // listed, and an eleventh line counts the remaining 13 - 10 = 3.
        PoolBinder.Bound capped = PoolBinder.bind(book("[pools.all]\ninclude = ['*.png']\n"), orphans);
        assertEquals(11, capped.diagnostics().size());
        assertEquals("skins: and 3 further skin(s) that no pool can select", messages(capped).get(10));
    }
}
