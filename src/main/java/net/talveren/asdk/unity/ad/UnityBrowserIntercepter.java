/*
 * Implements the tracking library's browser callback: it waits one second, then starts
 * GreeUnityPlayerProxyActivity in the caller's own package, bringing the user back to the app.
 */
package net.talveren.asdk.unity.ad;

import android.content.Context;
import android.content.Intent;

import jp.co.gree.adtracking.android.BrowserInterceptor;

import net.talveren.asdk.core.GLog;

public class UnityBrowserIntercepter implements BrowserInterceptor {
    private static final String TAG = "UnityBrowserIntercepter";

    @Override
    public void startActivity(Context context) {
        GLog.v(TAG, "startActivity (back to Unity application)");
        sleep();
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "net.talveren.asdk.unity.GreeUnityPlayerProxyActivity");
        // NEW_TASK is needed because the given context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Blocks the calling thread for 1000 ms. An interrupt cuts the wait short and is only logged.
     */
    private void sleep() {
        GLog.v(TAG, "sleep");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            GLog.printStackTrace(TAG, e);
        }
    }
}
