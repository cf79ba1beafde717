/*
 * Checks two things about LittleLouPlugin. First, only one instance per process subscribes to the
 * bus: one preinit while another holds the place stays out, and the place is freed only when the
 * holder unloads. Second, Messages.tr gives the English menu texts once preinit has run with
 * either locale. Both tests use Bus, which only records who subscribed, so the assertions read its
 * list instead of publishing anything.
 */
package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.brivezo.platform.BrivezoSettings;
import dev.brivezo.platform.events.BrivezoEventBus;
import dev.brivezo.platform.events.BrivezoEventListener;
import dev.brivezo.platform.plugin.BrivezoPluginContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LittleLouPluginTest {

    /** Records who is subscribed. */
    static final class Bus extends BrivezoEventBus {
        /**
         * Kept in subscription order; a double subscribe would appear twice, so comparing with
         * List.of(first) also rules that out.
         */
        final List<BrivezoEventListener> subscribed = new ArrayList<>();

        @Override
        public void subscribe(BrivezoEventListener listener) {
            // Does not call super, so publish on this bus reaches no one; the tests only look at
            // the list.
            subscribed.add(listener);
        }

        @Override
        public void unsubscribe(BrivezoEventListener listener) {
            subscribed.remove(listener);
        }
    }

    @Test
    void onePerformerPerProcessUntilItIsUnloaded() {
        Bus bus = new Bus();
        LittleLouPlugin first = new LittleLouPlugin();
        LittleLouPlugin second = new LittleLouPlugin();
        LittleLouPlugin later = new LittleLouPlugin();

        first.preinit(new BrivezoPluginContext(Locale.ENGLISH, bus, new BrivezoSettings()));
        second.preinit(new BrivezoPluginContext(Locale.ENGLISH, bus, new BrivezoSettings()));
        // The second preinit left the list untouched, so the hold is shared by all instances
        // rather than kept per object.
        assertEquals(List.of(first), bus.subscribed);

        // Unloading an instance that never subscribed must not remove the one that did.
        second.unload();
        assertEquals(List.of(first), bus.subscribed);
        first.unload();
        assertEquals(List.of(), bus.subscribed);

        // Only after first has unloaded can a fresh instance subscribe.
        later.preinit(new BrivezoPluginContext(Locale.ENGLISH, bus, new BrivezoSettings()));
        assertEquals(List.of(later), bus.subscribed);
        // Releases the process-wide hold so plugins in later tests can still subscribe.
        later.unload();
    }

    @Test
    void menuLabelsComeFromTheBundleForAnyLocale() {
        // The fi-FI round expects the same English strings as the English round.
        for (Locale locale : List.of(Locale.ENGLISH, Locale.forLanguageTag("fi-FI"))) {
            LittleLouPlugin plugin = new LittleLouPlugin();
            // Messages.tr is only called after preinit, which receives the locale through the
            // context.
            plugin.preinit(new BrivezoPluginContext(locale, new Bus(), new BrivezoSettings()));
            assertEquals(List.of("Mute", "Unmute", "Go away"),
                    List.of(Messages.tr("menu.mute"), Messages.tr("menu.unmute"), Messages.tr("menu.away")));
            assertEquals("Lou leaves and ignores instructions until the plug-in is loaded again",
                    Messages.tr("menu.away.tooltip"));
            // Unloading each round frees the hold for the next round's plugin.
            plugin.unload();
        }
    }
}
