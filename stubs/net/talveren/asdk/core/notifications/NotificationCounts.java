/* Stand-in for the platform SDK's badge counts, read from the stand-in platform's state. */
package net.talveren.asdk.core.notifications;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.PlatformState;

public class NotificationCounts {
    private final int[] counts = new int[2];
    private final List<GreePlatform.BadgeListener> listeners = new ArrayList<GreePlatform.BadgeListener>();

    public NotificationCounts() {
        load();
    }

    private void load() {
        counts[0] = PlatformState.notificationCounts[0];
        counts[1] = PlatformState.notificationCounts[1];
    }

    public int getNotificationCount(int type) {
        return type >= 0 && type < counts.length ? counts[type] : 0;
    }

    public void addApplicationCountListener(GreePlatform.BadgeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void updateCounts() {
        load();
        for (GreePlatform.BadgeListener listener : new ArrayList<GreePlatform.BadgeListener>(listeners)) {
            listener.onBadgeCountUpdated(counts[1]);
        }
    }
}
