/*
 * Pairs a skin descriptor with a selection weight so it can be a pool candidate; key and draw hash
 * come from the descriptor.
 */
package com.selradex.recruitsskins.client.rules;

import com.selradex.recruitsskins.client.skin.SkinDescriptor;

/** A skin plus a selection weight. */
public record WeightedSkin(SkinDescriptor skin, double weight) implements PoolCandidate {
    /**
     * Union and intersection pools merge candidates by this key and keep the higher weight.
     */
    @Override
    public String stableKey() {
        return skin.stableKey();
    }

    @Override
    public long selectionHash64() {
        return skin.selectionHash64();
    }
}
