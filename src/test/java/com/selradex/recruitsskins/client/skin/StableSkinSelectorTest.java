/*
 * Tests StableSkinSelector.select, which picks one candidate for a UUID and seed from each
 * candidate's stableKey and selectionHash64. The checks are that the pick ignores list order and
 * survives removal of other skins, and that picks spread over the skins and move when the seed
 * changes. They also cover ties on equal hashes, empty results for null or empty input, and fixed
 * hash and digest values. A last check is that WeightedSkinSelector picks the same skin when all
 * weights are equal.
 */
package com.selradex.recruitsskins.client.skin;

import static org.junit.jupiter.api.Assertions.*;

import com.selradex.recruitsskins.client.rules.WeightedSkin;
import com.selradex.recruitsskins.client.rules.WeightedSkinSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StableSkinSelectorTest {

    /**
     * Minimal candidate: a key and its hash, either computed by selectionHash64 in skins() or set
     * by hand to force a tie.
     */
    record Skin(String stableKey, long selectionHash64) implements StableSkinSelector.Candidate {
    }

    private static List<Skin> skins(String... keys) {
        List<Skin> skins = new ArrayList<>();
        for (String key : keys) {
            skins.add(new Skin(key, StableSkinSelector.selectionHash64(key)));
        }
        return skins;
    }

    /**
     * Returns the winner's key, or null when select returns empty.
     */
    private static String pick(UUID id, long seed, List<Skin> skins) {
        return StableSkinSelector.select(id, seed, skins).map(Skin::stableKey).orElse(null);
    }

    @Test
    void sameAnswerWhateverTheListOrderAndOnlyTheWearersMoveOnRemoval() {
        List<Skin> skins = skins("a.png", "b.png", "c/d.png", "e_slim.png", "f.png", "g.png", "h.png", "i.png");
        Random random = new Random(1);
        for (int i = 0; i < 100; i++) {
            UUID id = new UUID(random.nextLong(), random.nextLong());
            String winner = pick(id, 3L, skins);
            for (int shuffle = 0; shuffle < 4; shuffle++) {
                List<Skin> reordered = new ArrayList<>(skins);
                Collections.shuffle(reordered, random);
                assertEquals(winner, pick(id, 3L, reordered));
            }
            List<Skin> fewer = new ArrayList<>(skins);
            // Removing the keys that sort before the winner must not change it, and removing the
            // winner itself must yield another skin.
            fewer.removeIf(s -> !s.stableKey().equals(winner) && s.stableKey().compareTo(winner) < 0);
            assertEquals(winner, pick(id, 3L, fewer));
            fewer.removeIf(s -> s.stableKey().equals(winner));
            assertNotEquals(winner, pick(id, 3L, fewer));
        }
    }

    @Test
    void spreadsOverTheSkinsAndTheSeedRerolls() {
        List<Skin> skins = skins("a.png", "b.png", "c.png", "d.png");
        Map<String, Integer> counts = new HashMap<>();
        int rerolled = 0;
        for (int i = 0; i < 400; i++) {
            UUID id = new UUID(i, 0);
            // Counts each id's pick: 400 ids over 4 skins average 100 each, and every skin must
            // get more than 60.
            counts.merge(pick(id, 0L, skins), 1, Integer::sum);
            // Compares seed 0 with seed 1, and more than half of the 400 ids must change skin.
            if (!pick(id, 0L, skins).equals(pick(id, 1L, skins))) {
                rerolled++;
            }
        }
        assertEquals(4, counts.size());
        counts.values().forEach(n -> assertTrue(n > 60, counts.toString()));
        assertTrue(rerolled > 200, "seed change moved only " + rerolled);
    }

    @Test
    void tiesGoToTheSmallerKeyAndNothingIsPickedFromNothing() {
        // Equal hashes force a tie, which goes to a.png whichever order the list has.
        Skin b = new Skin("b.png", 5L);
        Skin a = new Skin("a.png", 5L);
        UUID id = new UUID(1, 2);
        assertEquals(Optional.of(a), StableSkinSelector.select(id, 0L, List.of(b, a)));
        assertEquals(Optional.of(a), StableSkinSelector.select(id, 0L, List.of(a, b)));
        // A null id, an empty list and a null list each give Optional.empty.
        assertTrue(StableSkinSelector.select(null, 0L, List.of(a)).isEmpty());
        assertTrue(StableSkinSelector.select(id, 0L, List.<Skin>of()).isEmpty());
        assertTrue(StableSkinSelector.select(id, 0L, (List<Skin>) null).isEmpty());
    }

    @Test
    void resultsAreFixedOnEveryPlatform() {
        // Pins the values across platforms; the 4-byte digest of abc equals the hash's top four
        // bytes written in hex.
        assertEquals(0xba7816bf8f01cfeaL, StableSkinSelector.selectionHash64("abc"));
        assertEquals("ba7816bf", StableSkinSelector.shortDigest("abc".getBytes(), 4));
        List<Skin> skins = skins("alex.png", "knights/a.png", "steve.png", "z/zed_slim.png");
        UUID id = new UUID(1, 2);
        // Seeds 0, 1 and 2 for the same id give three different skins, in this order.
        assertEquals(List.of("steve.png", "knights/a.png", "alex.png"),
                List.of(pick(id, 0L, skins), pick(id, 1L, skins), pick(id, 2L, skins)));
    }

    @Test
    void weightedTwinPicksTheSameAtEqualWeights() {
        // Nine skins share weight 2.5, and the weighted selector must match the plain one for all
        // 300 ids.
        List<WeightedSkin> weighted = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            String key = "s" + i + ".png";
            weighted.add(new WeightedSkin(new SkinDescriptor(key, StableSkinSelector.selectionHash64(key), "",
                    ArmModel.CLASSIC, null), 2.5));
        }
        for (int i = 0; i < 300; i++) {
            UUID id = new UUID(i * 7919L, i);
            assertEquals(StableSkinSelector.select(id, 4L, weighted), WeightedSkinSelector.select(id, 4L, weighted));
        }
    }
}
