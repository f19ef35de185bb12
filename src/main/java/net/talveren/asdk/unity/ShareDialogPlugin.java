/*
 * Shows a ShareDialog from Unity, optionally with a screenshot, and relays its open and close
 * events back to a game object. Images are handed over first: setImage or setImageWithResize
 * stores a bitmap in the static mScreenShots map under a random UUID and returns that key. show
 * then takes the key as imageGuid and removes the bitmap from the map, so each stored image is
 * used at most once. It posts a ShareDialogThread to the UI thread, whose run creates the dialog
 * that dismiss later closes.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.talveren.asdk.api.ui.ShareDialog;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

public class ShareDialogPlugin extends UnityMessageSender {

    private static final String TAG = "ShareDialogPlugin";

    private static ShareDialogPlugin plugin = new ShareDialogPlugin();

    /**
     * Set by each ShareDialogThread run on the UI thread; dismiss acts on whatever dialog this
     * holds when its runnable runs.
     */
    private ShareDialog mShareDialog = null;

    /**
     * Shared by every instance and call. An image whose key is never passed to show stays here.
     */
    private static Map<String, Bitmap> mScreenShots = new ConcurrentHashMap<String, Bitmap>();

    /**
     * 表示するシェアダイアログのパラメータを渡すためのクラス
     * 
     */
    class ShareDialogParam {

        private String on;

        /**
         *  シェアメッセージに表示するテキスト
         */
        private String message;
    }

    private ShareDialogPlugin() {

    }

    public static ShareDialogPlugin getInstance() {
        return plugin;
    }

    public void show(final String gameObjectName, final String guid,
            final String json, final String imageGuid) {

        GLog.v(TAG, "show");

        try {

            Gson gson = new Gson();
            ShareDialogParam param = gson.fromJson(json,
                    ShareDialogParam.class);

            Bitmap screenShot = null;
            if (imageGuid != null && imageGuid.length() > 0) {
                // An unknown or empty key leaves screenShot null, and the dialog opens without an
                // image.
                if (mScreenShots.containsKey(imageGuid)) {
                    screenShot = mScreenShots.remove(imageGuid);
                }
            }

            // Invalid JSON is caught below; a null param from JSON "null" opens the dialog without
            // a message.
            UnityPlayer.currentActivity.runOnUiThread(new ShareDialogThread(
                    gameObjectName, guid, param, screenShot));

        } catch (JsonSyntaxException e) {
            GLog.printStackTrace(TAG, e);
        }
    }

    public void dismiss() {

        GLog.v(TAG, "dismiss");
        if (mShareDialog != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mShareDialog.dismiss();
                }
            });
        }
    }

    public String setImage(Bitmap bmp) {

        String key = UUID.randomUUID().toString();
        mScreenShots.put(key, bmp);
        return key;
    }

    /**
     * type is the target length, in pixels, of the shorter side. Only a shorter side longer than
     * type is scaled down, and the aspect ratio is kept with integer division. For example,
     * 1280x720 with type 480 becomes 853x480, 800x800 becomes 480x480, and 400x300 keeps its size.
     * In every case a scaled bitmap is stored and its key returned.
     */
    public String setImageWithResize(Bitmap image, int type) {

        int width = image.getWidth();
        int height = image.getHeight();

        int captureSize = type;

        if (width <= height && width > captureSize) {
            width = captureSize;
            height = image.getHeight() * captureSize / image.getWidth();
        } else if (height < width && height > captureSize) {
            height = captureSize;
            width = image.getWidth() * captureSize / image.getHeight();
        }

        GLog.d(TAG, "captureSize = " + captureSize);
        GLog.d(TAG, "width = " + width);
        GLog.d(TAG, "height = " + height);

        Bitmap resizedImage = Bitmap.createScaledBitmap(image, width, height,
                true);

        String key = UUID.randomUUID().toString();
        mScreenShots.put(key, resizedImage);
        return key;
    }

    /**
     * Copies the call's arguments in the constructor and does the UI work in run, which show has
     * executed on the UI thread.
     */
    class ShareDialogThread extends Thread {

        private String mGameObjectName;
        private String mGuid;
        private String mMessage;
        private String mOn;
        private Bitmap mImage;

        /**
         * コンストラクタ
         */
        public ShareDialogThread(final String gameObjectName,
                final String guid, ShareDialogParam param, Bitmap screenShot) {
            mGameObjectName = gameObjectName;
            mGuid = guid;
            // A null param (JSON that is null or empty) leaves both fields null.
            if (param != null) {
                mMessage = param.message;
                mOn = param.on;
            }
            mImage = screenShot;
        }

        public void run() {

            // ShareDialogのインスタンス生成
            mShareDialog = new ShareDialog(UnityPlayer.currentActivity);

            TreeMap<String, Object> map = new TreeMap<String, Object>();

            // Empty strings are left out of the map just like missing ones, so the dialog only
            // receives keys that have content.
            if (mMessage != null && mMessage.length() > 0) {
                map.put("message", mMessage);
            }

            if (mOn != null && mOn.length() > 0) {
                map.put("on", mOn);
            }

            // A recycled bitmap is skipped, and the dialog then opens without an image.
            if (mImage != null && !mImage.isRecycled()) {
                // クローンを追加
                Bitmap clone = Bitmap.createBitmap(mImage);
                map.put("image", clone);
            }

            // Built inside run, on the UI thread, so it uses that thread's looper. A close carries
            // the result object's toString form, or null when there is none; other codes are
            // ignored.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // 1: オープン, 2: クローズ
                    switch (msg.what) {
                    case 1:
                        sendOpenedMessage(mGameObjectName, mGuid, null);
                        break;
                    case 2:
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

            mShareDialog.setParams(map);
            mShareDialog.setHandler(handler);
            // ShareDialogの表示
            mShareDialog.show();
        }
    }
}
