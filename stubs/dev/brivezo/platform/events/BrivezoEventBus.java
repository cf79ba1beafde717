// Stand-in of the host platform's event bus, not the real platform: delivers each event to its subscribers.
package dev.brivezo.platform.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrivezoEventBus {

    private final List<BrivezoEventListener> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(BrivezoEventListener listener) {
        listeners.add(listener);
    }

    public void unsubscribe(BrivezoEventListener listener) {
        listeners.remove(listener);
    }

    /** Hands the event to every subscriber that supports its type. */
    public void publish(Object source, String type, Map<String, Object> eventData) {
        for (BrivezoEventListener listener : listeners) {
            if (listener.isMessageSupported(type)) {
                listener.handleMessage(source, type, eventData, null);
            }
        }
    }
}
