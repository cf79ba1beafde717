/*
 * Drives LouShow by hand, without Swing, with 33 ms ticks on a stage 1000 px wide. The phases
 * checked run ENTERING, PERFORMING, LINGERING, LEAVING, AWAY. Also covers the queue limit, hide in
 * each phase, and what happens to work offered while he lingers or leaves.
 */
package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LouShowTest {

    private static final double WIDTH = 1000;
    /**
     * About 30 ticks per second of show time.
     */
    private static final double FRAME = 0.033;

    /**
     * A new show for each test method; tests that need several runs call reset between them.
     */
    private final LouShow show = new LouShow();

    /** Ticks until he is in {@code phase}, failing after a minute of show time. */
    private void tickUntil(LouShow.Phase phase) {
        // Phase is checked before each tick, so nothing ticks if he is already there. The cap is
        // 60 / 0.033, about 1818 ticks, one minute of show time.
        for (int i = 0; show.phase() != phase; i++) {
            assertTrue(i < 60 / FRAME, "never reached " + phase + ", stuck in " + show.phase());
            show.tick(FRAME, WIDTH);
        }
    }

    @Test
    void entersPerformsLingersAndLeaves() {
        assertTrue(show.offer(LouCommand.of(Act.SLEEP, "Night")));
        // Nothing moves until a tick. The first tick takes the offered command, and he enters
        // without a bubble or prop.
        show.tick(FRAME, WIDTH);
        assertEquals(LouShow.Phase.ENTERING, show.phase());
        assertNull(show.bubble());
        assertEquals(Act.Prop.NONE, show.prop());

        tickUntil(LouShow.Phase.PERFORMING);
        // He stops exactly on his spot, with no overshoot.
        assertEquals(show.spot(), show.x());
        assertEquals("Night", show.bubble());
        assertEquals(Act.Prop.ZZZ, show.prop());
        // Reports a new line once, then clears the flag.
        assertTrue(show.takeFreshLine());
        assertFalse(show.takeFreshLine());

        tickUntil(LouShow.Phase.LINGERING);
        assertNull(show.bubble());
        assertEquals(Act.Prop.NONE, show.prop());
        tickUntil(LouShow.Phase.LEAVING);
        tickUntil(LouShow.Phase.AWAY);
        // An ordinary exit ends off the right edge, at 1000 + OFFSTAGE.
        assertEquals(WIDTH + LouShow.OFFSTAGE, show.x());
        assertTrue(show.idle());
    }

    @Test
    void theQueueHoldsSixWaitingInstructions() {
        for (int i = 0; i < LouShow.MAX_QUEUE; i++) {
            assertTrue(show.offer(LouCommand.of(Act.WAVE, "hi " + i)));
        }
        // Once MAX_QUEUE commands wait, further offers are refused, and so is null.
        assertFalse(show.offer(LouCommand.of(Act.WAVE, "one too many")));
        assertFalse(show.offer(null));
        show.tick(FRAME, WIDTH);
        // The first tick takes one command to perform, leaving MAX_QUEUE - 1 waiting.
        assertEquals(LouShow.MAX_QUEUE - 1, show.queued());
    }

    @Test
    void hideSendsHimOffFromTheStageButLetsARunFinish() {
        for (LouShow.Phase phase : new LouShow.Phase[]{LouShow.Phase.ENTERING, LouShow.Phase.PERFORMING,
                LouShow.Phase.LINGERING}) {
            show.reset();
            show.offer(LouCommand.of(Act.WAVE, "hi"));
            tickUntil(phase);
            show.offer(LouCommand.of(Act.JUMP, "queued"));
            // From entering, performing or lingering, hide drops the queued JUMP, clears the
            // bubble and sends him LEAVING.
            show.hide();
            assertEquals(LouShow.Phase.LEAVING, show.phase(), "hide while " + phase);
            assertEquals(0, show.queued());
            assertNull(show.bubble());
        }

        show.reset();
        show.offer(LouCommand.of(Act.RUN, "AAAH"));
        tickUntil(LouShow.Phase.RUNNING);
        show.hide();
        // A run is not interrupted: it keeps RUNNING and ends by distance.
        assertEquals(LouShow.Phase.RUNNING, show.phase());

        show.reset();
        show.offer(LouCommand.of(Act.WAVE, "hi"));
        show.hide();
        // Hidden before any tick, he never appears and is idle at once.
        assertTrue(show.idle());
    }

    @Test
    void workArrivingWhileLingeringOrLeavingIsPickedUp() {
        show.offer(LouCommand.of(Act.WAVE, "hi"));
        tickUntil(LouShow.Phase.LINGERING);
        double spot = show.x();
        show.offer(LouCommand.of(Act.SHRUG, "again"));
        // Work offered while lingering is performed from the same x on the next tick, without
        // entering again.
        show.tick(FRAME, WIDTH);
        assertEquals(LouShow.Phase.PERFORMING, show.phase());
        assertEquals(spot, show.x());

        tickUntil(LouShow.Phase.LEAVING);
        show.tick(FRAME, WIDTH);
        // One tick after leaving begins, a newly offered run does not bring him back: the next
        // tick still shows LEAVING.
        show.offer(LouCommand.of(Act.RUN, null));
        show.tick(FRAME, WIDTH);
        assertEquals(LouShow.Phase.LEAVING, show.phase());

        show.reset();
        show.offer(LouCommand.of(Act.WAVE, "hi"));
        tickUntil(LouShow.Phase.LEAVING);
        // Offered as soon as LEAVING is reached, with no extra tick, COOL turns him around into
        // ENTERING. He then performs it with its line.
        show.offer(LouCommand.of(Act.COOL, "back"));
        show.tick(FRAME, WIDTH);
        assertEquals(LouShow.Phase.ENTERING, show.phase());
        tickUntil(LouShow.Phase.PERFORMING);
        assertEquals("back", show.bubble());
    }
}
