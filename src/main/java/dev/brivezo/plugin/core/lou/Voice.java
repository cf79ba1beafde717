package dev.brivezo.plugin.core.lou;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import lombok.extern.slf4j.Slf4j;

/**
 * Plays Lou's recorded lines. Clips are matched against {@code lines.tsv}:
 * every key is the punctuation-stripped lowercase text of a line, and
 * anything the table does not know is answered by {@link Squeak} instead.
 */
@Slf4j
final class Voice {

    private static final String DIR = "/dev/brivezo/plugin/core/lou/voice/";

    /** table key of a line to clip name */
    private final Map<String, String> clips;

    private Clip playing;

    private Voice(Map<String, String> clips) {
        this.clips = clips;
    }

    /** Reads the line table. A missing table leaves it empty. */
    static Voice load() {
        Map<String, String> clips = new HashMap<>();
        try (InputStream in = Voice.class.getResourceAsStream(DIR + "lines.tsv")) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    int tab = line.indexOf('\t');
                    // A row is the clip name, a tab, then the line text. Rows starting with '#',
                    // rows with no tab and rows with an empty clip name are skipped, and for
                    // duplicate keys the later row wins.
                    if (!line.startsWith("#") && tab > 0) {
                        clips.put(key(line.substring(tab + 1)), line.substring(0, tab));
                    }
                }
            }
        } catch (IOException e) {
            log.warn("Lou lost his voice: {}", e.toString());
        }
        return new Voice(Collections.unmodifiableMap(clips));
    }

    /** The table key for a line: {@code don't} and {@code don?t} collide. */
    static String key(String text) {
        // Spaces are stripped too, so "Hi, Lou!" becomes "hilou". The root locale keeps
        // lowercasing the same in every default locale.
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", "");
    }

    /** The clip for a line, or null when the table has none. */
    String clipFor(String text) {
        // A null line finds no clip, so speak squeaks.
        return text == null ? null : clips.get(key(text));
    }

    /** Number of clips the table covers. */
    int size() {
        return clips.size();
    }

    /**
     * @param running      passed on, inverted, to {@link Squeak} when the
     *                     line has no clip
     */
    void speak(String text, boolean running) {
        String clip = clipFor(text);
        if (clip == null) {
            // Lines without a recording fall back to a squeak.
            Squeak.play(!running);
            return;
        }
        // Loading the clip takes time; the animator must not wait.
        Thread.ofVirtual().name("lou-voice").start(() -> play(clip));
    }

    /** Cuts any line in progress. */
    synchronized void stop() {
        if (playing != null) {
            playing.close();
            playing = null;
        }
    }

    private void play(String clip) {
        try {
            // A clip that fails to load is skipped silently.
            try (InputStream raw = Voice.class.getResourceAsStream(DIR + clip + ".wav")) {
                if (raw == null) {
                    log.debug("No clip {}", clip);
                    return;
                }
                AudioInputStream encoded = AudioSystem.getAudioInputStream(new BufferedInputStream(raw));

                AudioFormat source = encoded.getFormat();
                // Everything is decoded to 16-bit little-endian signed PCM
                // at the source rate and channel count.
                AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                        source.getSampleRate(), 16, source.getChannels(),
                        source.getChannels() * 2, source.getSampleRate(), false);

                Clip next = AudioSystem.getClip();
                // The clip releases its line once it stops, whether it ended or was cut.
                next.addLineListener(event -> {
                    if (event.getType() == LineEvent.Type.STOP) {
                        next.close();
                    }
                });
                // open reads the whole stream, so the decoder can close right after.
                try (AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, encoded)) {
                    next.open(decoded);
                }
                // The old clip is cut and the new one started under one lock. When loads overlap,
                // whichever finishes loading last is the one heard.
                synchronized (this) {
                    stop();
                    playing = next;
                    next.start();
                }
            }
        } catch (Exception | LinkageError e) {
            // A broken voice must be silence, never a crash.
            log.debug("Lou could not say {}: {}", clip, e.toString());
        }
    }
}
