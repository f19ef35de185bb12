/* Stand-in for the reward SDK's action (an ad service, not rebuilt): it logs the call, tag "GreeReward". */
package net.talveren.reward.sdk;

import android.util.Log;

public class GreeRewardAction {
    public void sendAction(int campaignId, String advertisement, int waitTime, String appUrl) {
        Log.i("GreeReward", "sendAction campaignId=" + campaignId + " advertisement=" + advertisement
                + " waitTime=" + waitTime + " appUrl=" + appUrl);
    }
}
