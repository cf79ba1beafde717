/*
 * Defines a fixed repertoire of named acts, each with a default length, a prop drawn beside the
 * performer and a pose function. Each pose function takes the seconds spent in the act and returns
 * a base Pose adjusted by sine-driven offsets. Callers find an act by id through byId, read its
 * seconds and prop, then call pose with a growing time to animate it. The pose methods keep no
 * state of their own, so the same t gives the same offsets every time.
 */
package dev.brivezo.plugin.core.lou;

import java.util.Locale;

/**
 * The repertoire: a name every agent can request, and the pose it wears while
 * doing it. Every pose is derived from the seconds spent in the act.
 *
 * <p>Each act also names one {@link Prop} drawn beside it.</p>
 */
enum Act {

    TALK("talk",   2.5, Prop.NONE) {
        @Override Pose pose(double t) {
            // Both arm angles swing at 5 rad/s. At t=0 they sit at 30 and 60, and at the sine's
            // peak they reach 40 and 80.
            return Pose.HAPPY.withArms(-12, -8, 30 + 10 * Math.sin(t * 5), 60 + 20 * Math.sin(t * 5));
        }
    },
    WAVE("wave",   3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            return Pose.WAVE.withArms(-10, -6, -150, -120 + 28 * Math.sin(t * 11));
        }
    },
    CHEER("cheer", 3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            // The absolute value folds the sine into a bounce of 0 to 1 that repeats twice per
            // sine period. At pop=1 the body lifts 22 and the legs spread to -24 and 24.
            double pop = Math.abs(Math.sin(t * 7));
            return Pose.YAY.withLift(pop * 22).withLegs(-14 - pop * 10, -10 + pop * 25, 14 + pop * 10, 10 + pop * 25);
        }
    },
    SAD("sad",     4.0, Prop.CLOUD) {
        @Override Pose pose(double t) {
            return Pose.SAD.withHead(5, 9 + Math.sin(t * 1.5));
        }
    },
    DANCE("dance", 4.0, Prop.NONE) {
        @Override Pose pose(double t) {
            // beat and weave share a frequency a quarter cycle apart, so arm and leg swings
            // alternate instead of peaking together.
            double beat = Math.sin(t * 8), weave = Math.cos(t * 8);
            // Math.max(0, beat) kicks the first leg only while beat is positive, and Math.max(0,
            // -beat) kicks the second only while it is negative.
            return Pose.HAPPY.withTilt(10 * beat)
                    .withArms(110 + 40 * beat, 150 + 30 * weave, -40 + 60 * weave, -90 + 50 * beat)
                    .withLegs(-10 + 20 * Math.max(0, beat), -10, 10 + 20 * Math.max(0, -beat), 10)
                    .withLift(Math.abs(weave) * 6).withEyes(1.2);
        }
    },
    PANIC("panic", 3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            return Pose.walk(t * 14, 0, true).withTilt(Math.sin(t * 30) * 4);
        }
    },
    DIZZY("dizzy", 4.0, Prop.STARS) {
        @Override Pose pose(double t) {
            return Pose.DIZZY.withTilt(12 * Math.sin(t * 2.2));
        }
    },
    SIT("sit",     6.0, Prop.NONE) {
        @Override Pose pose(double t) {
            double dangle = Math.sin(t * 2.5) * 14;
            return Pose.SIT.withLegs(88, 4 + dangle, 92, 10 - dangle);
        }
    },
    SLEEP("sleep", 6.0, Prop.ZZZ) {
        @Override Pose pose(double t) {
            return Pose.SIT.withCup(0).withEyes(0).withMood(0).withHead(4, 8 + 2 * Math.sin(t * 1.4))
                    .withArms(20, 10, 30, 14);                     // drooping
        }
    },
    THINK("think", 4.0, Prop.THOUGHT) {
        @Override Pose pose(double t) {
            return Pose.THINK.withHead(2, -3 + 2 * Math.sin(t * 1.2));
        }
    },
    SHRUG("shrug", 3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            // The first factor ramps from 0 to 1 over the first third of a second, and the second
            // wobbles between 0.6 and 1.0. So the head rises by up to 4 and then bobs.
            double rise = Math.min(1, t * 3) * (0.8 + 0.2 * Math.sin(t * 6));
            return Pose.SHRUG.withHead(0, 2 - rise * 4).withMood(Math.sin(t * 2) * 0.3);
        }
    },
    JUMP("jump",   3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            double c = t % 1.1;                                    // 0.25s crouch, 0.85s flight
            if (c < 0.25) {                                        // anticipation: crouch
                return Pose.HAPPY.withLift(-14).withLegs(-30, -10, 30, 10).withArms(-40, -30, 40, 30);
            }
            double up = Math.sin(((c - 0.25) / 0.85) * Math.PI);   // 0→1→0 over the flight
            // Mid-flight, at c=0.675, up is sin(π/2)=1, which gives the full lift of 60.
            return Pose.YAY.withLift(up * 60).withLegs(-20, 30, 20, 40);
        }
    },
    BOW("bow",     3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            // t/2.2 is capped at 1, so dip peaks at t=1.1, returns to 0 at t=2.2 and stays upright
            // for the rest of the 3-second act.
            double dip = Math.sin(Math.min(1, t / 2.2) * Math.PI); // dip then rise
            return Pose.HAPPY.withTilt(55 * dip).withHead(4 * dip, 0)
                    .withArms(-20 - 30 * dip, -10, 40 * dip, 60 * dip);
        }
    },
    COOL("cool",   4.0, Prop.SHADES) {
        @Override Pose pose(double t) {
            return Pose.HAPPY.withTilt(-5).withArms(-150, -175, 40, 110)
                    .withLegs(-6, -6, 18, -10).withHead(0, -2 + Math.sin(t * 4) * 1.5);
        }
    },
    FACEPALM("facepalm", 3.0, Prop.NONE) {
        @Override Pose pose(double t) {
            return Pose.FACEPALM.withHead(4, 4 + Math.sin(t * 2) * 1.5);
        }
    },
    // Travel, not a mood: the show turns him and crosses the window at run speed.
    RUN("run",     0.0, Prop.NONE) {
        @Override Pose pose(double t) {
            return Pose.walk(t * 16, 0, true);
        }
    };

    /** What is drawn next to him for this act. */
    enum Prop { NONE, CLOUD, STARS, ZZZ, THOUGHT, SHADES }

    private final String id;
    private final double seconds;
    private final Prop prop;

    Act(String id, double seconds, Prop prop) {
        this.id = id;
        this.seconds = seconds;
        this.prop = prop;
    }

    String id() {
        return id;
    }

    /** How long the act lasts on its own. */
    double seconds() {
        return seconds;
    }

    Prop prop() {
        return prop;
    }

    /** The pose this act wears after {@code t} seconds of performing. */
    abstract Pose pose(double t);

    /**
     * Trims and lower-cases with Locale.ROOT so input like " Wave " matches, independent of the
     * default locale's case rules. Returns null for a null or unknown id rather than throwing as
     * valueOf would.
     */
    static Act byId(String id) {
        if (id == null) return null;
        String wanted = id.trim().toLowerCase(Locale.ROOT);
        for (Act act : values()) {
            if (act.id.equals(wanted)) return act;
        }
        return null;
    }
}
