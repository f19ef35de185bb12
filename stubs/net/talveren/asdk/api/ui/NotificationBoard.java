/* Stand-in for the platform SDK's notification board: a plain dialog (see Screen). */
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.os.Bundle;

import java.util.TreeMap;

public class NotificationBoard {
    public static void launch(Activity activity) {
        launch(activity, null);
    }

    /** Opens the board with a notification's extras as its params. */
    public static void launch(Activity activity, Bundle extras) {
        Screen screen = new Screen(activity, "NotificationBoard", 2);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                params.put(key, extras.get(key));
            }
        }
        screen.setParams(params);
        screen.show();
    }
}
