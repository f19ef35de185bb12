/*
 * Stand-in for the push client's registration calls: it sends the REGISTER and UNREGISTER requests
 * towards the push service and keeps the registration id that C2DMBaseReceiver stores.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class C2DMessaging {
    private static final String PUSH_SERVICE = "com.google.android.gsf";
    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String REGISTRATION_ID = "dm_registration";

    public static void register(Context context, String senderId) {
        context.startService(request(context, "com.google.android.c2dm.intent.REGISTER").putExtra("sender", senderId));
    }

    public static void unregister(Context context) {
        context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(REGISTRATION_ID, registrationId).apply();
    }

    /** A request to the push service; its "app" extra tells the service which application asks. */
    private static Intent request(Context context, String action) {
        return new Intent(action).setPackage(PUSH_SERVICE).putExtra("app",
                PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
    }
}
