/*
 * Reads four reward settings from the application's manifest meta-data and forwards them to the
 * reward library's install action in one call. Two of the settings are parsed as int, so meta-data
 * that Android stored as integers is turned back into text first. Any failure while reading or
 * parsing is caught and logged, and then nothing is sent.
 */
package net.talveren.asdk.unity.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.talveren.asdk.core.GLog;
import net.talveren.reward.sdk.GreeRewardAction;
import net.talveren.reward.sdk.GreeRewardFactory;

/**
 * To use GREE Reward under Unity, you can call GreeRewardAction using this class.
 * 
 * GREE Reward Componentプラグインを使う場合、 Androidアプリの
 * Application init設定に GREEREWARD_CAMPAIGN_ID GREEREWARD_APP_URL
 * GREEREWARD_ADVERTISEMENT GREEREWARD_WAIT_TIME をそれぞれ設定してください。
 * 
 */
public class GreeRewardPlugin {
    private final static String TAG = "GreeRewardPlugin";

    /**
     * Meta-data keys. Campaign ID and wait time must parse as int, while advertisement and app URL
     * are passed on as strings.
     */
    private static final String CAMPAIGN_ID = "GREEREWARD_CAMPAIGN_ID";
    private static final String ADVERTISEMENT = "GREEREWARD_ADVERTISEMENT";
    private static final String APP_URL = "GREEREWARD_APP_URL";
    private static final String WAIT_TIME = "GREEREWARD_WAIT_TIME";

    /**
     * Sends the install action to GREE Reward, using the settings
     * read from the application meta-data.
     */
    public static void sendActionForInstall(Context context) {
        GreeRewardAction greeRewardAction;
        try {
            greeRewardAction = GreeRewardFactory.getActionInstance(context);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            // parseInt throws NumberFormatException on a missing (null) or non-numeric value, and
            // the generic catch turns that into the settings error log.
            int campaignId = Integer.parseInt(getStringByKeyFromMeta(info,
                    CAMPAIGN_ID));
            String advertisement = getStringByKeyFromMeta(info, ADVERTISEMENT);
            String appUri = getStringByKeyFromMeta(info, APP_URL);

            int waitTime = Integer.parseInt(getStringByKeyFromMeta(info,
                    WAIT_TIME));
            GLog.v(TAG, "sendAction");
            greeRewardAction
                    .sendAction(campaignId, advertisement, waitTime, appUri);
        } catch (NoClassDefFoundError e) {
            // This Error would not reach the Exception catch below. It means the reward library is
            // absent, and it is logged only at verbose level.
            GLog.v(TAG, "GREE Reward is not imported");
        } catch (Exception e) {
            GLog.e(TAG, "Invalid setting for GREE Reward");
        }
    }

    /**
     * Manifest values that look like integers arrive in the Bundle as Integer, and
     * Bundle.getString returns null for a non-String value, so those are converted with
     * String.valueOf. For example, a value of 12 yields "12". A null metaData bundle throws
     * NullPointerException, which the caller catches.
     */
    private static String getStringByKeyFromMeta(ApplicationInfo info,
            String key) {
        String ret;
        Object o = info.metaData.get(key);
        if (o instanceof Integer) {
            ret = String.valueOf(o);
        } else {
            ret = info.metaData.getString(key);
        }
        return ret;
    }
}
