// Stand-in of the host platform's event listener type, not the real platform.
package dev.brivezo.platform.events;

import dev.brivezo.platform.plugin.BrivezoPluginCallback;

import java.util.Map;

public interface BrivezoEventListener {

    boolean isMessageSupported(String type);

    void handleMessage(Object source, String type, Map<String, Object> eventData, BrivezoPluginCallback callback);
}
