/* Stand-in for the platform SDK's notification relay: opens the notification board. */
package net.talveren.asdk.core.notifications;

import android.app.Activity;
import android.os.Bundle;

import net.talveren.asdk.api.ui.NotificationBoard;

public class RelayActivity {
    public static void redirectToNotificationBoard(Activity activity, Bundle extras) {
        NotificationBoard.launch(activity, extras);
    }
}
