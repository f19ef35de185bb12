/*
 * Stand-in for the platform SDK's push receiver, on the stand-in push client: it logs the registration
 * id (the platform would store it) and shows each message in the status bar while notifications
 * are enabled.
 */
package net.talveren.asdk.api.notifications.c2dm;

import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMBaseReceiver;

import net.talveren.asdk.api.GreePlatformSettings;
import net.talveren.asdk.api.alarm.ScheduledNotification;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.notifications.c2dm.GreeC2DMUtil;

public class GreeC2DMReceiver extends C2DMBaseReceiver {
    private static final String TAG = "GreeC2DMReceiver";
    private static int sLastId = 0;

    public GreeC2DMReceiver() {
        super(GreeC2DMUtil.getSenderId());
    }

    @Override
    public void onRegistration(Context context, String registrationId) {
        onRegistered(context, registrationId);
    }

    public void onRegistered(Context context, String registrationId) {
        GLog.i(TAG, "registered: " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        GLog.i(TAG, "message: " + message);
        if (GreePlatformSettings.getNotificationEnabled() && message != null) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            ScheduledNotification.showNotification(context, --sLastId, label.toString(), message, message);
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        GLog.e(TAG, "error: " + errorId);
    }
}
