/*
 * Stand-in for the push client's receiver: it hands each push intent to the service that its
 * meta-data com.google.android.c2dm.implementation names (a C2DMBaseReceiver at any depth).
 */
package com.google.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    private static final String IMPLEMENTATION = "com.google.android.c2dm.implementation";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String implementation = context.getPackageManager().getReceiverInfo(
                    new ComponentName(context, getClass()), PackageManager.GET_META_DATA).metaData.getString(IMPLEMENTATION);
            context.startService(new Intent(intent).setClassName(context, implementation));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        setResult(Activity.RESULT_OK, null, null);
    }
}
