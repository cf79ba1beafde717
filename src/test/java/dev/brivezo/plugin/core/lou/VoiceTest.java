/*
 * Checks Voice's table of recorded lines. Every line in LouDirector.POKES must map to a clip that
 * exists as a resource and decodes to PCM. The lookup must ignore letter case and end punctuation,
 * and unknown or null lines must give null. Squeak.chirp must produce a non-empty tone. The second
 * test loads a separate copy of Voice whose class path starts with a temporary table, to check how
 * rows are parsed.
 */
package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoiceTest {

    @Test
    void everyPokeLineHasAClipThatDecodesAndOtherLinesSqueak() throws Exception {
        Voice voice = Voice.load();
        // The shipped table has exactly one row per poke.
        assertEquals(LouDirector.POKES.size(), voice.size());
        for (LouCommand poke : LouDirector.POKES) {
            String clip = voice.clipFor(poke.text());
            assertNotNull(clip, poke.text());
            // Upper case and '!' in place of '.' still find the same clip.
            assertEquals(clip, voice.clipFor(poke.text().toUpperCase(Locale.ROOT).replace('.', '!')));
            // The resource is looked up relative to Voice's package. AudioSystem needs a stream
            // that supports mark and reset to detect the format, which BufferedInputStream
            // provides.
            try (InputStream raw = Voice.class.getResourceAsStream("voice/" + clip + ".wav");
                 AudioInputStream encoded = AudioSystem.getAudioInputStream(new BufferedInputStream(raw))) {
                AudioFormat source = encoded.getFormat();
                // 16-bit signed little-endian PCM at the clip's own rate and channel count, 2
                // bytes per channel per frame. Converting to it proves the encoded clip decodes.
                AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
                        source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
                try (AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, encoded)) {
                    assertTrue(decoded.readAllBytes().length > 0, clip);
                }
            }
        }

        assertNull(voice.clipFor("A line nobody recorded"));
        assertNull(voice.clipFor(null));
        byte[] squeak = Squeak.chirp(520, 1_400, 0.20);
        // With the arguments 520, 1400 and 0.20, chirp returns 4410 bytes, and the first is
        // nonzero.
        assertEquals(4410, squeak.length);
        assertTrue(squeak[0] != 0);
    }

    @Test
    void tableRowsSkipCommentsRowsWithoutTabAndEmptyClipNamesAndALaterDuplicateWins(@TempDir Path dir)
            throws Exception {
        // The path mirrors Voice's package, so a lookup of voice/lines.tsv relative to the class
        // finds this file.
        Path table = dir.resolve(Voice.class.getPackageName().replace('.', '/') + "/voice/lines.tsv");
        Files.createDirectories(table.getParent());
        // The rows are a comment, a row without a tab, a row with an empty clip name, and two rows
        // that differ only in case and punctuation. Only the pair counts, and the second row wins.
        Files.writeString(table, String.join("\n", "#comment\tHello", "notab Hello", "\tempty clip",
                "first\tHello, World", "second\thello world!", ""));

        // Voice reads its table through its own class loader: one that sees this table first.
        URL classes = Voice.class.getProtectionDomain().getCodeSource().getLocation();
        URL logging = org.slf4j.LoggerFactory.class.getProtectionDomain().getCodeSource().getLocation();
        // The platform loader as parent keeps the application loader's Voice and its shipped table
        // out of view. The slf4j location is listed so the logging classes this copy of Voice
        // links to resolve here.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL(), classes, logging},
                ClassLoader.getPlatformClassLoader())) {
            // A class from another loader is a separate runtime package, so package-private
            // members need reflection and setAccessible.
            Class<?> type = loader.loadClass(Voice.class.getName());
            Method load = type.getDeclaredMethod("load");
            Method clipFor = type.getDeclaredMethod("clipFor", String.class);
            Method size = type.getDeclaredMethod("size");
            load.setAccessible(true);
            clipFor.setAccessible(true);
            size.setAccessible(true);
            Object voice = load.invoke(null);

            assertEquals(1, size.invoke(voice));
            assertEquals("second", clipFor.invoke(voice, "Hello World"));
            // The row with an empty clip name was skipped, so its line has no clip.
            assertNull(clipFor.invoke(voice, "empty clip"));
        }
    }
}
