/*
 * Stand-in for the platform SDK's payment (billing is not rebuilt): every request answers unpaid,
 * and only a test may mark a payment paid.
 */
package net.talveren.asdk.api.wallet;

import android.app.Activity;
import android.os.Handler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.talveren.asdk.api.GreePlatform;

import org.apache.http.HeaderIterator;

public class Payment {
    private static final Set<String> sIssued = new HashSet<String>();
    private static final Set<String> sPaidByTest = new HashSet<String>();

    private final String mTitle;
    private final List<PaymentItem> mItems;
    private String mCallbackUrl;
    private Handler mHandler;

    public interface PaymentListener {
        void onSuccess(int responseCode, HeaderIterator headers, String paymentId);

        void onCancel(int responseCode, HeaderIterator headers, String paymentId);

        void onFailure(int responseCode, HeaderIterator headers, String paymentId, String error);
    }

    public interface VerifyListener {
        void onSuccess(int responseCode, HeaderIterator headers, String paymentId);

        void onCancel(int responseCode, HeaderIterator headers, String paymentId);

        void onFailure(int responseCode, HeaderIterator headers, String paymentId, String error);
    }

    public Payment(String title, List<PaymentItem> items) {
        mTitle = title;
        mItems = items;
    }

    public void setCallbackUrl(String callbackUrl) {
        mCallbackUrl = callbackUrl;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void request(Activity activity, PaymentListener listener) {
        String id = UUID.randomUUID().toString();
        sIssued.add(id);
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(7, id));
        }
        GreePlatform.fireTaskEvent(104, 1);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(8);
        }
        GreePlatform.fireTaskEvent(104, 2);
        listener.onFailure(402, null, id, "unpaid");
    }

    /** Only a test calls this. */
    public static void markPaidByTest(String paymentId) {
        sPaidByTest.add(paymentId);
    }

    public static void verify(String paymentId, VerifyListener listener) {
        if (sPaidByTest.contains(paymentId)) {
            listener.onSuccess(200, null, paymentId);
        } else if (sIssued.contains(paymentId)) {
            listener.onFailure(402, null, paymentId, "unpaid");
        } else {
            listener.onFailure(404, null, paymentId, "payment not found");
        }
    }
}
