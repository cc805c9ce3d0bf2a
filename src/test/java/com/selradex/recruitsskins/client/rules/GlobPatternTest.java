/*
 * Checks GlobPattern.compile and matches: '*' and '?' stay within one path segment, '**' may span
 * segments, other characters are literal, the pattern is trimmed and lower-cased but input is not,
 * and unsafe patterns compile to empty.
 */
package com.selradex.recruitsskins.client.rules;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GlobPatternTest {

    private static GlobPattern glob(String pattern) {
        return GlobPattern.compile(pattern).orElseThrow(() -> new AssertionError(pattern));
    }

    @Test
    void wildcardsRespectTheSlash() {
        GlobPattern star = glob("knights/*.png");
        assertTrue(star.matches("knights/a.png"));
        assertTrue(star.matches("knights/.png"));
        assertFalse(star.matches("knights/sub/a.png"));
        // A '**' that is not a whole segment crosses no slash, so it cannot reach the 's' after
        // 'x/'.
        assertFalse(glob("k**s/*.png").matches("knights/x/s/a.png"));

        GlobPattern any = glob("**/*.png");
        assertTrue(any.matches("a.png"));
        assertTrue(any.matches("a/b/c.png"));
        assertFalse(any.matches("a/b/c.png.txt"));

        GlobPattern middle = glob("a/**/b.png");
        assertTrue(middle.matches("a/b.png"));
        assertTrue(middle.matches("a/x/y/b.png"));
        assertFalse(middle.matches("ab.png"));

        GlobPattern tail = glob("knights/**");
        assertTrue(tail.matches("knights/a.png"));
        assertTrue(tail.matches("knights/x/y.png"));
        assertFalse(tail.matches("knightsx/a.png"));

        // '?' stands for exactly one character and never a slash.
        GlobPattern one = glob("a?.png");
        assertTrue(one.matches("ab.png"));
        assertFalse(one.matches("a.png"));
        assertFalse(one.matches("abc.png"));
        assertFalse(glob("a?b").matches("a/b"));
    }

    @Test
    void literalsAreEscapedAndOnlyThePatternIsLowerCased() {
        GlobPattern literal = glob("a+b(1).png");
        assertTrue(literal.matches("a+b(1).png"));
        assertFalse(literal.matches("aab1.png"));
        assertFalse(glob("a.png").matches("axpng"));
        assertTrue(glob("[x]{2}$^|.png").matches("[x]{2}$^|.png"));

        // Surrounding spaces are stripped and the pattern lower-cased; the input keeps its case,
        // and null never matches.
        GlobPattern upper = glob(" Knights/*.PNG ");
        assertEquals("knights/*.png", upper.source());
        assertTrue(upper.matches("knights/a.png"));
        assertFalse(upper.matches("Knights/a.png"));
        assertFalse(upper.matches(null));
    }

    @Test
    void unsafePatternsAreRefused() {
        // Refused: null or blank, a leading or trailing slash, backslash, drive prefix, NUL, empty
        // or dot segments, and anything over 512 characters.
        for (String bad : new String[]{null, "", "   ", "/a.png", "a/", "a\\b.png", "c:/a.png", "a\0.png",
                "a//b.png", "./a.png", "a/../b.png", "x".repeat(513)}) {
            assertTrue(GlobPattern.compile(bad).isEmpty(), String.valueOf(bad));
        }
    }
}
