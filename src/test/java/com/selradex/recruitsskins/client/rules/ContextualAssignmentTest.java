/*
 * Checks that ContextualAssignment.offer(signature, tick, delay) returns true only once one
 * signature has been offered for at least delay ticks, that a different signature restarts the
 * count, and that a delay of zero or less accepts at once.
 */
package com.selradex.recruitsskins.client.rules;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ContextualAssignmentTest {

    private static ContextSignature signature(String faction) {
        return new ContextSignature(1, 2, faction, 3, null, null, null, null);
    }

    private static final ContextSignature RED = signature("red");
    private static final ContextSignature BLUE = signature("blue");

    @Test
    void aChangeIsAcceptedOnlyAfterItHeldForTheDelay() {
        ContextualAssignment entry = new ContextualAssignment(signature("start"), SelectionDecision.UPSTREAM);
        // Pending starts at tick 100; 119 is 19 ticks in, so false, and 120 reaches the 20-tick
        // delay.
        assertFalse(entry.offer(RED, 100, 20));
        assertFalse(entry.offer(signature("red"), 119, 20));
        assertTrue(entry.offer(RED, 120, 20));
        assertTrue(entry.offer(RED, 121, 20));

        // BLUE replaces the pending value, so RED restarts at 140 and is accepted at 160.
        assertFalse(entry.offer(BLUE, 125, 20));
        assertFalse(entry.offer(RED, 140, 20));
        assertFalse(entry.offer(RED, 159, 20));
        assertTrue(entry.offer(RED, 160, 20));

        entry.clearPending();
        assertFalse(entry.offer(RED, 500, 20));
        assertTrue(entry.offer(RED, 10, 20));

        entry.adopt(RED, SelectionDecision.UPSTREAM);
        assertSame(RED, entry.active());
        assertFalse(entry.offer(RED, 1000, 20));
    }

    @Test
    void noDelayAcceptsAtOnce() {
        ContextualAssignment entry = new ContextualAssignment(RED, SelectionDecision.UPSTREAM);
        assertTrue(entry.offer(BLUE, 5, 0));
        assertTrue(entry.offer(RED, 5, -3));
        assertFalse(entry.offer(BLUE, 6, 1));
        assertTrue(entry.offer(BLUE, 7, 1));
    }
}
