/* Stand-in for the platform SDK's incentive callback. */
package net.talveren.asdk.api.incentive.callback;

import org.apache.http.HeaderIterator;

public interface IncentivePostListener {
    void onSuccess(String result);

    void onFailure(int responseCode, HeaderIterator headers, String response);
}
