package dev.brivezo.plugin.core.lou;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The little stage play: a FIFO queue of instructions and one performer,
 * with no Swing and no clock of its own. The director's timer ticks it and
 * reads the finished {@link Pose}.
 *
 * <p>At most one act plays at a time. New instructions queue (bounded, the
 * flood guard) and run in order; when every act has played, he lingers a
 * moment and walks off. A {@code run} crosses the window at dash speed
 * instead of standing on the spot.</p>
 */
final class LouShow {

    /**
     * This counts only waiting instructions; the act now playing is not included.
     */
    static final int MAX_QUEUE = 6;

    /** How far past the window's right edge he waits offstage. */
    static final double OFFSTAGE = 70;

    /** Walking pace, px/s. */
    static final double WALK = 150;

    /** Running pace, px/s. */
    static final double DASH = 430;

    /** How long he lingers, upright, once every act has played. */
    static final double LINGER = 1.2;

    /** One pixel of travel advances the walk cycle by this much. */
    private static final double STRIDE = 0.085;

    enum Phase {

        /** Offstage, waiting for an instruction. */
        AWAY,

        /** Walking in to the spot. */
        ENTERING,

        /** Standing on his spot, playing the current act. */
        PERFORMING,

        /** Settled back to idle in place, waiting for the next instruction. */
        LINGERING,

        /** Walking back offstage to the right. */
        LEAVING,

        /** Running across the window to the left. */
        RUNNING
    }

    private final Deque<LouCommand> queue = new ArrayDeque<>();
    private Phase phase = Phase.AWAY;
    private LouCommand current;

    /** Panel width, seen at the last tick. */
    private double width;

    // journey
    private double x;
    /**
     * When leaving he faces +1; when entering or running he faces -1.
     */
    private int face = -1;            // -1 toward the stage; +1 toward the exit

    // performance
    private double t;                 // seconds into the current act

    /** Total travel so far; drives the walk cycle. */
    private double stride;
    private Pose pose = Pose.STAND;
    private boolean freshLine;

    /** @return false when the queue is full and the instruction is dropped (spam guard) */
    boolean offer(LouCommand command) {
        if (command == null || queue.size() >= MAX_QUEUE) {
            return false;
        }
        queue.add(command);
        return true;
    }

    /** {@code lou.hide}: drop the queue and walk off. */
    void hide() {
        queue.clear();
        // In AWAY, LEAVING or RUNNING the phase is kept: a run still finishes its crossing.
        if (phase == Phase.ENTERING || phase == Phase.PERFORMING || phase == Phase.LINGERING) {
            current = null;
            phase = Phase.LEAVING;
        }
    }

    void reset() {
        queue.clear();
        current = null;
        phase = Phase.AWAY;
        pose = Pose.STAND;
    }

    void tick(double dt, double width) {
        this.width = width;
        switch (phase) {
            case AWAY -> {
                if (!queue.isEmpty()) {
                    // Every new show starts just past the right edge, whatever width the window
                    // has now.
                    x = width + OFFSTAGE;
                    face = -1;
                    LouCommand next = queue.poll();
                    // A run skips the walk-in and dashes straight across from offstage.
                    if (next.act() == Act.RUN) {
                        start(next, Phase.RUNNING);
                    } else {
                        current = next;
                        phase = Phase.ENTERING;
                    }
                }
            }
            case ENTERING -> {
                face = -1;
                if (walkTo(spot(), WALK, dt)) {
                    start(current, Phase.PERFORMING);
                }
                // The walk pose is also set on the arrival tick, and PERFORMING blends away from
                // it on the next tick.
                pose = Pose.walk(stride, 0, false).withMood(1.0);
            }
            case PERFORMING -> {
                t += dt;
                // x is clamped to width - 40, but never below 40, even on very narrow windows.
                x = Math.min(x, Math.max(40, width - 40));  // keep him inside after a resize
                Pose wanted = current.act().pose(t);
                if (talking()) {
                    wanted = wanted.withOpen((int) (t * 8) % 2);
                }
                // This is exponential easing, independent of frame rate. At dt = 0.033 it covers
                // about 37% of the remaining gap per frame.
                pose = pose.toward(wanted, 1 - Math.exp(-dt * 14));
                if (t >= current.seconds()) {
                    next();
                }
            }
            case LINGERING -> {
                t += dt;
                pose = pose.toward(Pose.HAPPY, 1 - Math.exp(-dt * 10));
                if (!queue.isEmpty()) {
                    next();                 // work arrived; pick it up on the spot
                } else if (t >= LINGER) {
                    phase = Phase.LEAVING;
                }
            }
            case LEAVING -> {
                // A queued run does not turn him around. It waits until he is AWAY and then starts
                // from the right edge.
                if (!queue.isEmpty() && queue.peek().act() != Act.RUN) {
                    // new work while walking off: turn around and walk back in
                    current = queue.poll();
                    phase = Phase.ENTERING;
                    // return skips this tick's walking step.
                    return;
                }
                face = 1;
                pose = Pose.walk(stride, 0, false);
                if (walkTo(width + OFFSTAGE, WALK, dt)) {
                    phase = Phase.AWAY;
                    current = null;
                }
            }
            case RUNNING -> {
                // t advances, but a run ends by distance, not by current.seconds().
                t += dt;
                face = -1;
                pose = Pose.walk(stride, 0, true);
                // Example: on a 1000 px window, entering from 1070 to -70 is 1140 px, about 2.65 s
                // at 430 px/s.
                if (walkTo(-OFFSTAGE, DASH, dt)) {
                    phase = Phase.AWAY;     // out of the window; in on the next instruction
                    current = null;
                }
            }
        }
    }

    /** The current act is done: idle in place if the queue is empty, else straight on. */
    private void next() {
        LouCommand following = queue.poll();
        if (following == null) {
            current = null;
            // t is reset so it can time the LINGER pause.
            t = 0;
            phase = Phase.LINGERING;
        } else {
            start(following, following.act() == Act.RUN ? Phase.RUNNING : Phase.PERFORMING);
        }
    }

    private void start(LouCommand command, Phase to) {
        current = command;
        phase = to;
        t = 0;
        // A run raises the flag even without text, so the director's speak call receives the
        // running flag with a null bubble for a silent run.
        freshLine = command.text() != null || to == Phase.RUNNING;
    }

    /** Steps toward {@code goal}; true once he stands there. */
    private boolean walkTo(double goal, double speed, double dt) {
        double step = speed * dt;
        double gap = goal - x;
        // Within one step he snaps onto the goal, so he never overshoots and oscillates around it.
        if (Math.abs(gap) <= step) {
            // The walk cycle advances by the distance actually covered, not by the full step.
            stride += Math.abs(gap) * STRIDE;
            x = goal;
            return true;
        }
        x += Math.signum(gap) * step;
        stride += step * STRIDE;
        return false;
    }

    /** His spot: 150px in from the right edge, or the middle on narrow windows. */
    double spot() {
        // Example: width 1000 gives 850, and width 200 gives the middle, 100. The two rules meet
        // at 300.
        return Math.max(width / 2, width - 150);
    }

    private boolean talking() {
        // The mouth moves for 0.055 s per character, capped at 3.5 s. A 40-character line talks
        // for 2.2 s, toggling every 1/8 s.
        return current.text() != null && t < Math.min(3.5, current.text().length() * 0.055);
    }

    /** True once per new line, so each line is spoken once. */
    boolean takeFreshLine() {
        boolean fresh = freshLine;
        freshLine = false;
        return fresh;
    }

    boolean onStage() {
        return phase != Phase.AWAY;
    }

    /** Nothing playing and nothing queued: the director can stop its clock. */
    boolean idle() {
        return phase == Phase.AWAY && queue.isEmpty();
    }

    Phase phase() {
        return phase;
    }

    double x() {
        return x;
    }

    int face() {
        return face;
    }

    Pose pose() {
        return pose;
    }

    /** Lines still waiting behind the current one. */
    int queued() {
        return queue.size();
    }

    String bubble() {
        // The bubble shows only while performing or running, never while entering, lingering or
        // leaving.
        return phase == Phase.PERFORMING || phase == Phase.RUNNING ? (current == null ? null : current.text()) : null;
    }

    /** True for a shouted line or a run. */
    boolean shout() {
        return current != null && (current.shout() || current.act() == Act.RUN);
    }

    /** The prop the current act lends him; NONE when nothing stands beside him. */
    Act.Prop prop() {
        // The prop shows only while he stands performing, not while walking in.
        return phase == Phase.PERFORMING ? current.act().prop() : Act.Prop.NONE;
    }

    /** Seconds into the current act; used to animate the prop. */
    double actTime() {
        return t;
    }
}
