/*
 * Exposes the ad-tracking connector's calls to Unity, and wraps each one so that a missing
 * tracking library only logs an error instead of crashing. track, event and the course methods
 * call the connector directly on the calling thread with the application context. The two
 * permission methods post to the UI thread and pass the current activity. They map dialog code 0
 * to the button dialog and 1 to the checkbox dialog.
 */
package net.talveren.asdk.unity.ad;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.co.gree.adtracking.android.AdTrackingConnector;
import jp.co.gree.adtracking.android.permission.DialogType;

import net.talveren.asdk.core.GLog;

public class AdsTrackingPlugin {
    private static final String TAG = "AdTrackingPlugin";

    /**
     * Single shared instance, built at class load and returned by getInstance.
     */
    private static final AdsTrackingPlugin mInstance = new AdsTrackingPlugin();

    private AdsTrackingPlugin() {
    }

    public static AdsTrackingPlugin getInstance() {
        return mInstance;
    }

    /**
     * NoClassDefFoundError is raised when a connector class cannot be resolved at first use.
     * Catching it turns the call into just a log line.
     */
    public void track() {
        Log.v(TAG, "track");
        try {
            AdTrackingConnector.track(UnityPlayer.currentActivity.getApplicationContext());
        } catch (NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }

    /**
     * Returns as soon as the task is posted. The dialog setup, and any error from it, happen later
     * on the UI thread.
     */
    public void setupPermission(final int dialogType) {
        Log.v(TAG, "setupPermission");
        try {
            // This catch covers the post itself; a missing class inside run() surfaces later on
            // the UI thread, where run() catches it.
            UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Codes other than 0 and 1 are logged and ignored, so no dialog is set
                            // up.
                            if (dialogType == 0) {
                                AdTrackingConnector.setupPermission(DialogType.button, UnityPlayer.currentActivity);
                            } else if (dialogType == 1) {
                                AdTrackingConnector.setupPermission(DialogType.checkbox, UnityPlayer.currentActivity);
                            } else {
                                GLog.e(TAG, "Invalid dialog type");
                            }
                        } catch (NoClassDefFoundError e) {
                            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
                        }
                    }
                }
            );
        } catch(NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }

    /**
     * Behaves like setupPermission, except that it calls the connector's repairPermission.
     */
    public void repairPermission(final int dialogType) {
        Log.v(TAG, "repairPermission");
        try {
            UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Same 0/1 mapping and catch as setupPermission.
                        try {
                            if (dialogType == 0) {
                                AdTrackingConnector.repairPermission(DialogType.button, UnityPlayer.currentActivity);
                            } else if (dialogType == 1) {
                                AdTrackingConnector.repairPermission(DialogType.checkbox, UnityPlayer.currentActivity);
                            } else {
                                GLog.e(TAG, "Invalid dialog type");
                            }
                        } catch (NoClassDefFoundError e) {
                            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
                        }
                    }
                }
            );
        } catch(NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }

    /**
     * Passes eventCode and param through unchanged, with no check here for null or empty values.
     */
    public void event(String eventCode, String param) {
        Log.v(TAG, "event");
        try {
            AdTrackingConnector.event(UnityPlayer.currentActivity.getApplicationContext(), eventCode, param);
        } catch (NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }

    /**
     * addCourse, changeCourse and removeCourse share one shape: the application context plus the
     * course and step codes, forwarded on the calling thread.
     */
    public void addCourse(String courseCode, String stepEventCode) {
        Log.v(TAG, "addCourse");
        try {
            AdTrackingConnector.addCourse(UnityPlayer.currentActivity.getApplicationContext(), courseCode, stepEventCode);
        } catch (NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }

    public void changeCourse(String courseCode, String stepEventCode) {
        Log.v(TAG, "changeCourse");
        try {
            AdTrackingConnector.changeCourse(
                UnityPlayer.currentActivity.getApplicationContext(), courseCode, stepEventCode);
        } catch (NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }

    /**
     * As with the other course calls, a missing library results only in the error log and no
     * tracking.
     */
    public void removeCourse(String courseCode, String stepEventCode) {
        Log.v(TAG, "removeCourse");
        try {
          AdTrackingConnector.removeCourse(
              UnityPlayer.currentActivity.getApplicationContext(), courseCode, stepEventCode);
        } catch (NoClassDefFoundError e) {
            GLog.e(TAG, "To call this method, you must import gree-tracking-android-*.jar.");
        }
    }
}
