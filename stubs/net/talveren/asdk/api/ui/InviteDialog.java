/* Stand-in for the platform SDK's InviteDialog: a plain dialog (see Screen). */
package net.talveren.asdk.api.ui;

import android.content.Context;

public class InviteDialog extends Screen {
    public InviteDialog(Context context) {
        super(context, "InviteDialog", 102);
    }
}
