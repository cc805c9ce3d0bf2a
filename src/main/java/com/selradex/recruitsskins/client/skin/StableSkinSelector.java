package com.selradex.recruitsskins.client.skin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Deterministic, unweighted selection: a pure function of the Recruit's UUID, the seed and the
 * set of candidates.
 *
 * <p>Each candidate is scored by mixing the Recruit's hash with the candidate's key hash; the
 * best score wins. Nothing here reads a platform {@code hashCode} or the list order, so every
 * client picks the same skin for the same Recruit, and removing one skin only moves the Recruits
 * that wore it. {@code WeightedSkinSelector} is the weighted twin and scores from the same mix.
 */
public final class StableSkinSelector {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StableSkinSelector() {
    }

    /** Anything that can be picked: a stable key and the hash derived from it. */
    public interface Candidate {
        String stableKey();

        /** {@link StableSkinSelector#selectionHash64} of the stable key, computed once. */
        long selectionHash64();
    }

    /**
     * Pick the candidate with the highest mixed hash; ties go to the smaller stable key.
     * Returns {@link Optional#empty} for a null id or an empty list.
     */
    public static <T extends Candidate> Optional<T> select(UUID recruitId, long seed, List<T> candidates) {
        if (recruitId == null || candidates == null || candidates.isEmpty()) {
            return Optional.empty();
        }
        long entityHash = entityHash(recruitId, seed);
        T winner = null;
        long winnerScore = 0L;
        for (T candidate : candidates) {
            long score = avalanche64(entityHash ^ candidate.selectionHash64());
            // Scores compare unsigned, so the highest score is the one the weighted draw ranks
            // first at equal weights. Equal scores go to the smaller key, so the result does not
            // depend on list order.
            int order = winner == null ? 1 : Long.compareUnsigned(score, winnerScore);
            if (order > 0 || (order == 0 && candidate.stableKey().compareTo(winner.stableKey()) < 0)) {
                winner = candidate;
                winnerScore = score;
            }
        }
        return Optional.ofNullable(winner);
    }

    /**
     * The first eight bytes of the SHA-256 of the text's UTF-8 bytes, read big-endian. The same
     * on every platform, unlike {@link String#hashCode}'s use in hashed collections.
     */
    public static long selectionHash64(String text) {
        byte[] digest = sha256(text.getBytes(StandardCharsets.UTF_8));
        long hash = 0L;
        for (int i = 0; i < Long.BYTES; i++) {
            hash = hash << 8 | (digest[i] & 0xFFL);
        }
        return hash;
    }

    /**
     * Lower-case hex of the first {@code bytesOfDigest} bytes of the SHA-256 of {@code bytes};
     * 8 gives 16 characters, 32 (or more) the whole digest.
     */
    public static String shortDigest(byte[] bytes, int bytesOfDigest) {
        byte[] digest = sha256(bytes);
        int length = Math.max(0, Math.min(bytesOfDigest, digest.length));
        StringBuilder hex = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            hex.append(HEX[digest[i] >> 4 & 0xF]).append(HEX[digest[i] & 0xF]);
        }
        return hex.toString();
    }

    /** The Recruit's side of the mix: its UUID folded with the seed. */
    public static long entityHash(UUID recruitId, long seed) {
        // Each step is avalanched before the next word is folded in, so the seed, the high half
        // and the low half all move every bit of the result.
        long hash = avalanche64(seed ^ 0x9E3779B97F4A7C15L);
        hash = avalanche64(hash ^ recruitId.getMostSignificantBits());
        return avalanche64(hash ^ recruitId.getLeastSignificantBits());
    }

    /** A 64-bit finalising mix: every input bit flips about half of the output bits. */
    public static long avalanche64(long value) {
        long z = value;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime is required to provide SHA-256.
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }
}
