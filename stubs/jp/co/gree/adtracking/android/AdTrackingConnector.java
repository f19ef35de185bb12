/* Stand-in for the ad-tracking SDK (an ad service, not rebuilt): it logs each call, tag "AdTracking". */
package jp.co.gree.adtracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.co.gree.adtracking.android.permission.DialogType;

public class AdTrackingConnector {
    private static final String TAG = "AdTracking";

    private static void log(String call, Context context, Object... args) {
        StringBuilder line = new StringBuilder(call).append(" context=").append(context.getClass().getName());
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        Log.i(TAG, line.toString());
    }

    public static void track(Context context) { log("track", context); }

    public static void setupPermission(DialogType type, Activity activity) { log("setupPermission", activity, type); }

    public static void repairPermission(DialogType type, Activity activity) { log("repairPermission", activity, type); }

    public static void event(Context context, String code, String param) { log("event", context, code, param); }

    public static void addCourse(Context context, String courseCode, String stepEventCode) {
        log("addCourse", context, courseCode, stepEventCode);
    }

    public static void changeCourse(Context context, String courseCode, String stepEventCode) {
        log("changeCourse", context, courseCode, stepEventCode);
    }

    public static void removeCourse(Context context, String courseCode, String stepEventCode) {
        log("removeCourse", context, courseCode, stepEventCode);
    }
}
