package com.selradex.recruitsskins.client.rules;

import java.util.Locale;

/** Why a skin was or was not chosen. */
public enum DecisionReason {
    /** Flat mode selected the skin. */
    FLAT,

    /** A rule selected the skin. */
    RULE,

    /** A rule's pool was empty, so the fallback pool selected instead. */
    RULE_EMPTY_FALLBACK,

    /** No rule matched and the fallback pool selected. */
    NO_MATCH_FALLBACK,

    /** A rule deferred to Recruits' own selection. */
    RULE_UPSTREAM,

    /** A rule's pool was empty, so selection deferred to Recruits. */
    RULE_EMPTY_UPSTREAM,

    /** No rule matched and selection deferred to Recruits. */
    NO_MATCH_UPSTREAM,

    /** The pool that applied has no candidates. */
    NO_CANDIDATES,

    /** The active definition is degraded. */
    DEGRADED;

    /**
     * Locale.ROOT keeps the result independent of the default locale, e.g. RULE_EMPTY_FALLBACK
     * becomes rule_empty_fallback.
     */
    public String lowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
