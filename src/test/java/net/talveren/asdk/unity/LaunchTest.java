/*
 * Checks app start-up on top of UnityTestBase: the proxy launcher's one-time preference copy and
 * argument hand-off, the player activity's registration and notification board, the Application's
 * platform start, and the platform plugin's info calls. launch() takes the proxy through create,
 * start and resume, which is when it does its work, and last() and sent() from the base read the
 * messages sent to Unity.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;


import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.core.Core;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends UnityTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    private GreeUnityPlayerProxyActivity launch(Intent intent) {
        return Robolectric.buildActivity(GreeUnityPlayerProxyActivity.class, intent).setup().get();
    }

    @Test
    public void launcherCopiesPrefsOnceHandsOnArgsAndStartsThePlayer() throws Exception {
        // The launcher copies from a preference file named after the player activity class; four
        // values of different types are written to it.
        SharedPreferences old = context.getSharedPreferences(GreeUnityPlayerActivity.class.getName(), Context.MODE_PRIVATE);
        old.edit().putInt("level", 7).putFloat("volume", 0.5f).putString("name", "aki").putBoolean("tutorial", true).commit();

        Intent intent = new Intent(context, GreeUnityPlayerProxyActivity.class).putExtra("greeArgs", "{\"invite\":\"1002\"}");
        GreeUnityPlayerProxyActivity proxy = launch(intent);

        // The int, float and string values arrive in the package-named file, but the boolean does
        // not.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        assertEquals(7, prefs.getInt("level", 0));
        assertEquals(0.5f, prefs.getFloat("volume", 0), 0);
        assertEquals("aki", prefs.getString("name", null));
        assertFalse(prefs.contains("tutorial"));
        // The greeArgs JSON reaches the game as an OnRequestAttributeReceived message, is kept as
        // platform args, and is passed on to the started player activity.
        assertEquals("{\"invite\":\"1002\"}", last("OnRequestAttributeReceived"));
        assertEquals("{\"invite\":\"1002\"}", GreePlatformPlugin.getInstance().getPlatformArgs());
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(GreeUnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"invite\":\"1002\"}", started.getStringExtra("greeArgs"));
        assertTrue(proxy.isFinishing());

        // A second launch after changing the source finds the copy already done and leaves level
        // at 7, and its invalid greeArgs sends no second message.
        old.edit().putInt("level", 9).commit();
        launch(new Intent(context, GreeUnityPlayerProxyActivity.class).putExtra("greeArgs", "not json"));
        assertEquals(7, prefs.getInt("level", 0));
        assertEquals(1, sent("OnRequestAttributeReceived").size());

        // A percent sign without hex digits after it comes through unchanged.
        launch(new Intent(context, GreeUnityPlayerProxyActivity.class).putExtra("greeArgs", "{\"bonus\":\"100%\"}"));
        assertEquals("{\"bonus\":\"100%\"}", GreePlatformPlugin.getInstance().getPlatformArgs());
    }

    @Test
    public void playerRegistersAndOpensTheBoardForNotificationData() {
        Bundle data = new Bundle();
        data.putString("type", "friend");
        // Notification data under the gree:notification_data extra makes the player open a dialog
        // titled NotificationBoard with each entry shown as key: value.
        Intent intent = new Intent(context, GreeUnityPlayerActivity.class).putExtra("gree:notification_data", data);
        ActivityController<GreeUnityPlayerActivity> controller = Robolectric.buildActivity(GreeUnityPlayerActivity.class, intent).setup();

        // Building the player makes it Unity's current activity and registers it with the
        // platform.
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertSame(controller.get(), GreePlatform.getRegisteredActivity());
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NotificationBoard", shadowOf(board).getTitle().toString());
        assertEquals("type: friend", shadowOf(board).getMessage().toString());

        board.dismiss();
        // A new intent without notification data opens no board, while sending the original intent
        // again shows one.
        controller.newIntent(new Intent());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.newIntent(intent);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Destroying the activity unregisters it from the platform.
        controller.pause().stop().destroy();
        assertNull(GreePlatform.getRegisteredActivity());
    }

    @Test
    public void applicationStartsThePlatformFromItsConfiguration() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GreeUnityApplication);
        // These values come from the platform configuration read when the Application starts.
        assertEquals("12697", Core.getAppId());
        assertEquals("1001", GreePlatform.getLocalUser().getId());
    }

    @Test
    public void platformInfo() throws Exception {
        JSONObject user = new JSONObject(GreePlatformPlugin.getInstance().getLocalUser());
        assertEquals("1001", user.getString("id"));
        assertEquals("aki", user.getString("nickname"));
        assertTrue(user.getBoolean("hasApp"));
        GreePlatformPlugin plugin = GreePlatformPlugin.getInstance();
        assertEquals("12697", plugin.getApplicationId());
        assertEquals("1.0.0", plugin.getAppVersion());
        assertNotNull(plugin.getSdkVersion());
        assertNotNull(plugin.getSdkBuild());
        // setPlatformArgs URL-decodes values, so a%20b is stored as a b.
        plugin.setPlatformArgs(new JSONObject("{\"url\":\"a%20b\"}"));
        assertEquals("{\"url\":\"a b\"}", plugin.getPlatformArgs());
    }
}
