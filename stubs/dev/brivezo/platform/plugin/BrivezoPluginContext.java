// Stand-in of the host platform's plug-in context, not the real platform: what the host hands a plug-in.
package dev.brivezo.platform.plugin;

import dev.brivezo.platform.BrivezoSettings;
import dev.brivezo.platform.events.BrivezoEventBus;

import java.util.Locale;

public class BrivezoPluginContext {

    private final Locale locale;
    private final BrivezoEventBus eventBus;
    private final BrivezoSettings settings;

    public BrivezoPluginContext(Locale locale, BrivezoEventBus eventBus, BrivezoSettings settings) {
        this.locale = locale;
        this.eventBus = eventBus;
        this.settings = settings;
    }

    public Locale getLocale() {
        return locale;
    }

    public BrivezoEventBus getEventBus() {
        return eventBus;
    }

    public BrivezoSettings getSettings() {
        return settings;
    }
}
