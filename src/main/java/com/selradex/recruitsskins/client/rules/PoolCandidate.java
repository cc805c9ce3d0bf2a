package com.selradex.recruitsskins.client.rules;

import com.selradex.recruitsskins.client.skin.StableSkinSelector;

/** A roster entry with a resolved weight. */
public interface PoolCandidate extends StableSkinSelector.Candidate {
    /**
     * PoolBinder keeps only entries whose resolved weight is positive.
     */
    double weight();
}
