package com.selradex.recruitsskins.client.rules;

/** Visibility policy for each cosmetic layer family. */
public record LayerPolicies(LayerPolicy team, LayerPolicy biome, LayerPolicy companion) {

    /** Every family inherits. */
    public static final LayerPolicies INHERIT = new LayerPolicies(
            LayerPolicy.INHERIT, LayerPolicy.INHERIT, LayerPolicy.INHERIT);

    /**
     * Null components fall back to INHERIT, so no policy is ever null and isInherit can compare by
     * identity.
     */
    public LayerPolicies {
        team = team == null ? LayerPolicy.INHERIT : team;
        biome = biome == null ? LayerPolicy.INHERIT : biome;
        companion = companion == null ? LayerPolicy.INHERIT : companion;
    }

    /** True when every family inherits. */
    public boolean isInherit() {
        return team == LayerPolicy.INHERIT && biome == LayerPolicy.INHERIT && companion == LayerPolicy.INHERIT;
    }
}
