package net.talveren.asdk.unity;

import android.app.Application;
import android.content.Context;

import net.talveren.asdk.core.GLog;

/**
 * The manifest's Application: keeps the application context for the plugins and starts the
 * platform.
 */
public class GreeUnityApplication extends Application {
    private static final String TAG = "GreeUnityApplication";

    /**
     * Null until onCreate runs. RR and any other reader depend on the application having been
     * created.
     */
    private static Context sContext;

    public static Context getStaticContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GLog.v(TAG, "onCreate");
        // Set before initialize so the platform's start-up can already read it.
        sContext = getApplicationContext();
        GreePlatformPlugin.getInstance().initialize(this);
    }
}
