/*
 * Bridges Unity wallet calls to the Payment and Balance APIs and reports results through
 * UnityMessageSender, keyed by guid. verify and loadBalance forward their listener outcomes
 * directly. request builds a Payment on the UI thread and sends the payment dialog's open and
 * close notices under a separate guidDialog. The final success, cancel or failure of the payment
 * goes under guid. Payment ids and the balance reach Unity as JSON strings.
 */
package net.talveren.asdk.unity;

import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.wallet.Balance;
import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class WalletPlugin extends UnityMessageSender {

    private static final String TAG = "PaymentPlugin";

    private static WalletPlugin plugin = new WalletPlugin();

    private WalletPlugin() {

    }

    public static WalletPlugin getInstance() {
        return plugin;
    }

    /**
     * A null or empty id fails before the platform is contacted. On failure Unity receives the
     * error text, not the payment id.
     */
    public void verify(final String gameObjectName, final String guid, String paymentId) {
        GLog.v(TAG, "verify");

        if (paymentId == null || paymentId.length() <= 0) {
            sendFailureMessage(gameObjectName, guid, "Payment ID is null or its length is zero.");
            return;
        }

        Payment.verify(paymentId,
                new Payment.VerifyListener() {
                    @Override
                    public void onSuccess(int responseCode, HeaderIterator headerIterator,
                            String paymentId) {
                        sendSuccessMessage(gameObjectName, guid, paymentId);
                    }

                    @Override
                    public void onCancel(int responseCode, HeaderIterator headerIterator,
                            String paymentId) {
                        sendCancelMessage(gameObjectName, guid, paymentId);
                    }

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headerIterator,
                            String paymentId, String error) {
                        sendFailureMessage(gameObjectName, guid, error);
                    }
                });
    }

    /**
     * guid carries the payment outcome, and guidDialog carries the dialog's open and close events.
     * Unity can therefore track them as two separate callbacks.
     */
    public void request(final String gameObjectName, final String guid, final String guidDialog,
            final String title, final PaymentItem[] paymentItems, final String callbackUrl) {

        GLog.v(TAG, "request");

        if (null == paymentItems || 0 == paymentItems.length) {
            // The null parameter reaches Unity as "{}", so this failure carries no message text.
            sendFailureMessage(gameObjectName, guid, null);
            return;
        }

        // Copies the array into a List, the form the Payment constructor takes here.
        final List<PaymentItem> itemList = new ArrayList<PaymentItem>();
        for (PaymentItem pi : paymentItems) {
            itemList.add(pi);
        }

        // The Payment, its Handler and the request are all created on the UI thread. A Handler
        // built without a Looper binds to the current thread's Looper, so handleMessage also runs
        // there. The Thread serves only as a Runnable and is never started.
        UnityPlayer.currentActivity.runOnUiThread(new Thread() {

            public void run() {

                final Payment payment = new Payment(title, itemList);
                payment.setCallbackUrl(callbackUrl);
                payment.setHandler(new Handler() {

                    @Override
                    public void handleMessage(Message message) {

                            String text = null;

                            // Code 7 is handled as opened and 8, 9 and 10 as closed, as the log
                            // lines show; any other code sends nothing to Unity.
                            switch (message.what) {

                            case 7:
                                GLog.v(TAG, "OPENED");

                                // message.obj is optional; when it is absent, text stays null and
                                // the callback carries "{}".
                                if (message.obj != null) {
                                    text = message.obj.toString();
                                }
                                sendOpenedMessage(gameObjectName, guidDialog, text);

                                break;
                            case 8:
                            case 9:
                            case 10:
                                GLog.v(TAG, "CLOSED");

                                if (message.obj != null) {
                                    text = message.obj.toString();
                                }
                                sendClosedMessage(gameObjectName, guidDialog, text);
                                break;

                        }
                    }
                });

                // UnityPlayer.currentActivity serves both as the thread for this runnable and as
                // the Activity that hosts the payment request.
                payment.request(UnityPlayer.currentActivity, new Payment.PaymentListener() {

                    public void onSuccess(int responseCode, HeaderIterator headerIterator,
                            String paymentId) {
                        sendSuccessMessage(gameObjectName, guid, paymentId);
                    }

                    public void onFailure(int responseCode, HeaderIterator headerIterator,
                            String paymentId, String error) {
                        sendFailureMessage(gameObjectName, guid, error);
                    }

                    public void onCancel(int responseCode, HeaderIterator headerIterator,
                            String paymentId) {
                        sendCancelMessage(gameObjectName, guid, paymentId);
                    }
                });
            }
        });
    }

    /**
     * The balance is sent as its decimal string. For example, 1500 arrives as the JSON string
     * "1500", not as a JSON number.
     */
    public void loadBalance(final String gameObjectName, final String guid) {
        GLog.v(TAG, "loadBalance");

        Balance bl = new Balance();
        bl.load(new Balance.BalanceListener() {
            @Override
            public void onSuccess(long balance) {
                GLog.v(TAG, "balance: " + String.valueOf(balance));

                sendSuccessMessage(gameObjectName, guid, String.valueOf(balance));
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headerIterator, String error) {

                sendFailureMessage(gameObjectName, guid, error);
            }
        });
    }
}
