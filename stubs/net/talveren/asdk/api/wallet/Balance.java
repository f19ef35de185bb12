/* Stand-in for the platform SDK's wallet balance (billing is not rebuilt): 0 unless a test set it. */
package net.talveren.asdk.api.wallet;

import org.apache.http.HeaderIterator;

public class Balance {
    private static long sTestBalance = 0;

    public interface BalanceListener {
        void onSuccess(long balance);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    /** Only a test calls this. */
    public static void setTestBalance(long balance) {
        sTestBalance = balance;
    }

    public void load(BalanceListener listener) {
        listener.onSuccess(sTestBalance);
    }
}
