/*
 * Keeps a record of each scheduled local notification so a Unity game object can schedule and
 * cancel them by its own id, and tells that object when one fires. set builds a
 * ScheduledNotification, records it in the shared mList under a per-call msgId, and gives it a
 * listener. When the notification fires, the listener removes the matching record and forwards the
 * caller's data. cancel looks records up by notifyId instead, so several records can share one
 * notifyId and all of them are cancelled together.
 */
package net.talveren.asdk.unity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.api.alarm.ScheduledNotification;
import net.talveren.asdk.api.alarm.ScheduledNotificationListener;
import net.talveren.asdk.core.GLog;

public class LocalNotificationPlugin extends UnityMessageSender {

    private static final String TAG = "LocalNotificationPlugin";

    private static LocalNotificationPlugin plugin = new LocalNotificationPlugin();

    /**
     * Entries are added by set and removed by the fire listener, by a failed set, or by cancel.
     * Iteration happens inside synchronized (mList) because a synchronizedList wrapper does not
     * lock its iterators.
     */
    private List<ScheduledNotificationInfo> mList = Collections.synchronizedList(new LinkedList<ScheduledNotificationInfo>());

    private LocalNotificationPlugin() {

    }

    public static LocalNotificationPlugin getInstance() {
        return plugin;
    }

    public boolean set(final String gameObjectName, final String guid,
            final int notifyId, String title, String message, String barMessage,
            int interval, final String callbackParam) {

        GLog.v(TAG, "set notifyId = " + notifyId);

        ScheduledNotificationInfo tmpInfo = new ScheduledNotificationInfo();
        // The msgId is the low 32 bits of the current time in milliseconds. It is written into
        // callbackParam below so the listener can find this exact entry.
        tmpInfo.mMsgId = (int) System.currentTimeMillis();
        tmpInfo.mNotifyId = notifyId;
        tmpInfo.mNotification = new ScheduledNotification();

        synchronized (mList) {
            mList.add(tmpInfo);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", title);
        map.put("message", message);
        map.put("barMessage", barMessage);

        map.put("interval", Integer.toString(interval));
        map.put("notifyId", Integer.toString(notifyId));

        map.put("callbackParam" , callbackParam);
        // The callback text puts the msgId ahead of the caller's data: msgId 123 with data "abc"
        // gives "msgId=123&data=abc".
        map.put("callbackParam", "msgId=" + tmpInfo.mMsgId + "&data="
                + callbackParam);

        // 通知が来た際のリスナーの設定

        ScheduledNotificationListener notificationListener = new ScheduledNotificationListener() {

            @Override
            public void onNotified(String callbackParam) {

                GLog.v(TAG, "callbackParam = " + callbackParam);

                int splitIndex = callbackParam.indexOf('&');

                // Takes the text before the first '&' and strips "msgId=". For
                // "msgId=123&data=abc", splitIndex is 9, the prefix is "msgId=123" and index
                // becomes 123.
                Integer index = Integer.valueOf(callbackParam.substring(0, splitIndex).replace(
                        "msgId=", ""));

                GLog.d(TAG, "List data remove. index=" + index.toString());

                try {

                    synchronized (mList) {

                        Iterator<ScheduledNotificationInfo> it = mList.iterator();
                        while (it.hasNext()) {
                            ScheduledNotificationInfo delTarget = it.next();
                            // Compares by unboxed value and stops at the first match, so one
                            // notification removes at most one entry.
                            if (delTarget.mMsgId == index) {
                                it.remove();
                                break;
                            }
                        }
                    }

                } catch (IndexOutOfBoundsException e) {
                    GLog.e(TAG, "Exception detected. [" + e.toString() + "]");
                }

                // Split at the first "&data=" only, so a callbackParam that itself contains it
                // is sent back whole in tokens[1].
                String[] tokens = callbackParam.split("&data=", 2);
                if (tokens != null && tokens.length >= 2) {
                    // The game object receives the caller's own callbackParam, "abc" in the
                    // example above.
                    sendSuccessMessage(gameObjectName, guid, tokens[1]);
                    return;
                }

                // Reached only when the text has no "&data=" part; the object is still notified,
                // with an empty string.
                sendSuccessMessage(gameObjectName, guid, "");
            }
        };

        // The entry is already in the list; a failed set removes it, as no notification will fire
        // to remove it.
        boolean ret = tmpInfo.mNotification.set(map, notificationListener);

        if (ret) {
            GLog.d(TAG, "Timer set success!");
        } else {
            GLog.d(TAG, "Timer set failed.");
            mList.remove(tmpInfo);
        }

        return ret;
    }

    /**
     * Cancels and removes every entry whose notifyId matches, not only the first. Returns true
     * even when nothing matched.
     */
    public boolean cancel(int notifyId) {

        GLog.v(TAG, "cancel");

        synchronized (mList) {

            if (mList == null) {
                return false;
            }

            ScheduledNotificationInfo info = null;
            Iterator<ScheduledNotificationInfo> it = mList.iterator();
            while (it.hasNext()) {
                info = it.next();
                if (info.mNotifyId == notifyId) {
                    info.mNotification.cancel();
                    it.remove();
                    GLog.v(TAG, "canceled id=" + notifyId);
                }
            }

            return true;
        }
    }

    /**
     * One scheduled notification: mMsgId ties it to its fire callback and mNotifyId to cancel
     * calls.
     */
    private class ScheduledNotificationInfo {
        int mMsgId;
        int mNotifyId;
        ScheduledNotification mNotification;
    }
}
