/*
 * Stand-in for the platform SDK's status bar widget: a solid coloured bar with a short word. A click
 * with capture on takes the game's screenshot on a worker thread and shares it; without capture it
 * opens the dashboard.
 */
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.TreeMap;

public class StatusBar extends TextView {
    private CustomScreenShot mScreenShot;

    public interface CustomScreenShot {
        Bitmap getCaptureImage();
    }

    public StatusBar(final Context context, int type, final boolean enableCapture) {
        super(context);
        setText(enableCapture ? "Share" : "Menu");
        setTextColor(Color.WHITE);
        setBackgroundColor(type == 0 ? Color.rgb(0x1e, 0x6f, 0xb8) : Color.rgb(0x2e, 0x8b, 0x57));
        setGravity(Gravity.CENTER);
        setPadding(24, 12, 24, 12);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enableCapture && mScreenShot != null) {
                    share(context);
                } else {
                    Dashboard.launch((Activity) context, 0, new TreeMap<String, Object>());
                }
            }
        });
    }

    public void setCustomScreenShot(CustomScreenShot screenShot) {
        mScreenShot = screenShot;
    }

    private void share(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap image = mScreenShot.getCaptureImage();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ShareDialog dialog = new ShareDialog(context);
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        if (image != null) {
                            params.put("image", image);
                        }
                        dialog.setParams(params);
                        dialog.show();
                    }
                });
            }
        }).start();
    }
}
