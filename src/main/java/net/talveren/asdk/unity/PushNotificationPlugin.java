/*
 * Singleton that gives Unity access to C2DM push registration on the activity hosting the Unity
 * player, using the sender id from GreeC2DMUtil.
 */
package net.talveren.asdk.unity;

import android.content.Intent;

import com.google.android.c2dm.C2DMessaging;
import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.notifications.c2dm.GreeC2DMUtil;

public class PushNotificationPlugin {

    private static final String TAG = "PushNotificationPlugin";

    private static PushNotificationPlugin plugin = new PushNotificationPlugin();

    private PushNotificationPlugin() {
    }

    public static PushNotificationPlugin getInstance() {
        return plugin;
    }

    public String register() {

        GLog.v(TAG, "register");
        GLog.v(TAG, "SENDER ID = " + GreeC2DMUtil.getSenderId());

        C2DMessaging.register(UnityPlayer.currentActivity,
                GreeC2DMUtil.getSenderId());
        // The id is read straight after the register request is made, so the caller gets whatever
        // getRegistrationId holds at that moment.
        return C2DMessaging.getRegistrationId(UnityPlayer.currentActivity);
    }

    public void unregister() {
        GLog.v(TAG, "unregister");
        // Unregisters for the current activity, the same one register uses.
        C2DMessaging.unregister(UnityPlayer.currentActivity);
    }

    /**
     * Copies the given values into a new Intent as extras under the keys in-uid, in-type, in-act,
     * in-title, resId, iflag and iToken.
     */
    public void testMessage(String uid, String type, String act, String title,
            String resId, String iflag, String iToken) {

        GLog.v(TAG, "testMessage (friend achievement)");

        Intent intent = new Intent();
        intent.putExtra("in-uid", uid);
        intent.putExtra("in-type", type);
        intent.putExtra("in-act", act);
        intent.putExtra("in-title", title);
        intent.putExtra("resId", resId);
        intent.putExtra("iflag", iflag);
        intent.putExtra("iToken", iToken);
    }
}
