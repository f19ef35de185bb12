/* Stand-in for the platform SDK's task events: screens send them when they open and close. */
package net.talveren.asdk.api;

import java.util.Map;

public class GreePlatformListener {
    static final String CLASS_TYPE = "class_type";
    static final String EVENT_TYPE = "event_type";

    public interface TaskEventListener {
        void onEvent(Map<String, Object> map);
    }

    public static int getClassType(Map<String, Object> map) {
        return (Integer) map.get(CLASS_TYPE);
    }

    public static int getEventType(Map<String, Object> map) {
        return (Integer) map.get(EVENT_TYPE);
    }
}
