/*
 * Runs the plugin against a real, visible JFrame carrying a FunctionKeyBar at its bottom,
 * publishing events on the test's own bus as the host does. The JFrame needs a display; in a
 * headless JVM setVisible throws HeadlessException. Each test opens the frame on the EDT and then
 * preinit's the plugin. It publishes events and polls for the LouStage the plugin mounts in the
 * frame's layered pane, reading the stage's private show field by reflection. All Swing state is
 * read through edt, which runs the work on the EDT and waits for it. await repeats such a read
 * until it holds or 20 s pass.
 */
package dev.brivezo.plugin.core.lou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.brivezo.platform.BrivezoSettings;
import dev.brivezo.platform.events.BrivezoEventBus;
import dev.brivezo.platform.plugin.BrivezoPluginContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs on a showing frame, with events published on the bus as the host does. */
class LouOnFrameTest {

    /** Found by its simple name, like the host's bar. */
    static final class FunctionKeyBar extends JPanel {
        /**
         * The label gives the bar content, the same last key the host's bar shows.
         */
        FunctionKeyBar() {
            add(new JLabel("F8 Delete"));
        }
    }

    /**
     * JUnit makes a new instance per test method, so each test gets its own bus, settings and
     * plugin.
     */
    private final BrivezoEventBus bus = new BrivezoEventBus();
    /**
     * Shared with the plugin through the context: tests read MUTED here and write the disabled
     * list.
     */
    private final BrivezoSettings settings = new BrivezoSettings();
    private final LittleLouPlugin plugin = new LittleLouPlugin();
    private JFrame frame;
    private FunctionKeyBar bar;

    @BeforeEach
    void open() throws Exception {
        // Components are created and shown on the EDT, as Swing requires.
        edt(() -> {
            frame = new JFrame("host");
            bar = new FunctionKeyBar();
            frame.add(new JPanel(), BorderLayout.CENTER);
            frame.add(bar, BorderLayout.SOUTH);
            frame.setSize(900, 400);
            frame.setVisible(true);
            return null;
        });
        // preinit runs on the test thread, once the frame is already showing.
        plugin.preinit(new BrivezoPluginContext(Locale.ENGLISH, bus, settings));
    }

    @AfterEach
    void close() throws Exception {
        // Unloads before the frame is disposed, which releases the process-wide hold and lets the
        // next test's plugin subscribe.
        plugin.unload();
        edt(() -> {
            frame.dispose();
            return null;
        });
    }

    @Test
    void sayMountsLouOnTheBarWithTheLineThenHeLeaves() throws Exception {
        // One second keeps the act short, so the departure below comes quickly.
        publish(LouEvents.SAY, Map.of(LouEvents.TEXT, "Hello", LouEvents.SECONDS, 1.0));
        LouShow show = awaitPhase(LouShow.Phase.PERFORMING);
        assertEquals("Hello", edt(show::bubble));
        // The bar's top edge in layered-pane coordinates, the same coordinates as the stage's
        // bounds.
        int barTop = edt(() -> SwingUtilities.convertPoint(bar, 0, 0, frame.getLayeredPane()).y);
        // The stage is placed so that the point 216 px below its top is the bar's top edge.
        assertEquals(barTop, edt(() -> stage().getY() + 216));

        // When he is gone, the stage leaves the layered pane. show stays readable because the test
        // still holds it.
        await(() -> stage() == null);
        assertEquals(LouShow.Phase.AWAY, edt(show::phase));
    }

    @Test
    void doShowsThePropRunsEndByDistanceAndUnknownActsAreIgnored() throws Exception {
        // publish has already flushed the EDT, so a null stage here means the unknown act was
        // dropped, not merely delayed.
        publish(LouEvents.DO, Map.of(LouEvents.ACTION, "moonwalk"));
        assertNull(edt(this::stage));

        // The sleep performs first and the run waits in the queue behind it.
        publish(LouEvents.DO, Map.of(LouEvents.ACTION, "sleep", LouEvents.SECONDS, 1.0));
        publish(LouEvents.DO, Map.of(LouEvents.ACTION, "run"));
        LouShow show = awaitPhase(LouShow.Phase.PERFORMING);
        assertEquals(Act.Prop.ZZZ, edt(show::prop));

        // A run without a line is given the shortest time, one second; the crossing takes longer.
        await(() -> show.phase() == LouShow.Phase.RUNNING && show.actTime() > LouCommand.MIN_SECONDS);
        await(() -> stage() == null);
        // A run ends at -OFFSTAGE, off the left edge, while an ordinary exit in LouShowTest ends
        // at WIDTH + OFFSTAGE.
        assertEquals(-LouShow.OFFSTAGE, edt(show::x));
    }

    @Test
    void hideDropsTheQueueAndWalksOff() throws Exception {
        for (String line : List.of("One", "Two", "Three")) {
            // Twenty seconds each keeps the first line on stage while the other two wait.
            publish(LouEvents.SAY, Map.of(LouEvents.TEXT, line, LouEvents.SECONDS, 20.0));
        }
        LouShow show = awaitPhase(LouShow.Phase.PERFORMING);
        // The count holds only waiting lines; the one being performed is not included.
        assertEquals(2, edt(show::queued));

        publish(LouEvents.HIDE, Map.of());
        // Checked right after publish with no await: the flush in publish has already let the hide
        // take effect.
        assertEquals(0, edt(show::queued));
        assertEquals(LouShow.Phase.LEAVING, edt(show::phase));
        await(() -> stage() == null);
    }

    @Test
    void clickPokesAndTheMenuMutesUnmutesAndSendsHimAway() throws Exception {
        publish(LouEvents.SAY, Map.of(LouEvents.TEXT, "Click me", LouEvents.SECONDS, 1.0));
        LouShow show = awaitPhase(LouShow.Phase.PERFORMING);
        // onLou looks at what was painted, so this waits until a frame showing him exists.
        await(() -> pointOnLou() != null);
        int[] lou = edt(this::pointOnLou);

        // A left-button release on him is a poke: the bubble switches to one of the POKES texts.
        click(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, lou, false);
        List<String> pokes = LouDirector.POKES.stream().map(LouCommand::text).toList();
        await(() -> pokes.contains(show.bubble()));

        // A right-button press with the popup-trigger flag set opens his menu.
        click(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, lou, true);
        edt(() -> menuItem("Mute")).doClick();
        // The mute state is stored as a Boolean under LouDirector.SETTINGS and LouDirector.MUTED.
        assertEquals(Boolean.TRUE, settings.get(LouDirector.SETTINGS, LouDirector.MUTED));
        click(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, lou, true);
        edt(() -> menuItem("Unmute")).doClick();
        assertEquals(Boolean.FALSE, settings.get(LouDirector.SETTINGS, LouDirector.MUTED));

        click(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, lou, true);
        edt(() -> menuItem("Go away")).doClick();
        assertEquals(LouShow.Phase.LEAVING, edt(show::phase));
        await(() -> stage() == null);
        // After "Go away", a new SAY mounts nothing: he stays away while this plugin instance is
        // loaded.
        publish(LouEvents.SAY, Map.of(LouEvents.TEXT, "Still there?"));
        assertNull(edt(this::stage));
    }

    @Test
    void eventsAreIgnoredWhileThePluginIsListedAsDisabled() throws Exception {
        // The "plugins"/"disabled" setting, listing this plugin's ID, makes it ignore events.
        settings.set("plugins", "disabled", List.of(LittleLouPlugin.ID));
        publish(LouEvents.SAY, Map.of(LouEvents.TEXT, "Hello"));
        assertNull(edt(this::stage));

        // Clearing the list re-enables him without reloading, so the setting is consulted as
        // events arrive.
        settings.set("plugins", "disabled", List.of());
        publish(LouEvents.SAY, Map.of(LouEvents.TEXT, "Hello"));
        assertNotNull(edt(this::stage));
    }

    /** Publishes as the host does, then lets the EDT run what the director handed it. */
    private void publish(String type, Map<String, Object> payload) throws Exception {
        // bus.publish calls the listener on this thread. The empty task is queued behind anything
        // the listener passed to invokeLater, and the EDT runs tasks in order, so that work is
        // done when this returns.
        bus.publish(this, type, payload);
        edt(() -> null);
    }

    private LouShow awaitPhase(LouShow.Phase phase) throws Exception {
        // Both stage() and the phase are read on the EDT, inside await.
        await(() -> stage() != null && show(stage()).phase() == phase);
        return edt(() -> show(stage()));
    }

    private LouStage stage() {
        // Only direct children of the layered pane are searched, and the first LouStage found is
        // returned.
        for (Component child : frame.getLayeredPane().getComponents()) {
            if (child instanceof LouStage stage) {
                return stage;
            }
        }
        return null;
    }

    private static LouShow show(LouStage stage) throws ReflectiveOperationException {
        // Depends on LouStage having a field named show; renaming it makes every phase check fail
        // with NoSuchFieldException.
        Field show = LouStage.class.getDeclaredField("show");
        show.setAccessible(true);
        return (LouShow) show.get(stage);
    }

    /** A point of the stage on Lou himself, once he has been painted. */
    private int[] pointOnLou() {
        LouStage stage = stage();
        // Scans every second pixel in both directions, row by row, and returns the first hit. It
        // returns null until something has been painted.
        for (int y = 0; y < stage.getHeight(); y += 2) {
            for (int x = 0; x < stage.getWidth(); x += 2) {
                if (stage.onLou(x, y)) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    private void click(int id, int button, int[] at, boolean popup) throws Exception {
        edt(() -> {
            LouStage stage = stage();
            // A left click carries no modifier mask; any other button carries BUTTON3_DOWN_MASK.
            int mask = button == MouseEvent.BUTTON1 ? 0 : InputEvent.BUTTON3_DOWN_MASK;
            // Dispatched straight to the stage with stage-local coordinates and a click count of
            // 1, without going through the window system.
            stage.dispatchEvent(new MouseEvent(stage, id, System.currentTimeMillis(), mask, at[0], at[1], 1, popup, button));
            return null;
        });
    }

    private static JMenuItem menuItem(String text) {
        // A popup may appear in a window of its own or inside the frame, so every window of the
        // application is searched.
        for (Window window : Window.getWindows()) {
            JMenuItem item = find(window, text);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    private static JMenuItem find(Container root, String text) {
        for (Component child : root.getComponents()) {
            // isShowing skips items of a menu opened earlier. The menu is opened three times and
            // each time offers items with the same texts.
            if (child instanceof JMenuItem item && item.isShowing() && text.equals(item.getText())) {
                return item;
            }
            // Depth-first: a match inside a child container is returned before later siblings are
            // checked.
            if (child instanceof Container container && find(container, text) instanceof JMenuItem item) {
                return item;
            }
        }
        return null;
    }

    /**
     * Must not be called on the EDT itself, or it would wait on its own queued task until the 10 s
     * timeout. An exception thrown by the work comes back as ExecutionException.
     */
    static <T> T edt(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        SwingUtilities.invokeLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // nanoTime is used because it does not jump when the wall clock changes.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!edt(condition)) {
            // Checked only after a false result, so a condition that is already true passes at
            // once.
            assertTrue(System.nanoTime() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
