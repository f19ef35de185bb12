/*
 * Opens and closes the platform's invite dialog on behalf of Unity. A JSON parameter string is
 * parsed into a small holder. Its values are sanitised into a runnable that runs on the Unity
 * activity's UI thread. That runnable builds the dialog, hands it the non-empty parameters, and
 * attaches a handler that reports "opened" and "closed" events back to Unity under the caller's
 * game object name and guid. The most recently created dialog is kept in a field so that dismiss
 * can close it.
 */
package net.talveren.asdk.unity;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.InviteDialog;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

public class InviteDialogPlugin extends UnityMessageSender {
    private static final String TAG = "InviteDialogPlugin";
    private static InviteDialogPlugin plugin = new InviteDialogPlugin();

    /**
     * Written on the UI thread by each show and read by dismiss, so it refers only to the most
     * recently created dialog.
     */
    private InviteDialog mInviteDialog = null;

    /**
     * Gson fills these fields by name, so they must match the JSON keys body, to_user_id and
     * tab_type.
     */
    class InviteDialogParam {
        private String body;
        private String[] to_user_id;
        private String tab_type;
    }

    private InviteDialogPlugin() {
        // Don't allow to create instance.
    }

    public static InviteDialogPlugin getInstance() {
        return plugin;
    }

    /**
     * If the JSON is malformed, only a stack trace is logged, and nothing is sent to Unity. Gson
     * returns null for empty input, which sends the runnable down its defaults branch.
     */
    public void show(String gameObjectName, String guid, String params) {
        GLog.v(TAG, "show");

        Gson gson = new Gson();
        InviteDialogParam param;
        try {
            param = gson.fromJson(params, InviteDialogParam.class);
            // Although the class extends Thread, it is passed here only as a Runnable, so its run
            // method executes on the UI thread and no new thread is started.
            UnityPlayer.currentActivity.runOnUiThread(new InviteDialogThread(gameObjectName, guid, param));
        } catch (JsonSyntaxException e) {
            GLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Does nothing until a dialog has been shown. Otherwise, the dismiss call is posted to the UI
     * thread.
     */
    public void dismiss() {
        GLog.v(TAG, "dismiss");
        if (mInviteDialog != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInviteDialog.dismiss();
                }
            });
        }
    }

    class InviteDialogThread extends Thread {
        private String mGameObjectName = null;
        private String mGuid = null;
        private String mMessage = null;
        private String[] mUserIds = null;
        private String mTabType = null;

        /**
         * Recipient ids beyond the fifteenth are dropped; for example, 20 ids keep indexes 0 to
         * 14. Null entries stay null in the copy.
         */
        public InviteDialogThread(String gameObjectName, String guid, InviteDialogParam param) {
            mGameObjectName = gameObjectName;
            mGuid = guid;
            if (param != null) {
                mMessage = param.body;
                mTabType = param.tab_type;
                if (param.to_user_id != null) {
                    // At most 15 recipients are passed on.
                    int length;
                    if (param.to_user_id.length > 15) {
                        length = 15;
                    } else {
                        length = param.to_user_id.length;
                    }
                    mUserIds = new String[length];
                    for (int i = 0; i < length; i++) {
                        if (param.to_user_id[i] != null) {
                            mUserIds[i] = param.to_user_id[i];
                        }
                    }
                } else {
                    mUserIds = null;
                }
            } else {
                // With no parsed parameters, body and tab type are empty and get skipped in run.
                // The 15-slot array of nulls still has a length greater than zero, so it is passed
                // on as to_user_id.
                mMessage = "";
                mUserIds = new String[15];
                mTabType = "";
            }
        }
        @Override
        public void run() {
            // Change usersId Array to TreeMap.
            TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
            // Only non-empty values are put into the dialog parameters; any absent key is left for
            // the dialog to handle.
            if (mMessage != null && mMessage.length() > 0) {
                treeMap.put("body", mMessage);
            }
            if (mUserIds != null && mUserIds.length > 0) {
                treeMap.put("to_user_id", mUserIds);
            }
            if (mTabType != null && mTabType.length() > 0) {
                treeMap.put("tab_type", mTabType);
            }

            mInviteDialog = new InviteDialog(UnityPlayer.currentActivity);
            mInviteDialog.setParams(treeMap);
            // Created on the UI thread, so the handler binds to that thread's looper and receives
            // the dialog's messages there.
            Handler callbackHandler = new Handler() {
                @Override public void handleMessage(Message msg) {
                    switch (msg.what) {
                    // Message code 1 means opened and 2 means closed; the closed result is msg.obj
                    // as a string, or null. Any other code is ignored.
                    case 1: // dialog opened
                        sendOpenedMessage(mGameObjectName, mGuid, null);
                        break;
                    case 2: // dialog closed
                        if (msg.obj != null) {
                            sendClosedMessage(mGameObjectName, mGuid, msg.obj.toString());
                        } else {
                            sendClosedMessage(mGameObjectName, mGuid, null);
                        }
                        break;
                    default:
                        break;
                    }
                }
            };
            mInviteDialog.setHandler(callbackHandler);
            mInviteDialog.show();
        }
    }
}
