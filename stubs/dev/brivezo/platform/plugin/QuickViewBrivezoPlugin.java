// Stand-in of the host platform's quick-view plug-in type, not the real platform: the members the plug-in implements.
package dev.brivezo.platform.plugin;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

public interface QuickViewBrivezoPlugin {

    void preinit(BrivezoPluginContext context);

    void init();

    BrivezoPluginContext getContext();

    void unload();

    boolean supports(BrivezoResource resource);

    JComponent panel();

    boolean openResource(BrivezoResource resource, AtomicBoolean cancelled);

    void closeResource();

    BrivezoResource getCurrentResource();

    boolean onFocusGained();

    void onFocusLost();

    boolean isFocused();

    String uuid();
}
