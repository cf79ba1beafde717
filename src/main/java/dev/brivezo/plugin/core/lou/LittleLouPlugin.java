/*
 * Connects the host's event bus to a single LouDirector per process. preinit records the context,
 * sets the message locale, and under a static lock claims the one performer slot and subscribes.
 * handleMessage sends lou.hide straight to the director and turns other payloads into a
 * LouCommand, doing nothing while Lou is listed as disabled. unload releases the slot only for the
 * instance holding it. The viewer methods give empty answers, since nothing is ever opened.
 */
package dev.brivezo.plugin.core.lou;

import dev.brivezo.platform.events.BrivezoEventListener;
import dev.brivezo.platform.plugin.BrivezoPluginCallback;
import dev.brivezo.platform.plugin.BrivezoPluginContext;
import dev.brivezo.platform.plugin.BrivezoResource;
import dev.brivezo.platform.plugin.QuickViewBrivezoPlugin;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;

import lombok.extern.slf4j.Slf4j;

/**
 * Plugin entry point. Owns the lifecycle and forwards the bus to a single
 * {@link LouDirector}; it holds no reference to any window. The panel is a
 * stub because this plugin never competes for the viewer slot.
 */
@Slf4j
public class LittleLouPlugin implements QuickViewBrivezoPlugin, BrivezoEventListener {

    static final String ID = "dev.brivezo.plugin.core.lou";

    /**
     * LOCK is static so that preinit and unload on different instances serialize their claims on
     * performer.
     */
    private static final Object LOCK = new Object();

    private static LittleLouPlugin performer;

    private BrivezoPluginContext context;

    private LouDirector director;

    private JPanel panel;

    @Override
    public void preinit(BrivezoPluginContext context) {
        this.context = context;
        if (context == null) {
            return;
        }
        Messages.use(context.getLocale());

        synchronized (LOCK) {
            // A second instance, or a context without a bus, keeps its context but gets no
            // director, so its handleMessage ignores every message.
            if (performer != null || context.getEventBus() == null) {
                return; // one show per process
            }
            performer = this;
            director = new LouDirector(context.getSettings());
            context.getEventBus().subscribe(this);
        }
    }

    @Override
    public void init() {
        // no heavy work at startup: the mascot appears when an agent first speaks
    }

    @Override
    public BrivezoPluginContext getContext() {
        return context;
    }

    @Override
    public void unload() {
        synchronized (LOCK) {
            // Only the instance that claimed the slot unsubscribes and disposes. Any other just
            // drops its context.
            if (performer == this) {
                if (context != null && context.getEventBus() != null) {
                    context.getEventBus().unsubscribe(this);
                }
                director.dispose();
                director = null;
                performer = null;
            }
        }
        context = null;
    }

    @Override
    public boolean isMessageSupported(String type) {
        return LouEvents.DO.equals(type) || LouEvents.SAY.equals(type) || LouEvents.HIDE.equals(type);
    }

    @Override
    public void handleMessage(Object source, String type, Map<String, Object> eventData,
                              BrivezoPluginCallback callback) {
        // The director is read once into a local so the null check and the later calls use the
        // same reference, even if unload clears the field meanwhile.
        LouDirector live = director;
        if (live == null || disabled()) {
            return;
        }
        // hide is handled before parsing because LouCommand.from returns null for lou.hide.
        if (LouEvents.HIDE.equals(type)) {
            live.hide();
            return;
        }
        LouCommand command = LouCommand.from(type, eventData);
        if (command == null) {
            log.debug("Lou does not understand {} {}", type, eventData);
            return; // not his job; any other plugin may answer
        }
        live.perform(command);
    }

    /** True when Lou is listed among the disabled plugins in the settings. */
    private boolean disabled() {
        try {
            Object ids = context == null ? null : context.getSettings().get("plugins", "disabled");
            // A missing or non-collection value, or any runtime failure reading settings, counts
            // as enabled.
            return ids instanceof Collection<?> list && list.contains(ID);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean supports(BrivezoResource resource) {
        return false;
    }

    @Override
    public JComponent panel() {
        // The empty panel is created on first request and the same one is returned afterwards.
        if (panel == null) {
            panel = new JPanel();
        }
        return panel;
    }

    @Override
    public boolean openResource(BrivezoResource resource, AtomicBoolean cancelled) {
        return false;
    }

    @Override
    public void closeResource() {
        // nothing opened
    }

    @Override
    public BrivezoResource getCurrentResource() {
        return null;
    }

    @Override
    public boolean onFocusGained() {
        return false;
    }

    @Override
    public void onFocusLost() {
        // nothing to hold
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public String uuid() {
        return ID;
    }
}
