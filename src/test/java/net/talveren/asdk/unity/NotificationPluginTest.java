/*
 * Tests the local and push notification plugins with a player activity running. Local
 * notifications are checked by advancing the main looper's clock with pass() and watching both the
 * OnSuccess message and the shadow NotificationManager. Push tests deliver registration and
 * message broadcasts through push(), which runs the receiver, then builds the service it started
 * and runs that, before reading what reached the game.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import net.talveren.asdk.api.GreePlatformSettings;
import net.talveren.asdk.core.notifications.c2dm.GreeC2DMUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications and push registration and messages. */
public class NotificationPluginTest extends UnityTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocalNotificationPlugin local = LocalNotificationPlugin.getInstance();
    private ShadowNotificationManager notifications;

    @Before
    public void startPlayer() {
        Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Moves the main looper's clock forward and runs everything that falls due in that span.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void localNotificationShowsAfterItsIntervalWithTheCallbackData() throws Exception {
        // Set with id 7 and an interval of 60 seconds: nothing has fired at 59 seconds, and one
        // more second delivers the callback data "stamina" as a JSON string and posts notification
        // 7.
        assertTrue(local.set("Game", "n1", 7, "Stamina", "Your stamina is full", "Stamina full", 60, "stamina"));
        pass(59);
        assertTrue(sent("OnSuccess").isEmpty());
        pass(1);
        assertEquals("\"stamina\"", payload("OnSuccess"));
        assertEquals("Stamina", notifications.getNotification(7).extras.getString("android.title"));
    }

    @Test
    public void cancelledOrDisabledLocalNotificationsNeverArrive() {
        assertTrue(local.set("Game", "n2", 8, "Raid", "The raid starts", "Raid", 30, "raid"));
        // cancel(8) removes it before its 30 seconds pass, so 31 seconds later there is neither a
        // message nor a notification.
        assertTrue(local.cancel(8));
        pass(31);
        assertTrue(sent("OnSuccess").isEmpty());
        assertEquals(0, notifications.size());

        // With local notifications off, set() returns false; the finally block restores the
        // setting so later tests are unaffected.
        GreePlatformSettings.setLocalNotificationEnabled(false);
        try {
            assertFalse(local.set("Game", "n3", 9, "Raid", "The raid starts", "Raid", 1, "raid"));
        } finally {
            GreePlatformSettings.setLocalNotificationEnabled(true);
        }
    }

    private void push(String action, String key, String value) {
        // Clears earlier service starts so getNextStartedService() returns the one this broadcast
        // triggers.
        shadowOf(app).clearStartedServices();
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(key, value);
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts the app's service, so the test builds it and calls
        // onHandleIntent directly to run its work.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.nortavia.arkoftheages.C2DMReceiver", service.getComponent().getClassName());
        com.nortavia.arkoftheages.C2DMReceiver receiver = Robolectric.buildService(
                com.nortavia.arkoftheages.C2DMReceiver.class, service).create().get();
        receiver.onHandleIntent(service);
    }

    @Test
    public void pushRegistrationMessagesAndErrorsReachTheGame() throws Exception {
        PushNotificationPlugin plugin = PushNotificationPlugin.getInstance();
        // Before any registration, register() returns an empty string and starts a REGISTER
        // request carrying the sender id.
        assertEquals("", plugin.register());
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
        assertEquals(GreeC2DMUtil.getSenderId(), request.getStringExtra("sender"));

        push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-abc");
        // A REGISTRATION broadcast with registration_id is reported to OnRegistered and returned
        // by register() from then on.
        assertEquals("\"reg-abc\"", last("OnRegistered"));
        assertEquals("reg-abc", plugin.register());

        // A RECEIVE broadcast reaches OnMessage as a quoted JSON string and also posts one
        // notification.
        push("com.google.android.c2dm.intent.RECEIVE", "message", "The raid starts");
        JSONObject message = new JSONObject(unquote(last("OnMessage")));
        assertEquals("The raid starts", message.getString("message"));
        assertEquals(1, notifications.size());

        // An error extra is reported through OnError.
        push("com.google.android.c2dm.intent.REGISTRATION", "error", "ACCOUNT_MISSING");
        assertEquals("\"ACCOUNT_MISSING\"", last("OnError"));
        shadowOf(app).clearStartedServices();

        plugin.unregister();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
        // An unregistered extra clears the stored id, so register() returns an empty string again.
        push("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.nortavia.arkoftheages");
        assertEquals("", plugin.register());
    }
}
