/*
 * Covers the screen-facing plugins running on a Robolectric player activity. Dialog output is read
 * through the shadow of the most recently shown AlertDialog. Messages to the game are read with
 * sent and last, which first run whatever is due on the main looper, so work the plugins post to
 * the main thread is visible to the assertions.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.talveren.asdk.api.ui.StatusBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Badge, task events, dashboard and board, dialogs and the status bar over the player activity. */
public class ScreenPluginTest extends UnityTestBase {
    private GreeUnityPlayerActivity activity;

    @Before
    public void startPlayer() {
        // A fresh, fully set-up player activity per test gives the plugins a window to show
        // dialogs and the status bar on.
        activity = Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get();
    }

    /**
     * This is the latest dialog shown by any plugin, so title and text always read whichever
     * dialog appeared last.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static String text() {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void badgeValuesAndUpdates() {
        GreeBadgeValuePlugin plugin = GreeBadgeValuePlugin.getInstance();
        assertEquals(2, plugin.getBadgeValue(0));
        assertEquals(5, plugin.getBadgeValue(1));
        // Each call is expected to send the game "5", so two calls give two identical messages.
        plugin.updateBadgeValue();
        plugin.updateBadgeValue();
        assertEquals(java.util.Arrays.asList("5", "5"), sent("OnBadgeCountUpdated"));
    }

    @Test
    public void taskEventsReachOnlyTheirScreenUntilUnregistered() {
        TaskEventListenerPlugin plugin = TaskEventListenerPlugin.getInstance();
        // Each listener's first argument is the guid the task event carries, "opened" for one and
        // "closed" for the other.
        TaskEventListenerPlugin.registerTaskEventListener("Game", "opened", 1, 3, "OnInvite");
        TaskEventListenerPlugin.registerTaskEventListener("Game", "closed", 2, 3, "OnInvite");

        // The request dialog is expected to raise no task event; only the invite dialog reaches
        // the registered listeners.
        RequestDialogPlugin.getInstance().show("Game", "r1", "{}");
        assertTrue(sent("OnReceivedTaskEvent").isEmpty());
        InviteDialogPlugin.getInstance().show("Game", "i1", "{}");
        // The message field holds the JSON text "" (an empty JSON string), escaped once more
        // inside the outer JSON.
        assertEquals("{\"guid\":\"opened\",\"message\":\"\\\"\\\"\"}", last("OnReceivedTaskEvent"));
        dialog().cancel();
        assertTrue(last("OnReceivedTaskEvent").contains("closed"));

        plugin.unRegisterTaskEventListener(1, 3, "OnInvite");
        plugin.unRegisterTaskEventListener(2, 3, "OnInvite");
        // Earlier messages are cleared so the emptiness check below only covers the show and
        // dismiss after unregistering.
        clearMessages();
        InviteDialogPlugin.getInstance().show("Game", "i2", "{}");
        InviteDialogPlugin.getInstance().dismiss();
        assertTrue(sent("OnReceivedTaskEvent").isEmpty());
    }

    @Test
    public void dashboardAndNotificationBoard() {
        DashboardPlugin.getInstance().launch(2, "{\"user_id\":\"1002\",\"community_thread_id\":\"77\"}");
        assertEquals("Dashboard 2", title());
        // The expected text lists the params sorted by key, with community_thread_id shown as
        // thread_id.
        assertEquals("thread_id: 77\nuser_id: 1002", text());
        AlertDialog dashboard = dialog();
        // Malformed params must not open a dialog, so the dashboard dialog stays the latest one.
        DashboardPlugin.getInstance().launch(1, "{bad");
        assertSame(dashboard, dialog());

        NotificationBoardPlugin.getInstance().launch();
        assertEquals("NotificationBoard", title());
    }

    @Test
    public void dialogsShowTheirParamsAndReportOpenAndClose() {
        // This builds 20 ids, u0 to u19. The expected text ends at u14, so only the first 15 are
        // listed.
        StringBuilder ids = new StringBuilder("\"u0\"");
        for (int i = 1; i < 20; i++) {
            ids.append(",\"u").append(i).append('"');
        }
        InviteDialogPlugin.getInstance().show("Game", "i1", "{\"body\":\"join us\",\"to_user_id\":[" + ids + "]}");
        assertEquals("InviteDialog", title());
        assertTrue(text().endsWith("u13, u14"));
        // OnOpened and OnClosed carry the guid with an empty JSON object, whatever params were
        // shown.
        assertEquals("{\"guid\":\"i1\",\"message\":\"{}\"}", last("OnOpened"));
        InviteDialogPlugin.getInstance().dismiss();
        assertEquals("{\"guid\":\"i1\",\"message\":\"{}\"}", last("OnClosed"));
        assertFalse(dialog().isShowing());

        // A value that is itself JSON text, such as attrs, is shown as that text.
        RequestDialogPlugin.getInstance().show("Game", "r1", "{\"title\":\"Help\",\"attrs\":\"{\\\"stage\\\":3}\"}");
        assertEquals("attrs: {\"stage\":3}\ntitle: Help", text());
        assertTrue(last("OnOpened").contains("r1"));
        RequestDialogPlugin.getInstance().dismiss();
        assertTrue(last("OnClosed").contains("r1"));
    }

    @Test
    public void sharedImageGoesWithTheNextShowOnce() {
        ShareDialogPlugin plugin = ShareDialogPlugin.getInstance();
        // A 1280x720 image with 480 as the size is expected at 853x480: the height goes to 480 and
        // the width to 1280*480/720 = 853.33, cut to 853.
        String key = plugin.setImageWithResize(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888), 480);
        plugin.show("Game", "s1", "{\"message\":\"Cleared stage 3\"}", key);
        assertEquals("ShareDialog", title());
        assertEquals("image: 853x480\nmessage: Cleared stage 3", text());
        assertTrue(last("OnOpened").contains("s1"));

        // The image key was used up by the first show, so the second show with the same key lists
        // no image.
        plugin.show("Game", "s2", "{\"message\":\"again\"}", key);
        assertEquals("message: again", text());
        plugin.show("Game", "s3", "{}", plugin.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals("image: 40x30", text());
    }

    @Test
    public void statusBarSitsInOneCornerAndSharesTheGamesCapture() throws Exception {
        WidgetPlugin widget = WidgetPlugin.getInstance();
        widget.show(1, false, false);
        // The second show replaces the first bar instead of adding one, and this call is expected
        // to place the bar top-right.
        widget.show(3, true, false);
        StatusBar bar = findBar((ViewGroup) activity.getWindow().getDecorView());
        RelativeLayout layout = (RelativeLayout) bar.getParent();
        assertEquals(1, layout.getChildCount());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        widget.setCaptureSize(320);
        // The click asks the game for a capture through OnCapture. The loop polls for up to 50 x
        // 100 ms, and sent runs the main looper on each pass.
        bar.performClick();
        for (int i = 0; i < 50 && sent("OnCapture").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The game's answer is a 640x960 bitmap, which the capture size of 320 brings to 320x480
        // (960*320/640). The loop keeps running the looper until the share dialog has been posted.
        widget.setImageWithResize(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && (dialog() == null || !title().equals("ShareDialog")); i++) {
            Thread.sleep(100);
            sent("OnCapture");
        }
        assertEquals("image: 320x480", text());

        // Dismissing must take the bar out of its layout and out of the window's view tree.
        widget.dismiss();
        assertEquals(0, layout.getChildCount());
        assertNull(findBar((ViewGroup) activity.getWindow().getDecorView()));
    }

    /**
     * Searches the view tree depth-first and returns the first StatusBar it finds, or null.
     */
    private static StatusBar findBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            StatusBar found = child instanceof StatusBar ? (StatusBar) child
                    : child instanceof ViewGroup ? findBar((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
