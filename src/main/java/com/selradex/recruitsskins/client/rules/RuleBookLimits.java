package com.selradex.recruitsskins.client.rules;

/**
 * Hard limits for client rulebook parsing.
 */
public final class RuleBookLimits {
    /** Maximum size of the recruitsskins-rules.toml file. */
    public static final long MAX_FILE_BYTES = 1024L * 1024L;

    /**
     * Caps on how many entries of each kind a rulebook may declare.
     */
    public static final int MAX_POOLS = 256;
    public static final int MAX_RULES = 1024;
    public static final int MAX_SKIN_OVERRIDES = 1024;
    public static final int MAX_WEAPON_OVERRIDES = 512;

    /**
     * Caps on lists inside one entry and on the lengths of individual strings.
     */
    public static final int MAX_SELECTORS_PER_ENTRY = 256;
    public static final int MAX_SELECTOR_LENGTH = 512;
    public static final int MAX_ID_LENGTH = 64;
    public static final int MAX_SALT_LENGTH = 128;
    public static final int MAX_POOLS_PER_RULE = 64;
    public static final int MAX_CATEGORIES_PER_ENTRY = 64;

    /**
     * Bounds on the weight value.
     */
    public static final double MIN_WEIGHT = 0.0D;
    public static final double MAX_WEIGHT = 1000.0D;

    /** Cap on diagnostics retained. */
    public static final int MAX_DIAGNOSTICS = 256;

    /** Schema version this build understands. */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Holds constants only; never instantiated.
     */
    private RuleBookLimits() {
    }
}
