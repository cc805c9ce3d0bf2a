package com.selradex.recruitsskins.client.skin;

/**
 * The arm model a skin was painted for.
 */
public enum ArmModel {
    CLASSIC,
    SLIM;

    /** Lowercase spelling: "slim" or "classic". */
    public String lowerName() {
        // Every constant other than SLIM spells "classic".
        return this == SLIM ? "slim" : "classic";
    }
}
