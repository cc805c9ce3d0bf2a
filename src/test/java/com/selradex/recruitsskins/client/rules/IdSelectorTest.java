/*
 * Checks IdSelector.compile and matches(id, tags): plain text is an EXACT id, text with '*' or '?'
 * a WILDCARD, text starting with '#' a TAG; text is trimmed and lower-cased, a missing namespace
 * becomes minecraft, and only TAG selectors read tags.
 */
package com.selradex.recruitsskins.client.rules;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

class IdSelectorTest {

    private static IdSelector selector(String text) {
        return IdSelector.compile(text).orElseThrow(() -> new AssertionError(text));
    }

    @Test
    void exactIdsAreQualifiedAndComparedWhole() {
        IdSelector stone = selector(" Stone ");
        assertEquals(IdSelector.Kind.EXACT, stone.kind());
        assertFalse(stone.needsTags());
        // ' Stone ' becomes minecraft:stone; a bare 'stone' id or a longer id fails even when the
        // tag set holds the match.
        assertTrue(stone.matches("minecraft:stone", Set.of()));
        assertFalse(stone.matches("stone", Set.of()));
        assertFalse(stone.matches("minecraft:stone_bricks", Set.of("minecraft:stone")));
        assertFalse(stone.matches(null, Set.of()));
        assertTrue(selector("Mod:Sub/Item.v2").matches("mod:sub/item.v2", null));
    }

    @Test
    void wildcardsSpanNamespacesAndPaths() {
        // An unqualified wildcard is tied to minecraft, while '*:stone' lets '*' cover any
        // namespace.
        IdSelector logs = selector("*_log");
        assertEquals(IdSelector.Kind.WILDCARD, logs.kind());
        assertTrue(logs.matches("minecraft:oak_log", Set.of()));
        assertFalse(logs.matches("other:oak_log", Set.of()));
        assertTrue(selector("*:stone").matches("other:stone", Set.of()));
        assertTrue(selector("mod:a?c").matches("mod:abc", Set.of()));
        assertFalse(selector("mod:a?c").matches("mod:ac", Set.of()));
        assertFalse(selector("mod:a.b*").matches("mod:axb1", Set.of()));
        assertTrue(selector("mod:a.b*").matches("mod:a.b1", Set.of()));
    }

    @Test
    void tagsMatchOnlyTheTagSet() {
        IdSelector swords = selector("#Swords");
        assertEquals(IdSelector.Kind.TAG, swords.kind());
        assertTrue(swords.needsTags());
        // A TAG ignores the id (null here) and matches tags only; a null tag set never matches.
        assertTrue(swords.matches(null, Set.of("minecraft:swords")));
        assertFalse(swords.matches("minecraft:swords", Set.of()));
        assertFalse(swords.matches("minecraft:swords", null));
        IdSelector tools = selector("#c:tools/*");
        assertEquals(IdSelector.Kind.TAG, tools.kind());
        assertTrue(tools.matches(null, Set.of("minecraft:logs", "c:tools/axes")));
        assertFalse(tools.matches("c:tools/axes", Set.of("minecraft:logs")));
    }

    @Test
    void malformedIdsAreRefused() {
        // Refused: blank, a lone or doubled '#', empty namespace or path, extra colons, '/' in the
        // namespace, spaces, inner '#' or '+', and over 512 characters.
        for (String bad : new String[]{null, "", "  ", "#", "a:b:c", ":stone", "stone:", "mo/d:x", "a b",
                "st#one", "##logs", "mod:x+y", "x".repeat(513)}) {
            assertTrue(IdSelector.compile(bad).isEmpty(), String.valueOf(bad));
        }
    }
}
