package dev.brivezo.plugin.core.lou;

import dev.brivezo.platform.BrivezoSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lombok.extern.slf4j.Slf4j;

/**
 * The window-side half: one stage component, one timer. It decides which frame
 * is frontmost, places the stage on top of the function-key bar, ticks the
 * show, and turns clicks into little pokes.
 *
 * <p>The stage is a child of the front JFrame's layered pane; it is removed
 * again whenever the show goes idle.</p>
 */
@Slf4j
final class LouDirector {

    /** Where the menu's silence is remembered between shows. */
    static final String SETTINGS = "LittleLou";
    static final String MUTED = "muted";

    /** Lines for when he is clicked. */
    static final List<LouCommand> POKES = List.of(
            LouCommand.of(Act.JUMP, "Hey! That tickles."),
            LouCommand.of(Act.WAVE, "Hi! I moved in. Right here, on the function keys."),
            LouCommand.of(Act.FACEPALM, "I am not a file. Please do not copy me."),
            LouCommand.of(Act.SHRUG, "Do not press F8 on me. I mean it."),
            LouCommand.of(Act.SIT, "My agents do the work. I drink the coffee."),
            LouCommand.of(Act.PANIC, "AAAAAH! Big Gary is still using Explorer!"),
            LouCommand.of(Act.THINK, "Is this the cloud? It looks like a window."),
            LouCommand.of(Act.DANCE, "Two panels! Twice the fun!"),
            LouCommand.of(Act.COOL, "Dark mode. Shades on."),
            LouCommand.of(Act.DIZZY, "Stop clicking. Everything is spinning.")
    );

    private final LouShow show = new LouShow();
    private final LouStage stage = new LouStage(show);
    /**
     * 33 ms is about 30 frames per second. The Swing Timer fires on the EDT, so frame() may touch
     * the stage and the show directly.
     */
    private final Timer timer = new Timer(33, e -> frame());
    private final Voice voice = Voice.load();
    private final BrivezoSettings settings;

    private JLayeredPane pane;
    /** The function-key bar, whose position decides the floor he stands on. */
    private Component bar;
    /**
     * start() resets this, so the first dt after a pause is not the whole idle gap.
     */
    private long lastFrame;
    /**
     * Once set from the menu, nothing in this class clears it, so every later perform is ignored
     * for the life of this director.
     */
    private boolean away;

    LouDirector(BrivezoSettings settings) {
        this.settings = settings;
        stage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        stage.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    menu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    menu(e);
                } else if (SwingUtilities.isLeftMouseButton(e) && stage.onLou(e.getX(), e.getY())) {
                    poke();
                }
            }
        });
    }

    /** An instruction from an agent. Safe from any thread. */
    void perform(LouCommand command) {
        // LouShow has no locking, so all access to it goes through the EDT.
        onEdt(() -> {
            if (away || command == null) {
                return;
            }
            // A mount is needed only when the show is idle; while it is running, frame() remounts
            // it itself.
            if (show.idle() && !attach()) {
                return; // no usable frame right now; the agent can say it again
            }
            // offer fails when the queue is full. The instruction is then dropped, and the timer
            // state is left as it is.
            if (show.offer(command)) {
                start();
            }
        });
    }

    /** {@code lou.hide}: drop the queue and walk off. */
    void hide() {
        onEdt(show::hide);
    }

    void dispose() {
        onEdt(() -> {
            timer.stop();
            voice.stop();
            show.reset();
            detach();
        });
    }

    private void start() {
        if (!timer.isRunning()) {
            lastFrame = System.nanoTime();
            timer.start();
        }
    }

    private void frame() {
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so a stall moves him at most 15 px walking or 43 px running in
        // one frame.
        double dt = Math.min(0.1, (now - lastFrame) / 1e9);
        lastFrame = now;

        // The frame was hidden or closed, so he tries to move to whatever frame is usable now.
        if (pane == null || !pane.isShowing()) {
            if (!attach()) {
                // No usable frame in front right now; end the show.
                show.reset();
                timer.stop();
                detach();
                return;
            }
        }

        show.tick(dt, pane.getWidth());

        // takeFreshLine runs before muted(), so a line consumed while muted is not spoken later
        // after unmuting.
        if (show.takeFreshLine() && !muted()) {
            voice.speak(show.bubble(), show.phase() == LouShow.Phase.RUNNING);
        }

        // His floor is the top of the function-key bar of the frame in front.
        int floor = floorY();
        // The HIP_X and 216 offsets shift the stage's top-left corner so that his position and the
        // floor fall inside it.
        stage.setLocation((int) Math.round(show.x()) - LouStage.HIP_X, floor - 216);
        stage.repaint();

        // The stage is unmounted only after this final frame has been positioned and painted.
        if (show.idle()) {
            timer.stop();
            detach();
        }
    }

    /** The y of his floor, in the pane's coordinates. */
    private int floorY() {
        if (bar != null && bar.isShowing() && bar.getParent() != null) {
            // getLocation is relative to the bar's parent, so the point is converted from there
            // into the pane.
            Point top = SwingUtilities.convertPoint(bar.getParent(), bar.getLocation(), pane);
            return top.y;
        }
        // Without a showing bar, he stands 2 px above the bottom of the pane.
        return pane.getHeight() - 2;
    }

    // --- window tracking -----------------------------------------------------

    /**
     * Mounts the stage on the frame in front and finds the bar on its floor.
     * Returns false when no usable frame is showing.
     */
    private boolean attach() {
        JLayeredPane target = frontPane();
        if (target == null) {
            return false;
        }
        // He is remounted only when the front frame changes. detach clears the old pane and bar
        // first.
        if (target != pane) {
            detach();
            pane = target;
            // The bar is matched by simple class name only. If nothing matches, bar stays null and
            // floorY falls back to the pane's bottom.
            bar = find(target.getRootPane().getContentPane(), "FunctionKeyBar");
            // PALETTE sits above the content but below the modal and popup layers.
            target.add(stage, JLayeredPane.PALETTE_LAYER);
        }
        return true;
    }

    private void detach() {
        if (pane != null) {
            pane.remove(stage);
            // The old bounds are repainted so no image of him is left behind.
            pane.repaint(stage.getBounds());
        }
        pane = null;
        bar = null;
    }

    /** The layered pane of the frame the user is looking at, never hidden or tiny. */
    private JLayeredPane frontPane() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // Dialogs and other owned windows are followed up to the JFrame that owns them.
        while (window != null && !(window instanceof JFrame)) {
            window = window.getOwner();
        }
        if (window instanceof JFrame frame && usable(frame)) {
            return frame.getLayeredPane();
        }
        if (pane != null && pane.isShowing()) {
            return pane; // focus is elsewhere; stay where he is
        }
        // As a last resort, he takes the first usable JFrame in Frame.getFrames order.
        for (Frame candidate : Frame.getFrames()) {
            if (candidate instanceof JFrame swing && usable(swing)) {
                return swing.getLayeredPane();
            }
        }
        return null;
    }

    private static boolean usable(JFrame frame) {
        // A frame that is iconified, or 200×150 or smaller, is never used.
        return frame.isShowing() && (frame.getExtendedState() & Frame.ICONIFIED) == 0
                && frame.getWidth() > 200 && frame.getHeight() > 150;
    }

    /** The first showing component under {@code root} whose class is named {@code simpleName}, or null. */
    private static Component find(Container root, String simpleName) {
        for (Component child : root.getComponents()) {
            if (child.isShowing() && child.getClass().getSimpleName().equals(simpleName)) {
                return child;
            }
            if (child instanceof Container container) {
                Component found = find(container, simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // --- interaction ---------------------------------------------------------

    private void poke() {
        // A poke is offered only when nothing is waiting, so repeated clicks can't fill the queue.
        // The stage is clickable only while mounted, so no attach is needed here.
        if (show.queued() == 0) {
            show.offer(POKES.get(ThreadLocalRandom.current().nextInt(POKES.size())));
            start();
        }
    }

    private void menu(MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem mute = new JMenuItem(Messages.tr(muted() ? "menu.unmute" : "menu.mute"));
        mute.addActionListener(a -> {
            // The setting is read again at click time, not taken from the label shown when the
            // menu opened.
            boolean silence = !muted();
            settings.set(SETTINGS, MUTED, silence);
            if (silence) {
                voice.stop();
            }
        });

        JMenuItem home = new JMenuItem(Messages.tr("menu.away"));
        home.setToolTipText(Messages.tr("menu.away.tooltip"));
        home.addActionListener(a -> {
            away = true;
            show.hide();
        });

        menu.add(mute);
        menu.add(home);
        menu.show(stage, e.getX(), e.getY());
    }

    private boolean muted() {
        try {
            // A failing settings store counts as not muted.
            return Boolean.TRUE.equals(settings.getOrDefault(SETTINGS, MUTED, Boolean.FALSE));
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static void onEdt(Runnable work) {
        // Work is run inline when already on the EDT, so calls from Swing listeners take effect
        // immediately.
        if (SwingUtilities.isEventDispatchThread()) {
            work.run();
        } else {
            SwingUtilities.invokeLater(work);
        }
    }
}
