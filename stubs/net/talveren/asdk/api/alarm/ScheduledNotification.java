/*
 * Stand-in for the platform SDK's local notification: after the interval it shows a status-bar
 * notification and calls the listener back, on the main looper.
 */
package net.talveren.asdk.api.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreePlatformSettings;

public class ScheduledNotification {
    static final String CHANNEL = "platform";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPending;
    private int mNotifyId;

    public boolean set(final Map<String, Object> params, final ScheduledNotificationListener listener) {
        if (!GreePlatformSettings.getLocalNotificationEnabled()) {
            return false;
        }
        long interval;
        try {
            interval = Long.parseLong(String.valueOf(params.get("interval")));
            mNotifyId = Integer.parseInt(String.valueOf(params.get("notifyId")));
        } catch (NumberFormatException e) {
            return false;
        }
        if (interval < 0) {
            return false;
        }
        cancel();
        mPending = new Runnable() {
            @Override
            public void run() {
                mPending = null;
                showNotification(GreePlatform.getContext(), mNotifyId, (String) params.get("title"),
                        (String) params.get("message"), (String) params.get("barMessage"));
                listener.onNotified((String) params.get("callbackParam"));
            }
        };
        mHandler.postDelayed(mPending, interval * 1000);
        return true;
    }

    public void cancel() {
        if (mPending != null) {
            mHandler.removeCallbacks(mPending);
            mPending = null;
        }
        NotificationManager manager = (NotificationManager) GreePlatform.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(mNotifyId);
    }

    /** Posts a status-bar notification with the app's icon. */
    public static void showNotification(Context context, int id, String title, String message, String ticker) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(message)
                .setTicker(ticker);
        manager.notify(id, builder.build());
    }
}
