/*
 * Tests the wallet, ad-tracking, reward and browser-return code against the player activity and
 * the application. Messages to the game are checked through UnityTestBase. Calls into the tracking
 * and reward SDKs are checked through the log lines they write, read back per tag from ShadowLog.
 * A shadow that throws NoClassDefFoundError stands for a game built without the tracking jar.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.gree.adtracking.android.AdTrackingConnector;
import jp.co.gree.adtracking.android.permission.DialogType;

import net.talveren.asdk.api.wallet.Balance;
import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;
import net.talveren.asdk.unity.ad.AdsTrackingPlugin;
import net.talveren.asdk.unity.ad.GreeRewardPlugin;
import net.talveren.asdk.unity.ad.UnityBrowserIntercepter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** Wallet (billing answers unpaid), ad tracking, reward and the way back from the browser. */
public class WalletAndAdsPluginTest extends UnityTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WalletPlugin wallet = WalletPlugin.getInstance();

    @Before
    public void startPlayer() {
        // The player activity must exist because the permission dialogs are expected to run with
        // it as their context. The log is cleared so logs only sees this test's lines.
        Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup();
        ShadowLog.clear();
    }

    /**
     * Returns the messages logged under the tag, oldest first.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void balanceIsZeroUnlessATestSetsIt() throws Exception {
        wallet.loadBalance("Game", "w1");
        assertEquals("\"0\"", payload("OnSuccess"));
        // The test balance is process-wide, so it is reset to 0 in finally.
        Balance.setTestBalance(1500);
        try {
            wallet.loadBalance("Game", "w2");
            assertEquals("\"1500\"", payload("OnSuccess"));
        } finally {
            Balance.setTestBalance(0);
        }
    }

    @Test
    public void paymentAnswersUnpaidAndVerifiesOnlyWhatATestMarkedPaid() throws Exception {
        // The payment request is expected to fail as unpaid on its own guid while the dialog guid
        // still gets OnOpened and OnClosed.
        wallet.request("Game", "pay", "dialog", "Gems", new PaymentItem[] { new PaymentItem("gem100", "100 gems", 1.99, 1) }, null);
        assertEquals("{\"guid\":\"pay\",\"message\":\"\\\"unpaid\\\"\"}", last("OnFailure"));
        // OnOpened's payload is the payment id as a JSON string.
        String id = unquote(payload("OnOpened"));
        assertTrue(last("OnOpened").startsWith("{\"guid\":\"dialog\""));
        assertEquals("{\"guid\":\"dialog\",\"message\":\"{}\"}", last("OnClosed"));

        // Verifying fails until the test marks the id as paid, and then it answers with the id
        // itself.
        wallet.verify("Game", "v1", id);
        assertEquals("\"unpaid\"", payload("OnFailure"));
        Payment.markPaidByTest(id);
        wallet.verify("Game", "v2", id);
        assertEquals("\"" + id + "\"", payload("OnSuccess"));
        wallet.verify("Game", "v3", "no-such-payment");
        assertEquals("\"payment not found\"", payload("OnFailure"));

        // An empty id fails with its own message, and a request with no items fails with an empty
        // JSON object.
        wallet.verify("Game", "v4", "");
        assertEquals("\"Payment ID is null or its length is zero.\"", payload("OnFailure"));
        wallet.request("Game", "pay2", "dialog2", "Gems", new PaymentItem[0], null);
        assertEquals("{}", payload("OnFailure"));
    }

    @Test
    public void adTrackingReachesTheConnector() {
        AdsTrackingPlugin ads = AdsTrackingPlugin.getInstance();
        ads.track();
        ads.event("level_up", "12");
        ads.addCourse("c1", "s1");
        ads.changeCourse("c2", "s2");
        ads.removeCourse("c3", "s3");
        // Dialog type 0 is expected to map to "button", 1 to "checkbox", and 2 to nothing, which
        // only logs "Invalid dialog type".
        ads.setupPermission(0);
        ads.repairPermission(1);
        ads.setupPermission(2);
        // Tracking calls are expected to use the application as their context, and the permission
        // calls the player activity.
        String app = " context=" + GreeUnityApplication.class.getName();
        String player = " context=" + GreeUnityPlayerActivity.class.getName();
        assertEquals(java.util.Arrays.asList("track" + app, "event" + app + " level_up 12", "addCourse" + app + " c1 s1",
                "changeCourse" + app + " c2 s2", "removeCourse" + app + " c3 s3", "setupPermission" + player + " button",
                "repairPermission" + player + " checkbox"), logs("AdTracking"));
        assertTrue(logs("AdTrackingPlugin").contains("Invalid dialog type"));
    }

    /** The ad-tracking SDK as a game without its jar has it. */
    @Implements(AdTrackingConnector.class)
    public static class AbsentAdTracking {
        @Implementation
        protected static void setupPermission(DialogType type, Activity activity) {
            throw new NoClassDefFoundError(AdTrackingConnector.class.getName());
        }

        @Implementation
        protected static void repairPermission(DialogType type, Activity activity) {
            throw new NoClassDefFoundError(AdTrackingConnector.class.getName());
        }
    }

    @Test
    @Config(shadows = AbsentAdTracking.class, instrumentedPackages = "jp.co.gree.adtracking")
    public void permissionDialogsFromGameThreadWithoutTheTrackingJarOnlyLog() throws Exception {
        // The calls come from a thread other than the main one. After join, the looper is run so
        // anything the plugin posted to the main thread has run before the log is read; each call
        // is expected to log the hint once.
        Thread game = new Thread(() -> {
            AdsTrackingPlugin.getInstance().setupPermission(0);
            AdsTrackingPlugin.getInstance().repairPermission(1);
        });
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, java.util.Collections.frequency(logs("AdTrackingPlugin"),
                "To call this method, you must import gree-tracking-android-*.jar."));
    }

    @Test
    public void rewardIsSentWithTheManifestSettingsOnly() {
        // The campaign settings come from the manifest meta-data, and one valid send writes a
        // single GreeReward line.
        GreeRewardPlugin.sendActionForInstall(app);
        assertEquals(java.util.Arrays.asList("sendAction campaignId=1001 advertisement=install waitTime=5 appUrl=arkoftheages://start"),
                logs("GreeReward"));

        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // A string campaign id and then a removed one are both expected to be rejected: no new
        // GreeReward line, and one "Invalid setting" line each.
        meta.putString("GREEREWARD_CAMPAIGN_ID", "first");
        GreeRewardPlugin.sendActionForInstall(app);
        meta.remove("GREEREWARD_CAMPAIGN_ID");
        GreeRewardPlugin.sendActionForInstall(app);
        assertEquals(1, logs("GreeReward").size());
        assertEquals(2, java.util.Collections.frequency(logs("GreeRewardPlugin"), "Invalid setting for GREE Reward"));
    }

    @Test
    public void browserReturnStartsTheLauncherInANewTask() {
        // The intercepter is expected to start the proxy activity from the application context
        // with FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
        // outside an activity.
        new UnityBrowserIntercepter().startActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GreeUnityPlayerProxyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
