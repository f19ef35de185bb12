/* Stand-in for the platform SDK's incentive callback. */
package net.talveren.asdk.api.incentive.callback;

import net.talveren.asdk.api.incentive.model.IncentiveEventArray;

import org.apache.http.HeaderIterator;

public interface IncentivePutListener {
    void onSuccess(IncentiveEventArray result);

    void onFailure(int responseCode, HeaderIterator headers, String response);
}
