package dev.brivezo.plugin.core.lou;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import lombok.extern.slf4j.Slf4j;

/**
 * Lou's voice: short synthesized squeaks.
 *
 * <p>Each squeak is a frequency sweep rendered to a little PCM buffer on the fly, then played through
 * the default audio line on a virtual thread.
 *
 * <p>Audio errors are only logged at debug level; a machine without sound simply stays quiet.
 */
@Slf4j
final class Squeak {

	private static final float RATE = 22_050f;

	private Squeak() {
	}

	static void play(boolean excited) {
		// Runs on its own virtual thread so the caller never waits for the line to drain.
		Thread.ofVirtual().name("lou-squeak").start(() -> {
			// Rising squeak when excited, falling one otherwise.
			byte[] pcm = chirp(excited ? 520 : 900, excited ? 1_400 : 260, 0.20);
			// 8-bit signed mono: one byte per sample, so the array length is also the sample
			// count.
			var fmt = new AudioFormat(RATE, 8, 1, true, false);
			try (SourceDataLine line = AudioSystem.getSourceDataLine(fmt)) {
				// The line buffer holds the whole squeak, so the single write fits in it.
				line.open(fmt, pcm.length);
				line.start();
				line.write(pcm, 0, pcm.length);
				line.drain();
			} catch (Exception | LinkageError e) {
				log.debug("No squeak: {}", e.toString());
			}
		});
	}

	/** A square-wave sweep from {@code f0} to {@code f1} Hz, fading fast so it reads as a squeak, not a note. */
	static byte[] chirp(double f0, double f1, double seconds) {
		// 22050 * 0.20 gives 4410 samples.
		int n = (int) (RATE * seconds);
		var out = new byte[n];
		double phase = 0;
		for (int i = 0; i < n; i++) {
			double t = (double) i / n;
			// Exponential glide between the endpoints, then held for the last 10%.
			double f = f0 * Math.pow(f1 / f0, Math.min(1.0, t / 0.9));
			phase += f / RATE;
			// Volume decays exponentially over the whole squeak.
			double vol = 0.12 * Math.pow(1.0 / 1200, t);
			out[i] = (byte) ((phase % 1.0 < 0.5 ? 1 : -1) * vol * 127);
		}
		return out;
	}
}
