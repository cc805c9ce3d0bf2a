package com.selradex.recruitsskins.client.rules;

/**
 * Cheap diagnostic snapshot of the active rule book: counts plus where the effective book came from.
 */
public record RuleBookSummary(
        BoundRuleBook.Source source,
        String sourceDigest,
        int pools,
        int rules,
        int enabledRules,
        int skinOverrides,
        int weaponOverrides,
        int eligibleSkins,
        int errors,
        int warnings) {

    /**
     * EMPTY reports Source.FILE with zero errors, so isClean() is true for it.
     */
    public static final RuleBookSummary EMPTY = new RuleBookSummary(
            BoundRuleBook.Source.FILE, "", 0, 0, 0, 0, 0, 0, 0, 0);

    /** True when the source is the rulebook file and it has no errors. */
    public boolean isClean() {
        // A book from any other source is never clean, even with zero errors.
        return source == BoundRuleBook.Source.FILE && errors == 0;
    }
}
