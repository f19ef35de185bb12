/* Stand-in for the ad-tracking SDK's hook that brings the app back from the browser. */
package jp.co.gree.adtracking.android;

import android.content.Context;

public interface BrowserInterceptor {
    void startActivity(Context context);
}
