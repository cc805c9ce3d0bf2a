package com.selradex.recruitsskins.client.rules;

/**
 * Behaviour when evaluation reaches the end of the rule list without a terminal
 * action, or when a rule's pool resolves to empty.
 */
public record RuleBookDefaults(
        String fallbackPool,
        EmptyBehavior noMatch,
        EmptyBehavior emptyRule,
        boolean strictValidation) {

    /** The all-skins default. */
    public static final RuleBookDefaults DEFAULT = new RuleBookDefaults(
            RuleBookDefaults.ALL_POOL, EmptyBehavior.FALLBACK, EmptyBehavior.CONTINUE, false);

    /**
     * Equals the DEFAULT fallback pool and the pool id that PreparedRuleBook.allSkins defines.
     */
    public static final String ALL_POOL = "all";
}
