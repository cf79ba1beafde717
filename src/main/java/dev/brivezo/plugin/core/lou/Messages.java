package dev.brivezo.plugin.core.lou;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

/**
 * Look up localized UI messages.
 *
 * <p>Strings live in {@value #BUNDLE}. The language is set through {@link #use(Locale)} and
 * read back with {@link #locale()}.
 */
@Slf4j
public final class Messages {

	/** Base name of the plugin's resource bundles. */
	static final String BUNDLE = "dev.brivezo.plugin.core.lou.messages";

	// Properties bundles only, without falling back to the JVM's default locale.
	private static final ResourceBundle.Control NO_SYSTEM_FALLBACK = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	/**
	 * volatile so a language switch made on one thread is seen by threads calling tr.
	 */
	private static volatile Locale locale = Locale.ENGLISH;
	private static volatile ResourceBundle bundle = load(Locale.ENGLISH);

	private Messages() {
	}

	/**
	 * Switch the active language; {@code null} means English.
	 */
	public static void use(Locale language) {
		Locale target = language == null ? Locale.ENGLISH : language;
		// The bundle is loaded before anything is assigned, so if load throws, both the bundle and
		// the locale stay as they were.
		bundle = load(target);
		Messages.locale = target;
	}

	/** The currently active language. */
	public static Locale locale() {
		return locale;
	}

	/** Look up a plain string by key. */
	public static String tr(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// Fall back to the key so a missing translation stays visible instead of blank.
			log.warn("Missing message: {}", key);
			return key;
		}
	}

	/** Look up a format string by key and fill in the arguments. */
	public static String tr(String key, Object... args) {
		var pattern = tr(key);
		// Without arguments the pattern is returned raw, so quotes and braces are only
		// MessageFormat syntax when arguments are passed.
		if (args == null || args.length == 0) {
			return pattern;
		}
		try {
			return new MessageFormat(pattern, locale).format(args);
		} catch (IllegalArgumentException e) {
			log.warn("Malformed message {}: {}", key, e.getMessage());
			// A malformed pattern is shown unformatted rather than failing the caller.
			return pattern;
		}
	}

	/** Resolve the bundle for {@code loc} through the plugin's own classloader. */
	static ResourceBundle load(Locale loc) {
		// Goes through the plugin's own classloader so the bundle files are found.
		return ResourceBundle.getBundle(BUNDLE, loc, Messages.class.getClassLoader(), NO_SYSTEM_FALLBACK);
	}
}
