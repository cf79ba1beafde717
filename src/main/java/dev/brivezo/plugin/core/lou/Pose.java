package dev.brivezo.plugin.core.lou;

/**
 * Lou's body arrangement: joint angles, head, face and hip lift. All angles are in degrees.
 */
record Pose(double tilt, double headF, double headD, double lt, double ls, double rt, double rs, double lu, double lf,
		double ru, double rf, double mood, double eyes, double open, double cup, double lift) {

	/** Standing relaxed. */
	static final Pose STAND = new Pose(0, 0, 0, -6, -6, 6, 6, -12, -8, 12, 8, 0, 1.0, 0, 0, 0);

	/**
	 * Same as STAND except for the full smile.
	 */
	static final Pose HAPPY = STAND.withMood(1.0);

	static final Pose SAD = new Pose(8, 5, 9, -5, -5, 5, 5, 4, 2, -4, -2, -1.0, 1.0, 0, 0, 0);

	static final Pose YAY = new Pose(-6, 0, -4, -14, -10, 14, 10, 135, 115, -135, -115, 1.0, 1.3, 0, 0, 0);

	/** Right arm raised in a greeting; left arm hangs at his side. */
	static final Pose WAVE = new Pose(0, 0, -2, -6, -6, 6, 6, -10, -6, -150, -120, 1.0, 1.2, 0, 0, 0);

	/** Sitting down with the hips lowered, holding a cup. */
	static final Pose SIT = new Pose(-4, 0, 0, 88, 4, 92, 10, 30, 20, 40, 130, 1.0, 1.0, 0, 1.0, -84);

	/** Head cocked, eyes half shut, arms swinging wide — dizzy. */
	static final Pose DIZZY = new Pose(12, 6, 6, -16, -8, 18, 10, 70, 40, -60, -30, -1.0, 0.5, 1.0, 0, 0);

	/** Hand to chin — thinking. */
	static final Pose THINK = new Pose(0, 2, 0, -6, -6, 6, 6, -10, -6, 30, 170, 0, 1.0, 0, 0, 0);

	/** Shoulders up, hands open at waist height — "no idea". */
	static final Pose SHRUG = new Pose(0, 0, 2, -6, -6, 6, 6, -45, -140, 45, 140, 0, 1.1, 0, 0, 0);

	/** Right palm to the forehead, head hung. */
	static final Pose FACEPALM = new Pose(6, 4, 4, -6, -6, 6, 6, -8, -4, 60, 175, -1, 1.0, 0, 0, 0);

	/**
	 * One step of the walk cycle. {@code phase} is the stride angle; {@code sad} (0..1) droops the walk:
	 * a bowed head and smaller arm swing. {@code panic} flails both arms overhead instead.
	 */
	static Pose walk(double phase, double sad, boolean panic) {
		// The legs swing in opposite phase by up to 30 degrees. For example, at phase π/2 that
		// gives lt 30, ls 12, rt -30, rs -48.
		double s = Math.sin(phase);
		double c = Math.cos(phase);
		double amp = 30;
		double knee = 12;
		double arm = 18;
		if (panic) {
			double wild = 40 * c;
			return new Pose(16, 0, -6, amp * s, amp * s - 18 - knee * c, -amp * s, -amp * s - 18 + knee * c,
					150 + 30 * Math.sin(phase * 2.3), 170 + wild, -150 + 30 * Math.cos(phase * 2.1), -170 - 40 * s, 0,
					1.5, 1.0, 0, 0);
		}
		// sad is not clamped; values outside 0..1 extrapolate the droop. At 1 the torso tilts 12
		// degrees and the arm swing halves to 9.
		return new Pose(6 + 6 * sad, 6 * sad, 8 * sad, amp * s, amp * s - 18 - knee * c, -amp * s,
				-amp * s - 18 + knee * c, -arm * s * (1 - 0.5 * sad), -arm * s + 12, arm * s * (1 - 0.5 * sad),
				arm * s + 12, -sad, 1.0, 0, 0, 0);
	}

	/** Interpolate toward another pose; the lift jumps straight to the target's. */
	Pose toward(Pose p, double t) {
		// t is not clamped. Because lift is taken from p at any t, a move into SIT drops the hips
		// at once while the limbs blend.
		return new Pose(mix(tilt, p.tilt, t), mix(headF, p.headF, t), mix(headD, p.headD, t), mix(lt, p.lt, t),
				mix(ls, p.ls, t), mix(rt, p.rt, t), mix(rs, p.rs, t), mix(lu, p.lu, t), mix(lf, p.lf, t),
				mix(ru, p.ru, t), mix(rf, p.rf, t), mix(mood, p.mood, t), mix(eyes, p.eyes, t), mix(open, p.open, t),
				mix(cup, p.cup, t), p.lift);
	}

	Pose withMood(double m) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, m, eyes, open, cup, lift);
	}

	Pose withOpen(double o) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, o, cup, lift);
	}

	Pose withEyes(double e) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, e, open, cup, lift);
	}

	Pose withCup(double c) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, open, c, lift);
	}

	Pose withLift(double l) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, open, cup, l);
	}

	Pose withTilt(double t) {
		return new Pose(t, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, open, cup, lift);
	}

	Pose withHead(double hf, double hd) {
		return new Pose(tilt, hf, hd, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, open, cup, lift);
	}

	/**
	 * The parameters shadow the record components, so the passed arm angles are the ones used.
	 */
	Pose withArms(double lu, double lf, double ru, double rf) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, open, cup, lift);
	}

	/**
	 * As in withArms, the passed leg angles replace the current ones.
	 */
	Pose withLegs(double lt, double ls, double rt, double rs) {
		return new Pose(tilt, headF, headD, lt, ls, rt, rs, lu, lf, ru, rf, mood, eyes, open, cup, lift);
	}

	private static double mix(double a, double b, double t) {
		return a + (b - a) * t;
	}
}
