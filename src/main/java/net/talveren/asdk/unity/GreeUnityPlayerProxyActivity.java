/*
 * Bounces the launch on to the Unity player activity and then closes itself, so it never stays on
 * the back stack. Before the player starts, it seeds the package-named preferences from per-class
 * preference files, but only when the package-named file is still empty. It forwards the launching
 * intent's extras to the player. If those extras carry a "greeArgs" JSON string, it parses that
 * string and stores it in GreePlatformPlugin, both on creation and on each later intent it
 * receives.
 */
package net.talveren.asdk.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.Map;

import net.talveren.asdk.core.GLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GreeUnityPlayerProxyActivity extends Activity {
    private static final String TAG = "GreeUnityPlayerProxyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLog.v(TAG, "Created!!!");

        // PlayerPrefs copying
        String[] fromClassArray = { "net.talveren.asdk.unity.GreeUnityPlayerActivity", "net.talveren.asdk.unity.GreeUnityPlayerActivity" };
        // Runs before the player is started, so any copied values are committed by the time
        // startActivity is called.
        copyPlayerPrefs(this, fromClassArray);

        try {
            Class<?> classType = null;
            // On Gingerbread or newer, index 1 of the name array is used; on older releases, index
            // 0 is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                classType = Class.forName(fromClassArray[1]);
            } else {
                classType = Class.forName(fromClassArray[0]);
            }
            Intent intent = new Intent(this, classType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Extras from the launching intent are copied unchanged onto the forwarded intent.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Parses and stores the platform args before the player is started.
            handlePlatformArgs(getIntent());

            // REORDER_TO_FRONT joins the NO_ANIMATION flag added above; an existing player
            // instance is brought forward instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            // If the class cannot be loaded, nothing is started, but the finally block still
            // closes this activity.
            e.printStackTrace();
        } finally {
            // Sits in finally, so this activity closes on success and on a missing class alike.
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GLog.v(TAG, "Resume!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLog.v(TAG, "Resume!!!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLog.v(TAG, "Destroy!!!");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GLog.v(TAG, "WindowFocusChanged!!! - " + hasFocus);
    }

    /**
     * Copies values only while the file named after the package has no entries at all. A non-empty
     * target is never touched. Only Integer, Float and String values are copied; values of any
     * other type are skipped. Each source file that has entries is committed. If two sources share
     * a key, the later one in the array wins; for example, "a"=1 then "a"=2 leaves 2.
     */
    protected static void copyPlayerPrefs(Context context, String[] fromClassArray) {
        // PlayerPrefs copying
        SharedPreferences defaultPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Map<String, ?> mapPrefs = defaultPrefs.getAll();
        if (mapPrefs.isEmpty()) {
            SharedPreferences.Editor defaultEditor = defaultPrefs.edit();
            for (String fromClassName : fromClassArray) {
                SharedPreferences fromPrefs = context.getSharedPreferences(fromClassName, Context.MODE_PRIVATE);
                Map<String, ?> fromMapPrefs = fromPrefs.getAll();
                if (!fromMapPrefs.isEmpty()) {
                    for (Map.Entry<String, ?> entry : fromMapPrefs.entrySet()) {
                        Object value = entry.getValue();
                        // The exact class is compared, so only boxed Integer, Float and String
                        // values match.
                        if (value.getClass() == Integer.class) {
                            defaultEditor.putInt(entry.getKey(), ((Integer)value).intValue());
                        } else if (value.getClass() == Float.class) {
                            defaultEditor.putFloat(entry.getKey(), ((Float)value).floatValue());
                        } else if (value.getClass() == String.class) {
                            defaultEditor.putString(entry.getKey(), (String)value);
                        }
                    }
                    defaultEditor.commit();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later intent only refreshes the platform args; it does not start the player again.
        handlePlatformArgs(intent);
    }

    /**
     * Acts only when the extras contain a "greeArgs" key. A value that is not valid JSON is logged
     * as a JSONException, and nothing is stored.
     */
    private void handlePlatformArgs(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            GLog.v(TAG, "extras is found");
            if (extras.containsKey("greeArgs")) {
                GLog.v(TAG, "args is found");
                try {
                    JSONObject greeArgs = new JSONObject(extras.getString("greeArgs"));
                    GLog.i(TAG, "Intent GreeArgs(raw):" + greeArgs.toString());
                    try {
                        // The decoded form is used only for logging; the object stored below stays
                        // undecoded.
                        GLog.i(TAG, "Intent GreeArgs(decode):" + URLDecoder.decode(greeArgs.toString()));
                    } catch (IllegalArgumentException e) {
                        // A '%' that starts no escape: the args are handed on as they came.
                        GLog.e(TAG, "GreeArgs are not URL-encoded.");
                    }
                    // Stores the parsed JSON exactly as received, with any URL escapes still in
                    // place.
                    GreePlatformPlugin.getInstance().setPlatformArgs(greeArgs);
                } catch (JSONException e) {
                    GLog.e(TAG, "Not exist gree args data.");
                }
            }
        }
    }
}
