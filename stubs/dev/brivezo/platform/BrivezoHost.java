// Stand-in of the host platform, not the real platform: it opens a frame with a function-key bar, loads
// Little Lou and publishes the events typed on standard input, one a line: <type> key=value; key=value
package dev.brivezo.platform;

import dev.brivezo.platform.events.BrivezoEventBus;
import dev.brivezo.platform.plugin.BrivezoPluginContext;
import dev.brivezo.plugin.core.lou.LittleLouPlugin;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class BrivezoHost {

    /** The bar along the frame's bottom; the plug-in finds it by this simple name. */
    static final class FunctionKeyBar extends JPanel {
        FunctionKeyBar() {
            super(new GridLayout(1, 0));
            for (String key : new String[]{"F3 View", "F4 Edit", "F5 Copy", "F6 Move", "F7 MkDir", "F8 Delete"}) {
                add(new JLabel(key, SwingConstants.CENTER));
            }
        }
    }

    private final BrivezoEventBus bus = new BrivezoEventBus();
    private final LittleLouPlugin plugin = new LittleLouPlugin();

    public static void main(String[] args) throws Exception {
        BrivezoHost host = new BrivezoHost();
        SwingUtilities.invokeAndWait(host::openFrame);
        host.plugin.preinit(new BrivezoPluginContext(Locale.getDefault(), host.bus, new BrivezoSettings()));
        host.plugin.init();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] parts = line.strip().split("\\s+", 2);
            if (parts[0].isEmpty()) {
                continue;
            }
            Map<String, Object> payload = new HashMap<>();
            for (String pair : parts.length > 1 ? parts[1].split(";") : new String[0]) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    payload.put(pair.substring(0, eq).strip(), value(pair.substring(eq + 1).strip()));
                }
            }
            host.bus.publish(host, parts[0], payload);
        }
        SwingUtilities.invokeLater(host::close);
    }

    private void openFrame() {
        JFrame frame = new JFrame("Brivezo");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        frame.add(new JPanel(), BorderLayout.CENTER);
        frame.add(new FunctionKeyBar(), BorderLayout.SOUTH);
        frame.setSize(900, 600);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private void close() {
        plugin.unload();
        System.exit(0);
    }

    /** A number goes into the payload as a Double, anything else as the text itself. */
    private static Object value(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
