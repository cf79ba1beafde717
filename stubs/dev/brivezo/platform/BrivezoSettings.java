// Stand-in of the host platform's settings store, not the real platform: values kept in memory per section and key.
package dev.brivezo.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrivezoSettings {

    private final Map<String, Map<String, Object>> sections = new ConcurrentHashMap<>();

    public Object get(String section, String key) {
        return getOrDefault(section, key, null);
    }

    public Object getOrDefault(String section, String key, Object fallback) {
        Map<String, Object> values = sections.get(section);
        Object value = values == null ? null : values.get(key);
        return value == null ? fallback : value;
    }

    public void set(String section, String key, Object value) {
        sections.computeIfAbsent(section, name -> new ConcurrentHashMap<>()).put(key, value);
    }
}
