/*
 * Exercises RuleBookParser.parse on books given either as TOML, written to a temporary file and
 * read back by RuleBookFile, or as in-memory maps. The tests check validity, what survives
 * parsing, and the location and severity of each diagnostic. They cover schema checks, strict
 * against lenient handling, size limits, unknown or clashing ids, the teams alias, variant ranges
 * and default values. The book helper is also imported by the other rule tests.
 */
package com.selradex.recruitsskins.client.rules;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RuleBookParserTest {

    /**
     * Prepends schemaVersion = 1 so callers write only the body, then parses using the digest that
     * RuleBookFile computed. I/O failures are rethrown unchecked, so callers need no throws
     * clause.
     */
    static PreparedRuleBook book(String toml) {
        try {
            Path file = Files.createTempFile("rules", ".toml");
            Files.writeString(file, "schemaVersion = 1\n" + toml);
            RuleBookFile.Read read = RuleBookFile.read(file);
            Files.delete(file);
            return RuleBookParser.parse(read.document(), read.digest());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Takes alternating key and value arguments, so it needs an even count. The map keeps
     * insertion order with schemaVersion first, and the digest is empty.
     */
    private static PreparedRuleBook parse(Object... keyValues) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("schemaVersion", 1);
        for (int i = 0; i < keyValues.length; i += 2) {
            root.put((String) keyValues[i], keyValues[i + 1]);
        }
        return RuleBookParser.parse(root, "");
    }

    private static boolean has(PreparedRuleBook book, boolean error, String location) {
        return locations(book, error).contains(location);
    }

    /**
     * Filters by severity, so a location reported as a warning is not found when asking for
     * errors.
     */
    private static Set<String> locations(PreparedRuleBook book, boolean errors) {
        return book.diagnostics().stream().filter(d -> d.isError() == errors).map(RuleDiagnostic::location)
                .collect(Collectors.toSet());
    }

    private static List<String> ruleIds(PreparedRuleBook book) {
        return book.rules().stream().map(SkinRule::id).toList();
    }

    private static Map<String, Object> rule(String id, String key, Object value) {
        return Map.of("id", id, "pools", List.of("all"), "when", Map.of(key, value));
    }

    @Test
    void rejectsMissingRootAndUnsupportedSchema() {
        assertFalse(RuleBookParser.parse(null, "d").valid());
        // (1L << 32) + 1 is 4294967297, whose low 32 bits are 1, so this case fails if the parser
        // narrows the value to an int.
        for (Object schema : new Object[]{null, 2, (1L << 32) + 1}) {
            Map<String, Object> root = new LinkedHashMap<>();
            root.put("schemaVersion", schema);
            PreparedRuleBook rejected = RuleBookParser.parse(root, "d");
            assertFalse(rejected.valid(), String.valueOf(schema));
            assertTrue(has(rejected, true, "schemaVersion"));
        }
        // A Long 1 is accepted. With no pools declared, the implicit all pool matches keys at any
        // depth, and a warning is reported at pools.all.
        PreparedRuleBook minimal = RuleBookParser.parse(Map.of("schemaVersion", 1L), "d");
        assertTrue(minimal.valid());
        assertEquals("d", minimal.sourceDigest());
        assertTrue(minimal.pool("all").contains("any/depth/skin.png"));
        assertTrue(has(minimal, false, "pools.all"));
    }

    @Test
    void strictRejectsWhatLenientSkipsOrWarns() {
        // Rule r has an unknown key and rule bad has a non-numeric priority. The lenient pass
        // keeps r with a warning and drops bad with an error. Strict mode turns the warning into
        // an error and makes the whole book invalid.
        String body = "[pools.a]\ninclude = ['a/**']\n"
                + "[[rules]]\nid = 'r'\npools = ['a']\ncolour = 1\n"
                + "[[rules]]\nid = 'bad'\npools = ['a']\npriority = 'high'\n";
        PreparedRuleBook lenient = book(body);
        assertTrue(lenient.valid());
        assertEquals(List.of("r"), ruleIds(lenient));
        assertEquals(Set.of("rules.bad.priority"), locations(lenient, true));
        assertTrue(has(lenient, false, "rules.r.colour"));

        PreparedRuleBook strict = book("[defaults]\nstrictValidation = true\n" + body);
        assertFalse(strict.valid());
        assertTrue(strict.rules().isEmpty());
        assertTrue(has(strict, true, "rules.r.colour"));

        // An unknown top-level key fails a strict book but only warns in a lenient one.
        assertFalse(book("rule = 1\n[defaults]\nstrictValidation = true\n").valid());
        assertTrue(has(book("rule = 1\n"), false, "rule"));
        // An unknown key inside defaults stays a warning even in strict mode.
        PreparedRuleBook strictDefaults = book("[defaults]\nstrictValidation = true\nextra = 1\n");
        assertTrue(strictDefaults.valid());
        assertTrue(strictDefaults.defaults().strictValidation());
        assertTrue(has(strictDefaults, false, "defaults.extra"));
        // A non-boolean strictValidation leaves strict mode off.
        assertFalse(book("[defaults]\nstrictValidation = 'yes'\n").defaults().strictValidation());
    }

    @Test
    void limitsDropTheOversizedPartAndCapDiagnostics() {
        Map<String, Object> pool = Map.of("include", List.of("*.png"));
        Map<String, Object> pools = new LinkedHashMap<>();
        // 257 pools is over the limit, so every declared pool is dropped and only all remains,
        // while the book stays valid.
        for (int i = 0; i < 257; i++) {
            pools.put("p" + i, pool);
        }
        PreparedRuleBook tooMany = parse("pools", pools);
        assertTrue(tooMany.valid());
        assertEquals(Set.of("all"), tooMany.pools().keySet());
        assertTrue(has(tooMany, true, "pools"));

        // A 513-character pattern, or 257 patterns, drops pool p with an error on its include
        // list.
        for (Object include : List.of(List.of("a".repeat(509) + ".png"), Collections.nCopies(257, "*.png"))) {
            PreparedRuleBook book = parse("pools", Map.of("p", Map.of("include", include)));
            assertNull(book.pool("p"));
            assertTrue(has(book, true, "pools.p.include"));
        }
        // A 65-character pool id, 65 pool references and a 129-character salt are each reported as
        // errors at their own location.
        String id65 = "k".repeat(65);
        assertTrue(has(parse("pools", Map.of(id65, pool)), true, "pools." + id65));

        assertTrue(has(parse("rules", Map.of("id", "r", "pools", Collections.nCopies(65, "all"))), true, "rules.r.pools"));
        assertTrue(has(parse("rules", Map.of("id", "r", "pools", List.of("all"), "selectionSalt", "s".repeat(129))),
                true, "rules.r.selectionSalt"));

        // A weight of 1000.5, NaN or a string drops the whole override.
        for (Object weight : List.of(1000.5, Double.NaN, "2")) {
            PreparedRuleBook book = parse("skinOverrides", Map.of("patterns", List.of("*.png"), "weight", weight));
            assertTrue(book.skinOverrides().isEmpty(), String.valueOf(weight));
            assertTrue(has(book, true, "skinOverrides[0].weight"));
        }

        // Each of the 300 rules has an invalid id. Diagnostics stop at 256 entries plus a summary
        // line, for 256 + 45 = 301 problems in total.
        PreparedRuleBook flood = parse("rules", Collections.nCopies(300, Map.of("id", "!")));
        assertEquals(257, flood.diagnostics().size());
        assertEquals("45 further problem(s) not listed", flood.diagnostics().get(256).message());
    }

    @Test
    void unknownPoolsDuplicatesAndUnknownKeysAreReported() {
        // Ids compare without regard to case or surrounding spaces. pools.A clashes with a, R2 is
        // reported as a duplicate at rules.r2, and 'ALL' and ' A ' resolve to all and a.
        // References to the unknown pool nope drop the first two overrides and r1. nopools fails
        // for lacking pools, while the upstream rule needs none.
        PreparedRuleBook book = book("""
                skinOverrides = [{patterns=['x.png'], addToPools=['nope']}, {patterns=['y.png'], poolWeights={nope=2, a=3}},
                    {patterns=['z.png'], addToPools=['ALL'], removeFromPools=[' A ']}]
                rules = [{id='r1', pools=['a', 'nope']}, {id='r2', pools=['all'], when={unitType=['bowman']}},
                    {id='R2', pools=['all']}, {id='up', action='upstream'}, {id='nopools'}]
                weaponOverrides = [{id='w', items=['#minecraft:swords'], addCategory=['sword']}]
                [pools.a]
                include = ['a/**']
                extra = 1
                [pools.A]
                include = ['b/**']
                """);
        assertTrue(book.valid());
        assertFalse(book.pool("a").contains("b/x.png"));
        assertEquals(Set.of("pools.A", "skinOverrides[0].addToPools", "skinOverrides[1].poolWeights.nope",
                "rules.r1.pools", "rules.r2", "rules.nopools.pools"), locations(book, true));
        assertEquals(Set.of("pools.a.extra", "pools.all", "rules.r2.when.unitType", "rules.r2.when",
                "weaponOverrides[0].addCategory"), locations(book, false));
        assertEquals(1, book.skinOverrides().size());
        SkinOverride kept = book.skinOverrides().get(0);
        // declarationOrder keeps the override's source position, 2, even though both earlier
        // entries were dropped.
        assertEquals(2, kept.declarationOrder());
        assertEquals(Set.of("all"), kept.addToPools());
        assertEquals(Set.of("a"), kept.removeFromPools());
        assertEquals(List.of("r2", "up"), ruleIds(book));
        assertEquals(1, book.weaponOverrides().size());
    }

    @Test
    void teamsIsAnAliasOfFactionsAndBothSpellingsClash() {
        // teams stands in for factions and hasTeam for hasFaction, so giving both spellings in one
        // condition drops the rule.
        PreparedRuleBook book = book("""
                rules = [{id='t', pools=['all'], when={teams=['Red*'], hasTeam=true}},
                    {id='n', pools=['all'], when={notTeams=['blue']}},
                    {id='both', pools=['all'], when={factions=['a'], teams=['b']}},
                    {id='flags', pools=['all'], when={hasFaction=true, hasTeam=false}}]
                """);
        assertEquals(List.of("t", "n"), ruleIds(book));
        RuleCondition teams = book.rules().get(0).condition();
        // Red* matches RedGuard only when hasFaction is also true.
        assertTrue(teams.matches(context("RedGuard", true)));
        assertFalse(teams.matches(context("RedGuard", false)));
        assertFalse(teams.matches(context("Blue", true)));
        RuleCondition notTeams = book.rules().get(1).condition();
        // notTeams 'blue' rejects Blue, so team names match regardless of case.
        assertFalse(notTeams.matches(context("Blue", true)));
        assertTrue(notTeams.matches(context("Red", true)));
        assertEquals(Set.of("rules.both.when.factions", "rules.flags.when.hasFaction"), locations(book, true));
    }

    /**
     * Only the faction name and hasFaction are set; every other field is null, -1 or false.
     */
    private static RecruitSkinContext context(String faction, boolean hasFaction) {
        return new RecruitSkinContext(UUID.randomUUID(), null, null, -1, faction, hasFaction,
                null, null, null, null, null, null, null, null, null, null, false);
    }

    @Test
    void variantRangesExpandAndOutOfRangeIsRefused() {
        // 3, 5-7 and ' 6 - 8 ' (with spaces trimmed) expand into one set, so the overlapping 6 and
        // 7 count once.
        assertEquals(Set.of(3, 5, 6, 7, 8), parse("rules", rule("r", "variants", List.of(3, "5-7", " 6 - 8 ")))
                .rules().get(0).condition().variants());
        // A reversed or too-high range, a leading or trailing dash, a non-number and a non-integer
        // each drop the rule.
        for (Object bad : List.of("7-3", "-3", 20, "1-20", "x", "3-", 2.5)) {
            PreparedRuleBook refused = parse("rules", rule("r", "variants", List.of(bad)));
            assertTrue(refused.rules().isEmpty(), String.valueOf(bad));
            assertTrue(has(refused, true, "rules.r.when.variants"), String.valueOf(bad));
        }
    }

    @Test
    void fallbackPoolMustNameADeclaredPool() {
        // An unknown fallbackPool reverts to all with an error, and the book stays valid unless
        // strict mode is on. noMatch is still read.
        PreparedRuleBook unknown = book("[defaults]\nfallbackPool = 'missing'\nnoMatch = 'upstream'\n");
        assertTrue(unknown.valid());
        assertEquals("all", unknown.defaults().fallbackPool());
        assertEquals(EmptyBehavior.UPSTREAM, unknown.defaults().noMatch());
        assertTrue(has(unknown, true, "defaults.fallbackPool"));
        assertFalse(book("[defaults]\nfallbackPool = 'missing'\nstrictValidation = true\n").valid());

        // The pool id is trimmed and lower-cased before lookup, so ' Knights ' names knights.
        PreparedRuleBook declared = book("[defaults]\nfallbackPool = ' Knights '\n[pools.knights]\ninclude = ['k/**']\n");
        assertEquals("knights", declared.defaults().fallbackPool());
        assertEquals(0, declared.errorCount());

        // An invalid id also reverts to all, and noMatch = 'continue' is refused and becomes
        // FALLBACK. emptyRule becomes the onEmpty of a rule that sets none.
        PreparedRuleBook badId = book("[defaults]\nfallbackPool = 'no pool!'\nnoMatch = 'continue'\n"
                + "emptyRule = 'upstream'\n[[rules]]\nid = 'r'\npools = ['all']\n");
        assertEquals("all", badId.defaults().fallbackPool());
        assertEquals(EmptyBehavior.FALLBACK, badId.defaults().noMatch());
        assertTrue(has(badId, true, "defaults.noMatch"));
        assertEquals(EmptyBehavior.UPSTREAM, badId.rules().get(0).onEmpty());
    }
}
