/*
 * Shows a status-bar view over the Unity activity and feeds it screenshots that come from the
 * Unity side. show() and dismiss() post their view work to the UI thread, which owns mLayout and
 * mStatusBar. When the bar asks for a capture, a request goes to Unity, and the asking thread
 * polls mBitmap until setImageWithResize stores a scaled image there. setCaptureSize sets the
 * bound that this scaling uses.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.api.ui.StatusBar;
import net.talveren.asdk.core.GLog;

public class WidgetPlugin {
    private static final String TAG = "WidgetPlugin";

    private static final int POSITION_TOPLEFT = 0;
    private static final int POSITION_BOTTOMLEFT = 1;
    private static final int POSITION_TOPRIGHT = 3;
    private static final int POSITION_BOTTOMRIGHT = 4;

    /**
     * Created once when the class loads and returned by getInstance; the private constructor keeps
     * other code from making more.
     */
    public static WidgetPlugin plugin = new WidgetPlugin();
    /**
     * Upper bound, in pixels, for the shorter side of a stored capture. It is 320 until
     * setCaptureSize changes it.
     */
    private int mCaptureSize = 320;
    private RelativeLayout mLayout = null;
    private StatusBar mStatusBar = null;
    /**
     * Written by setImageWithResize and read by the polling loop in getCaptureImage, which may run
     * on different threads. volatile makes the write visible to that loop.
     */
    private volatile Bitmap mBitmap = null;

    private WidgetPlugin() {}

    public static WidgetPlugin getInstance() {
        return plugin;
    }

    private boolean isBottom(int _position) {
        boolean result = false;

        switch (_position) {
            case POSITION_BOTTOMLEFT:
            case POSITION_BOTTOMRIGHT:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Besides the horizontal alignment, show() also uses this to choose the extension type.
     */
    private boolean isLeft(int _position) {
        boolean result = false;

        switch (_position) {
            case POSITION_TOPLEFT:
            case POSITION_BOTTOMLEFT:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Posts all of its work to the UI thread, so it returns before the bar exists.
     */
    public void show(final int _position,
            final boolean _isEnableCapture,
            final boolean _isEnableExtension) {
        GLog.v(TAG, "show");
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The layout is built and added as a full-screen overlay only on the first
                        // call. Later calls reuse it, and nothing here detaches it.
                        if (mLayout == null) {
                            mLayout = new RelativeLayout(UnityPlayer.currentActivity);
                            mLayout.setLayoutParams(
                                    new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                            UnityPlayer.currentActivity.addContentView(
                                    mLayout,
                                    new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                        }

                        if (mStatusBar != null) {
                            dismiss();
                        }

                        // 0: normal, 1: expands to the right, 2: expands to the left
                        int type = 0;
                        // Without extension the type stays 0. With extension, positions 0 and 1
                        // get 2 and every other position gets 1.
                        if (_isEnableExtension) {
                            if (isLeft(_position)) {
                                type = 2;
                            } else {
                                type = 1;
                            }
                        }
                        mStatusBar = new StatusBar(UnityPlayer.currentActivity,
                            type, _isEnableCapture);
                        // The bar calls this when it needs an image, and the image comes from
                        // Unity rather than from the view hierarchy.
                        mStatusBar.setCustomScreenShot(new StatusBar.CustomScreenShot() {
                            @Override
                            public Bitmap getCaptureImage() {
                                // The previous capture is recycled and cleared first, so the loop
                                // below ends only on an image delivered after this request.
                                if (mBitmap != null) {
                                    mBitmap.recycle();
                                    mBitmap = null;
                                }
                                // Asks the Unity object GreeReceiver to run OnCapture. The image
                                // is expected back through setImageWithResize, which sets mBitmap.
                                UnityPlayer.UnitySendMessage("GreeReceiver", "OnCapture", "");
                                int cnt = 0;
                                // Polls every 100 ms and gives up after the 51st sleep, leaving
                                // mBitmap null. An interrupt is only logged, and the wait goes on.
                                while (mBitmap == null) {
                                    try {
                                        Thread.sleep(100);
                                        if (++cnt > 50) { // 5s timeout
                                            GLog.e(TAG, "Error: getCaptureImage Timeout");
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        GLog.printStackTrace(TAG, e);
                                    }
                                }
                                // A null result here means the timeout was reached.
                                return mBitmap;
                            }
                        });

                        RelativeLayout.LayoutParams barParam = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Positions 1 and 4 pin the bar to the bottom; all others, including
                        // unknown values, pin it to the top. Positions 0 and 1 pin it to the left,
                        // all others to the right.
                        if (isBottom(_position)) {
                            barParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        } else {
                            barParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }
                        barParam.addRule(isLeft(_position) ? RelativeLayout.ALIGN_PARENT_LEFT
                                : RelativeLayout.ALIGN_PARENT_RIGHT);
                        // The bar keeps its wrap-content size and sits in one corner of the
                        // full-screen layout.
                        mLayout.addView(mStatusBar, barParam);
                    }
                }
        );
    }

    /**
     * Removal also runs on the UI thread. If the layout was never created, nothing happens and
     * mStatusBar is left as it is.
     */
    public void dismiss() {
        GLog.v(TAG, "dismiss");
        UnityPlayer.currentActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mLayout != null) {
                            mLayout.removeView(mStatusBar);
                            mStatusBar = null;
                        }
                    }
                }
        );
    }

    /**
     * Takes effect on the next setImageWithResize call. A value of zero or below makes
     * createScaledBitmap throw, because the target width or height becomes non-positive.
     */
    public void setCaptureSize(int size) {
        this.mCaptureSize = size;
    }

    /**
     * Scales so that the shorter side is at most mCaptureSize, keeping the aspect ratio through
     * truncating integer division. Smaller images keep their size. For example, with size 320, a
     * 640x480 image gets height 320 and width 640*320/480 = 426.
     */
    public void setImageWithResize(final Bitmap bitmap) {
        GLog.v(TAG, "setImageWithResize");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A square image takes this branch, so its width is the side that gets tested.
        if (width <= height) {
            if (width > mCaptureSize) {
                width = mCaptureSize;
                height = (bitmap.getHeight() * mCaptureSize) / bitmap.getWidth();
            }
        } else {
            if (height > mCaptureSize) {
                height = mCaptureSize;
                width = (bitmap.getWidth() * mCaptureSize) / bitmap.getHeight();
            }
        }

        GLog.d(TAG, "captureSize = " + this.mCaptureSize);
        GLog.d(TAG, "width = " + width);
        GLog.d(TAG, "height = " + height);

        Bitmap newbitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Storing the result is what ends the wait loop in getCaptureImage.
        mBitmap = newbitmap;
    }
}
