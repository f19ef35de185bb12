/*
 * Shows a RequestDialog from Unity and relays its open and close events back to a game object.
 * show decodes the JSON into RequestDialogParam with Gson, whose field names match the JSON keys.
 * It then posts a ShowRequestDialogThread with runOnUiThread, which runs it on the UI thread as a
 * Runnable rather than starting it as a thread. Its run method creates the dialog, stores it in
 * the shared mRequestDialog field that dismiss reads, fills a parameter map and shows the dialog.
 * dismiss does nothing until some show has run.
 */
package net.talveren.asdk.unity;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.RequestDialog;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestDialogを表示するためのプラグイン
 */
public class RequestDialogPlugin extends UnityMessageSender {

    private static final String TAG = "RequestDialogPlugin";

    private static RequestDialogPlugin plugin = new RequestDialogPlugin();

    /**
     * Written by each ShowRequestDialogThread run on the UI thread and read by dismiss; it holds
     * the most recently created dialog.
     */
    private RequestDialog mRequestDialog = null;

    /**
     * 表示するリクエストダイアログのパラメータを渡すためのクラス
     * 
     */
    class RequestDialogParam {

        private String list_type;

        /**
         * リクエストダイアログのタイトルに表示するテキスト
         */
        private String title;

        /**
         * リクエストダイアログの本文に表示するテキスト
         */
        private String body;

        /**
         * リクエストを送信するuser_id
         */
        private String[] to_user_id;

        /**
         * リクエストダイアログの有効期限
         */
        private String expire_time;

        /**
         * 任意のパラメータ JSON形式のkey/value文字列
         */
        private String attrs;

    }

    private RequestDialogPlugin() {

    }

    public static RequestDialogPlugin getInstance() {
        return plugin;
    }

    public void show(final String gameObjectName, final String guid,
            final String json) {

        GLog.v(TAG, "show");

        try {

            Gson gson = new Gson();
            // JSON that is null or empty makes param null, which gives a dialog with no
            // parameters. Invalid JSON is only logged below, and no message reaches the game
            // object.
            RequestDialogParam param = gson.fromJson(json,
                    RequestDialogParam.class);

            UnityPlayer.currentActivity.runOnUiThread(new ShowRequestDialogThread(
                    gameObjectName, guid, param));

        } catch (JsonSyntaxException e) {
            GLog.printStackTrace(TAG, e);
        }
    }

    public void dismiss() {

        GLog.v(TAG, "dismiss");
        if (mRequestDialog != null) {
            // The field is read again when the runnable runs on the UI thread, so the dialog
            // dismissed is the one current at that time.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRequestDialog.dismiss();
                }
            });

        }
    }

    /**
     * Copies the decoded parameters in its constructor, on the calling thread. It builds and shows
     * the dialog in run, which show has executed on the UI thread.
     */
    class ShowRequestDialogThread extends Thread {

        private String mGameObjectName;
        private String mGuid;

        private String mListType;
        private String mTitle;
        private String mMessage;
        private String[] mUserIds;
        private String mExpireTime;
        private JSONObject mAttr;

        /**
         * コンストラクタ
         */
        public ShowRequestDialogThread(final String gameObjectName,
                final String guid, RequestDialogParam param) {
            mGameObjectName = gameObjectName;
            mGuid = guid;

            if (param != null) {
                mListType = param.list_type;

                mTitle = param.title;
                mMessage = param.body;
                mUserIds = param.to_user_id;

                // At most 15 recipients are kept: with 20 ids, only the first 15, in order, are
                // passed on and a warning is logged.
                if (mUserIds != null && mUserIds.length > 15) {
                    GLog.w(TAG, "to_user_ids is too many.");
                    mUserIds = new String[15];
                    for (int i = 0; i < 15; i++)
                        mUserIds[i] = param.to_user_id[i];
                }

                mExpireTime = param.expire_time;

                // attrs must be a JSON object string. If it does not parse, the error is logged
                // and attrs is left out of the dialog.
                if (param.attrs != null) {
                    try {
                        mAttr = new JSONObject(param.attrs);
                    } catch (JSONException e) {
                        GLog.printStackTrace(TAG, e);
                        mAttr = null;
                    }
                } else {
                    mAttr = null;
                }
            }

        }

        @Override
        public void run() {

            // RequestDialogのインスタンス生成
            mRequestDialog = new RequestDialog(UnityPlayer.currentActivity);

            // Only non-empty values go into the map, so a missing or empty field leaves that key
            // out entirely.
            TreeMap<String, Object> map = new TreeMap<String, Object>();
            if (mTitle != null && mTitle.length() > 0) {
                map.put("title", mTitle);
            }

            if (mMessage != null && mMessage.length() > 0) {
                map.put("body", mMessage);
            }

            if (mListType != null && mListType.length() > 0) {
                map.put("list_type", mListType);
            }

            if (mUserIds != null && mUserIds.length > 0) {
                map.put("to_user_id", mUserIds);
            }

            if (mExpireTime != null && mExpireTime.length() > 0) {
                map.put("expire_time", mExpireTime);
            }

            if (mAttr != null) {
                map.put("attrs", mAttr);
            }

            mRequestDialog.setParams(map);

            // Created inside run, so the handler is tied to the UI thread's looper, and the
            // messages below reach Unity from that thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // 1: オープン, 2: クローズ
                    switch (msg.what) {
                    case 1:
                        sendOpenedMessage(mGameObjectName, mGuid, null);
                        break;
                    case 2:
                        // A close with a result object passes its toString form; otherwise null is
                        // sent.
                        if (msg.obj != null) {
                            sendClosedMessage(mGameObjectName, mGuid,
                                    msg.obj.toString());
                        } else {
                            sendClosedMessage(mGameObjectName, mGuid, null);
                        }

                        break;
                    default:
                        break;
                    }
                }
            };

            mRequestDialog.setHandler(handler);
            // RequestDialogの表示
            mRequestDialog.show();
        }
    }
}
