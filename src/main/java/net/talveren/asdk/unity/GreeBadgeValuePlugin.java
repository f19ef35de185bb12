/*
 * Exposes badge counts to Unity through one shared instance. Reads come from a lazily fetched
 * NotificationCounts. An update request registers this instance as a listener before asking for
 * fresh counts. The result arrives in onBadgeCountUpdated and is forwarded to the GreeReceiver
 * object as a string.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.notifications.NotificationCounts;

/**
 * A plugin to GreeBadgeValue.java
 * 
 */
public class GreeBadgeValuePlugin extends UnityMessageSender implements GreePlatform.BadgeListener {
    
    private static String TAG = "GreeBadgeValuePlugin";

    private static GreeBadgeValuePlugin plugin = new GreeBadgeValuePlugin();
    
    private static NotificationCounts mNotificationCounts;
    
    private GreeBadgeValuePlugin() { }

    public static GreeBadgeValuePlugin getInstance() {
        return plugin;
    }
    
    /**
     * Fetched from the Injector on first use and cached in a static field, so every later call
     * shares one NotificationCounts.
     */
    private static NotificationCounts getNotificationCounts() {
        if (mNotificationCounts == null) {
            mNotificationCounts = Injector.getInstance(NotificationCounts.class);
        }
        return mNotificationCounts;
    }

    public int getBadgeValue(int type) {
        GLog.v(TAG, "getBadgeValue - type: " + type);
        return getNotificationCounts().getNotificationCount(type);
    }
    
    public void updateBadgeValue() {
        updateBadgeValues(this);
    }
    
    /**
     * The listener is added before updateCounts so that it is already registered when the new
     * count is reported.
     */
    private static void updateBadgeValues(GreePlatform.BadgeListener listener) {
        if (listener != null) {
            getNotificationCounts().addApplicationCountListener(listener);
        }
        getNotificationCounts().updateCounts();
    }

    @Override
    public void onBadgeCountUpdated(int newValue) {
        GLog.v(TAG, "badge count updated: " + newValue);
        UnityPlayer.UnitySendMessage("GreeReceiver", "OnBadgeCountUpdated", Integer.toString(newValue));
    }
}
