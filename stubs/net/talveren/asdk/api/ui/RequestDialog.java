/* Stand-in for the platform SDK's RequestDialog: a plain dialog (see Screen). */
package net.talveren.asdk.api.ui;

import android.content.Context;

public class RequestDialog extends Screen {
    public RequestDialog(Context context) {
        super(context, "RequestDialog", 101);
    }
}
