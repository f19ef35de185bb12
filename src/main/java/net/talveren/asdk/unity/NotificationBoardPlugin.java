/*
 * Singleton whose launch call, made from Unity, opens the NotificationBoard screen on the activity
 * currently hosting the Unity player.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.ui.NotificationBoard;
import net.talveren.asdk.core.GLog;

public class NotificationBoardPlugin {

    private static final String TAG = "NotificationBoardPlugin";

    private static NotificationBoardPlugin plugin = new NotificationBoardPlugin();

    private NotificationBoardPlugin() {

    }

    public static NotificationBoardPlugin getInstance() {
        return plugin;
    }

    public void launch() {
        GLog.v(TAG, "launch");
        // Uses whatever activity UnityPlayer.currentActivity holds at call time.
        NotificationBoard.launch(UnityPlayer.currentActivity);
    }
}
