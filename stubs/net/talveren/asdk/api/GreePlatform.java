/*
 * Stand-in for the platform SDK's entry point. It plays the game's server in-process: initializing
 * loads the data file into PlatformState and signs in its localUser; sign-in itself is not rebuilt.
 */
package net.talveren.asdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GLog;

public class GreePlatform {
    private static final String TAG = "GreePlatform";
    private static final GreePlatform sInstance = new GreePlatform();
    private static Context sContext;
    private static GreeUser sLocalUser;
    private static Activity sActivity;

    private final List<GreePlatformListener.TaskEventListener> mTaskEventListeners =
            new CopyOnWriteArrayList<GreePlatformListener.TaskEventListener>();

    public interface BadgeListener {
        void onBadgeCountUpdated(int newCount);
    }

    public static void initialize(Context context, int resId, Map options) {
        Map<String, String> config = new HashMap<String, String>();
        XmlResourceParser xml = context.getResources().getXml(resId);
        try {
            String key = null;
            for (int type = xml.getEventType(); type != XmlResourceParser.END_DOCUMENT; type = xml.next()) {
                if (type == XmlResourceParser.START_TAG) {
                    key = xml.getName();
                } else if (type == XmlResourceParser.TEXT) {
                    config.put(key, xml.getText().trim());
                }
            }
        } catch (Exception e) {
            GLog.printStackTrace(TAG, e);
        } finally {
            xml.close();
        }
        start(context, config.get("applicationId"), true);
    }

    public static void initializeWithUnencryptedConsumerKeyAndSecret(Context context, String appId,
            String consumerKey, String consumerSecret, Map options, boolean debug) {
        // No credentials are checked in this stub: any non-null key and secret sign in the data
        // file's local user, and the options and debug flag are ignored, whereas the real SDK
        // authorizes with its server using them.
        start(context, appId, consumerKey != null && consumerSecret != null);
    }

    private static void start(Context context, String appId, boolean signIn) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Core.setAppId(appId);
        PlatformState.load();
        sLocalUser = signIn ? PlatformState.users.get(PlatformState.localUserId) : null;
        GLog.i(TAG, "initialized applicationId=" + appId + " localUser="
                + (sLocalUser == null ? "none" : sLocalUser.getId()));
    }

    /** The application context the platform was initialized with. */
    public static Context getContext() {
        return sContext;
    }

    public static GreeUser getLocalUser() {
        return sLocalUser;
    }

    public static String getAppVersion() {
        try {
            return sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A fixed string in this stub, whereas the real SDK reports its own version.
     */
    public static String getSdkVersion() {
        return "1.0.0-standin";
    }

    /**
     * A fixed string in this stub, whereas the real SDK reports its own build.
     */
    public static String getSdkBuild() {
        return "standin-1";
    }

    public static void registerActivity(Activity activity) {
        sActivity = activity;
    }

    public static void unRegisterActivity(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    /** The activity registered last, or null. */
    public static Activity getRegisteredActivity() {
        return sActivity;
    }

    public static GreePlatform instance() {
        return sInstance;
    }

    public void registerTaskEventListener(GreePlatformListener.TaskEventListener listener) {
        mTaskEventListeners.add(listener);
    }

    public void unRegisterTaskEventListener(GreePlatformListener.TaskEventListener listener) {
        mTaskEventListeners.remove(listener);
    }

    /** Sends a screen's task event to every registered listener. */
    public static void fireTaskEvent(int classType, int eventType) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put(GreePlatformListener.CLASS_TYPE, classType);
        event.put(GreePlatformListener.EVENT_TYPE, eventType);
        for (GreePlatformListener.TaskEventListener listener : sInstance.mTaskEventListeners) {
            listener.onEvent(event);
        }
    }

    /** 401 for a call that needs the local user while nobody is signed in. */
    public static boolean notSignedIn(Failure failure) {
        if (sLocalUser != null) {
            return false;
        }
        failure.onFailure(401, null, "not signed in");
        return true;
    }

    /** Any listener's onFailure, for the shared checks above. */
    public interface Failure {
        void onFailure(int responseCode, org.apache.http.HeaderIterator headers, String response);
    }
}
