package dev.brivezo.plugin.core.lou;

import java.util.Map;

/**
 * One instruction from the event bus, already interpreted: one act, one
 * optional line, one duration.
 */
record LouCommand(
        Act act,
        String text,
        boolean shout,
        double seconds
) {

    static final int MAX_TEXT = 140;

    /** Bounds for how long a command plays. */
    static final double MIN_SECONDS = 1.0;
    static final double MAX_SECONDS = 20.0;

    LouCommand {
        // The text is cleaned first, so the default duration counts the cleaned words and a blank
        // line becomes null.
        text = clean(text);
        // Zero, negative or NaN means "use the default". Infinity is not caught here; the clamp
        // below turns it into 20.
        if (seconds <= 0 || Double.isNaN(seconds)) {
            seconds = defaultSeconds(act, text);
        }
        // Example: 40 becomes 20, and 0.3 becomes 1.
        seconds = Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, seconds));
    }

    static LouCommand of(Act act, String text) {
        return new LouCommand(act, text, false, 0);
    }

    /**
     * Reads the event payload, or returns null when it is not an instruction we
     * understand; another plugin on the same bus may know what it means.
     */
    static LouCommand from(String type, Map<String, Object> data) {
        Map<String, Object> payload = data == null ? Map.of() : data;
        // Shout accepts Boolean true or any value whose text is "true" in any case, such as
        // "TRUE".
        boolean shout = Boolean.TRUE.equals(payload.get(LouEvents.SHOUT))
                || "true".equalsIgnoreCase(String.valueOf(payload.get(LouEvents.SHOUT)));
        // Only a Number is read. A string like "5" falls back to 0 and so to the default duration.
        double seconds = payload.get(LouEvents.SECONDS) instanceof Number number ? number.doubleValue() : 0;

        if (LouEvents.SAY.equals(type)) {
            String text = clean(string(payload.get(LouEvents.TEXT)));
            // Whitespace-only text cleans to null, so the message is treated as not understood.
            return text == null ? null : new LouCommand(Act.TALK, text, shout, seconds);
        }
        if (LouEvents.DO.equals(type)) {
            Act act = Act.byId(string(payload.get(LouEvents.ACTION)));
            return act == null ? null : new LouCommand(act, string(payload.get(LouEvents.LINE)), shout, seconds);
        }
        return null;
    }

    /**
     * A line is given long enough to be read, an act as long as the act itself
     * wants; whichever is longer.
     */
    static double defaultSeconds(Act act, String text) {
        // Example: "hello there friend" gives 1.6 + 3 × 0.35 = 2.65 s, which beats TALK's 2.5.
        double reading = text == null ? 0 : 1.6 + text.split("\\s+").length * 0.35;
        return Math.max(act.seconds(), reading);
    }

    private static String string(Object value) {
        return value instanceof String string ? string : null;
    }

    private static String clean(String text) {
        if (text == null) return null;
        String flat = text.replaceAll("\\s+", " ").strip();
        if (flat.isEmpty()) return null;
        if (flat.length() <= MAX_TEXT) return flat;
        // The result is 137 characters plus "...", at most 140. It can be shorter, because
        // trailing spaces are stripped before the dots.
        return flat.substring(0, MAX_TEXT - 3).stripTrailing() + "...";
    }
}
