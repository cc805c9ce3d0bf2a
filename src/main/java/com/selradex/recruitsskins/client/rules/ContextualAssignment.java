package com.selradex.recruitsskins.client.rules;

/**
 * A remembered selection for one recruit.
 *
 * <p>Holds the active signature with its decision, and a pending signature waiting out its delay.
 */
public final class ContextualAssignment {
    private ContextSignature active;
    private SelectionDecision decision;
    private ContextSignature pending;
    /**
     * Meaningful only while pending is non-null. It is reset to 0 together with pending.
     */
    private long pendingSinceGameTick;

    public ContextualAssignment(ContextSignature active, SelectionDecision decision) {
        this.active = active;
        this.decision = decision;
    }

    public ContextSignature active() {
        return active;
    }

    public SelectionDecision decision() {
        return decision;
    }

    public void adopt(ContextSignature signature, SelectionDecision decision) {
        this.active = signature;
        this.decision = decision;
        this.pending = null;
        this.pendingSinceGameTick = 0L;
    }

    /**
     * Whether a candidate may be adopted now.
     *
     * <p>A new candidate starts the timer and is refused; the same candidate is accepted once
     * {@code debounceTicks} game ticks have passed.
     */
    public boolean offer(ContextSignature signature, long gameTick, int debounceTicks) {
        // A debounce of zero or less accepts at once and records no pending candidate.
        if (debounceTicks <= 0) {
            return true;
        }
        // Record equality decides sameness. Any different candidate replaces the pending one and
        // restarts the timer.
        if (pending == null || !pending.equals(signature)) {
            pending = signature;
            pendingSinceGameTick = gameTick;
            return false;
        }
        // Pending since tick 100 with a debounce of 20: refused at 119, accepted at 120. Accepting
        // leaves pending set until adopt or clearPending.
        long waited = gameTick - pendingSinceGameTick;
        // A negative span means the clock moved backwards; treat it as elapsed.
        return waited < 0 || waited >= debounceTicks;
    }

    /** Drops the pending candidate. */
    public void clearPending() {
        this.pending = null;
        this.pendingSinceGameTick = 0L;
    }
}
