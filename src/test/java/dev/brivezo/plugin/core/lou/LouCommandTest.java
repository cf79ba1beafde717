/*
 * Checks how LouCommand.from turns a bus event type and payload map into a command, or returns
 * null when it cannot. Also covers the timing and text cutting that LouCommand.of applies, and
 * lookup of acts by id. No bus or Swing is involved: each case is a single static call and a
 * comparison.
 */
package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LouCommandTest {

    @Test
    void readsSayAndDoPayloads() {
        // Runs of spaces and the newline collapse to single spaces and the ends are trimmed. A
        // Boolean true counts as a shout, and an integer SECONDS is taken as given.
        assertEquals(new LouCommand(Act.TALK, "Hello there", true, 5),
                LouCommand.from(LouEvents.SAY, Map.of(LouEvents.TEXT, " Hello \n  there ",
                        LouEvents.SHOUT, true, LouEvents.SECONDS, 5)));
        // A DO event reads its act from ACTION and its line from LINE. The string "TRUE" counts as
        // a shout whatever its case. With no SECONDS, this wave with the line "Hi" gets 3.0.
        assertEquals(new LouCommand(Act.WAVE, "Hi", true, 3.0),
                LouCommand.from(LouEvents.DO, Map.of(LouEvents.ACTION, "wave", LouEvents.LINE, "Hi",
                        LouEvents.SHOUT, "TRUE")));
        // Any text other than a true value, such as "yes", gives no shout.
        assertFalse(LouCommand.from(LouEvents.DO, Map.of(LouEvents.ACTION, "wave", LouEvents.SHOUT, "yes")).shout());
        // A DO event without LINE keeps a null text and is still a valid command.
        assertNull(LouCommand.from(LouEvents.DO, Map.of(LouEvents.ACTION, "wave")).text());
    }

    @Test
    void leavesWhatItDoesNotUnderstand() {
        // A blank line, a null payload, an unknown act, a DO event whose act sits under TEXT
        // instead of ACTION, and an event type other than SAY or DO all give null.
        assertNull(LouCommand.from(LouEvents.SAY, Map.of(LouEvents.TEXT, " \t ")));
        assertNull(LouCommand.from(LouEvents.SAY, null));
        assertNull(LouCommand.from(LouEvents.DO, Map.of(LouEvents.ACTION, "moonwalk")));
        assertNull(LouCommand.from(LouEvents.DO, Map.of(LouEvents.TEXT, "wave")));
        assertNull(LouCommand.from("lou.sing", Map.of(LouEvents.TEXT, "la")));
    }

    @Test
    void secondsAreANumberClampedToOneToTwentyElseTheDefault() {
        // Copied into a HashMap because Map.of is immutable and the loop below puts into it.
        Map<String, Object> payload = new HashMap<>(Map.of(LouEvents.ACTION, "sleep"));
        // A numeric string, a negative number and NaN all fall back to the act's own seconds. By
        // contrast, the positive 0.3 below is raised to MIN_SECONDS, and 40 is lowered to
        // MAX_SECONDS.
        for (Object given : new Object[]{"5", -1, Double.NaN}) {
            payload.put(LouEvents.SECONDS, given);
            assertEquals(Act.SLEEP.seconds(), LouCommand.from(LouEvents.DO, payload).seconds());
        }
        payload.put(LouEvents.SECONDS, 40);
        assertEquals(LouCommand.MAX_SECONDS, LouCommand.from(LouEvents.DO, payload).seconds());
        payload.put(LouEvents.SECONDS, 0.3);
        assertEquals(LouCommand.MIN_SECONDS, LouCommand.from(LouEvents.DO, payload).seconds());
    }

    @Test
    void aLineIsGivenTimeToBeReadWhenThatIsLongerThanTheAct() {
        // For TALK, the three-word line gets 2.65 s. For SLEEP, the same line keeps the act's own
        // seconds, so the longer of the two times wins.
        assertEquals(2.65, LouCommand.of(Act.TALK, "hello   there friend").seconds(), 1e-9);
        assertEquals(Act.SLEEP.seconds(), LouCommand.of(Act.SLEEP, "hello there friend").seconds());
        assertEquals(LouCommand.MIN_SECONDS, LouCommand.of(Act.RUN, null).seconds());
    }

    @Test
    void longLinesAreCutAt140WithDots() {
        // Cut to exactly MAX_TEXT characters, the last three of them dots.
        String cut = LouCommand.of(Act.TALK, "x".repeat(300)).text();
        assertEquals(LouCommand.MAX_TEXT, cut.length());
        assertTrue(cut.endsWith("x..."));
        // The cut falls at the space after 136 x's, dropping the partial word. The result is 136 +
        // 3 = 139 characters, not 140.
        assertEquals("x".repeat(136) + "...", LouCommand.of(Act.TALK, "x".repeat(136) + " yz" + "y".repeat(20)).text());
        // A line of exactly MAX_TEXT characters is kept whole, with no dots.
        assertEquals("x".repeat(140), LouCommand.of(Act.TALK, "x".repeat(140)).text());
    }

    @Test
    void actsAreFoundByIdWhateverTheCaseAndSpaces() {
        // Surrounding spaces are trimmed and case is ignored; null and unknown ids give null.
        assertEquals(Act.FACEPALM, Act.byId(" FacePalm "));
        assertNull(Act.byId(null));
        assertNull(Act.byId("moonwalk"));
    }
}
