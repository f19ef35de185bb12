/* Stand-in for the reward SDK (an ad service, not rebuilt). */
package net.talveren.reward.sdk;

import android.content.Context;

public class GreeRewardFactory {
    public static GreeRewardAction getActionInstance(Context context) {
        return new GreeRewardAction();
    }
}
