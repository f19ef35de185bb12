/* Stand-in for the platform SDK's dashboard: a plain dialog (see Screen) titled with its index. */
package net.talveren.asdk.api.ui;

import android.app.Activity;

import java.util.TreeMap;

public class Dashboard {
    public static void launch(Activity activity, int index, TreeMap<String, Object> params) {
        Screen screen = new Screen(activity, "Dashboard " + index, 1);
        screen.setParams(params);
        screen.show();
    }
}
