/* Stand-in for the platform SDK's ShareDialog: a plain dialog (see Screen). */
package net.talveren.asdk.api.ui;

import android.content.Context;

public class ShareDialog extends Screen {
    public ShareDialog(Context context) {
        super(context, "ShareDialog", 103);
    }
}
