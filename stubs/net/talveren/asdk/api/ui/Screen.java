/*
 * Stand-in for the platform SDK's web screens: a plain AlertDialog titled with the screen's kind,
 * listing its params. Opening sends handler message 1 and task event 1; dismiss() sends message 2
 * and task event 2; the user cancelling it sends message 2 and task event 3.
 */
package net.talveren.asdk.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.GreePlatform;

class Screen {
    private final Context mContext;
    private final String mKind;
    private final int mClassType;
    private TreeMap<String, Object> mParams = new TreeMap<String, Object>();
    private Handler mHandler;
    private AlertDialog mDialog;

    Screen(Context context, String kind, int classType) {
        mContext = context;
        mKind = kind;
        mClassType = classType;
    }

    public void setParams(TreeMap<String, Object> params) {
        mParams = params;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void show() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> param : mParams.entrySet()) {
            Object value = param.getValue();
            if (value instanceof Object[]) {
                value = TextUtils.join(", ", (Object[]) value);
            } else if (value instanceof Bitmap) {
                value = ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
            }
            text.append(param.getKey()).append(": ").append(value).append('\n');
        }
        mDialog = new AlertDialog.Builder(mContext).setTitle(mKind).setMessage(text.toString().trim()).create();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                closed(3);
            }
        });
        mDialog.show();
        send(1);
        GreePlatform.fireTaskEvent(mClassType, 1);
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            closed(2);
        }
    }

    private void closed(int event) {
        send(2);
        GreePlatform.fireTaskEvent(mClassType, event);
    }

    private void send(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }
}
