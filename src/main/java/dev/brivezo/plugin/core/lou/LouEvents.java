package dev.brivezo.plugin.core.lou;

/**
 * The bus vocabulary, so agents and developers have one list to read.
 * Payloads are plain {@code Map<String, Object>}; unknown keys are ignored.
 *
 * <ul>
 *   <li>{@code lou.do}   {@code {action, say, shout, seconds}} play a known
 *       act; an unknown or missing action is ignored</li>
 *   <li>{@code lou.say}  {@code {text, shout, seconds}} speak a line while
 *       talking</li>
 *   <li>{@code lou.hide} {@code {}} walk off stage</li>
 * </ul>
 */
public final class LouEvents {

    /** {@code do:<action>}: play an act, optionally speaking a line. */
    public static final String DO = "lou.do";

    /** {@code say:<text>}: speak a line. */
    public static final String SAY = "lou.say";

    /** {@code hide}: drop everything queued and walk off. */
    public static final String HIDE = "lou.hide";

    public static final String ACTION = "action";
    /**
     * The line for lou.do travels under the key "say", while lou.say puts its line under "text".
     */
    public static final String LINE = "say";
    public static final String TEXT = "text";
    public static final String SHOUT = "shout";
    /**
     * Must be a Number; any other type falls back to the default duration.
     */
    public static final String SECONDS = "seconds";

    private LouEvents() {
    }
}
