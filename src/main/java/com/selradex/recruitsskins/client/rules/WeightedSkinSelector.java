package com.selradex.recruitsskins.client.rules;

import com.selradex.recruitsskins.client.skin.StableSkinSelector;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Weighted deterministic selection using one hashed draw per candidate. */
public final class WeightedSkinSelector {
    private WeightedSkinSelector() {
    }

    /**
     * Select the candidate with the lowest {@code -ln(u) / w}; ties go to the smaller stable key.
     * Returns {@link Optional#empty} when no positive weight exists.
     */
    public static <T extends PoolCandidate> Optional<T> select(UUID recruitId, long seed, List<T> candidates) {
        if (recruitId == null || candidates == null || candidates.isEmpty()) {
            return Optional.empty();
        }
        long entityHash = StableSkinSelector.entityHash(recruitId, seed);
        T winner = null;
        double winnerRank = 0.0;
        for (T candidate : candidates) {
            double weight = candidate.weight();
            // The negated comparison also skips NaN. Zero, negative or NaN weights never win, and
            // if all are skipped the result is empty.
            if (!(weight > 0.0)) {
                continue;
            }
            double rank = rank(entityHash, candidate.selectionHash64(), weight);
            // Lowest rank wins. Equal ranks go to the lexicographically smaller stable key, so the
            // result does not depend on list order.
            if (winner == null || rank < winnerRank
                    || (rank == winnerRank && candidate.stableKey().compareTo(winner.stableKey()) < 0)) {
                winner = candidate;
                winnerRank = rank;
            }
        }
        return Optional.ofNullable(winner);
    }

    static double rank(long entityHash, long selectionHash, double weight) {
        long mixed = StableSkinSelector.avalanche64(entityHash ^ selectionHash);
        // The top 53 bits give uniform values in (0, 1], never 0, so the log stays finite.
        // Mantissa 0 gives rank 53·ln2/w ≈ 36.7/w; the maximum gives uniform 1.0 and rank 0.
        long mantissa = mixed >>> 11;
        double uniform = (mantissa + 1.0) * 0x1.0p-53;
        // StrictMath gives identical results on every platform. Each candidate wins with
        // probability proportional to its weight, so weights 1 and 3 win 25% and 75% of the time.
        return -StrictMath.log(uniform) / weight;
    }

    public static boolean allUnitWeight(List<? extends PoolCandidate> candidates) {
        for (PoolCandidate candidate : candidates) {
            // Exact comparison, so 1.0000001 routes to the weighted selector. An empty list counts
            // as all-unit.
            if (candidate.weight() != 1.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Per-rule distinguisher folded into the stream seed. A null or empty salt contributes zero.
     */
    public static long saltOffset(String salt) {
        return salt == null || salt.isEmpty() ? 0L : StableSkinSelector.selectionHash64(salt);
    }

    /** Seed for a candidate stream: the given seed plus the salt offset. */
    public static long effectiveSeed(long seed, String salt) {
        // Long addition wraps on overflow; the result stays deterministic.
        return seed + saltOffset(salt);
    }

}
