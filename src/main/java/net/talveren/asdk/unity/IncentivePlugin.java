/*
 * Bridges Unity calls to IncentiveController for creating, marking and listing incentive events.
 * Each public method receives a Unity game object name and a guid, starts one asynchronous
 * request, and routes the outcome back through the success or failure sender inherited from
 * UnityMessageSender, tagged with that same pair. On failure, only the response body is forwarded;
 * the response code and headers are dropped. Event arrays returned by the server are flattened
 * into lists of string-keyed maps that can be sent to Unity.
 */
package net.talveren.asdk.unity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.incentive.IncentiveController;
import net.talveren.asdk.api.incentive.callback.IncentiveGetListener;
import net.talveren.asdk.api.incentive.callback.IncentivePostListener;
import net.talveren.asdk.api.incentive.callback.IncentivePutListener;
import net.talveren.asdk.api.incentive.model.IncentiveEvent;
import net.talveren.asdk.api.incentive.model.IncentiveEventArray;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class IncentivePlugin extends UnityMessageSender {
    private static final String TAG = "IncentivePlugin";
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static IncentivePlugin mInstance = new IncentivePlugin();

    private IncentivePlugin() {
        // Don't allow to create instance.
    }

    public static IncentivePlugin getInstance() {
        return mInstance;
    }

    /**
     * The recipient array is copied into a list in its original order, so it must not be null. On
     * success, the new event's id string is sent back.
     */
    public void submitEvents(final String gameObjectName, final String guid,
            final String[] userIds, final int payloadType, String payload) {
        GLog.v(TAG, "submitEvents");

        List<String> to = new ArrayList<String>();
        for (String userId : userIds) {
            to.add(userId);
        }
        IncentiveController.post(to, payloadType, payload, new IncentivePostListener() {
            @Override
            public void onSuccess(final String incentiveEventId) {
                sendSuccessMessage(gameObjectName, guid, incentiveEventId);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * The ids are forwarded in their given order. The updated events come back converted through
     * toHashMaps.
     */
    public void updateEvents(final String gameObjectName, final String guid, final String[] events) {
        GLog.v(TAG, "updateEvents");

        List<String> eventsId = new ArrayList<String>();
        for (String event : events) {
            eventsId.add(event);
        }
        IncentiveController.put(eventsId, new IncentivePutListener() {
            @Override
            public void onSuccess(final IncentiveEventArray result) {
                sendSuccessMessage(gameObjectName, guid, toHashMaps(result));
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * Always asks for undelivered events, because isDelivered is fixed to false. The TreeMap
     * orders the option keys by string: with payloadType 2, startIndex 1 and count 10, the options
     * become {count=10, payload_type=2, startIndex=1}.
     */
    public void loadEvents(final String gameObjectName, final String guid, final int payloadType,
            int startIndex, int count) {
        GLog.v(TAG, "loadEvents");

        boolean isDelivered = false;
        Map<String, String> options = new TreeMap<String, String>();
        options.put("payload_type", Integer.toString(payloadType));
        options.put("startIndex", Integer.toString(startIndex));
        options.put("count", Integer.toString(count));
        IncentiveController.get(isDelivered, options, new IncentiveGetListener() {
            @Override
            public void onSuccess(final IncentiveEventArray result) {
                sendSuccessMessage(gameObjectName, guid, toHashMaps(result));
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * Builds one map per event, with ten keys. The event id is exposed as "incentiveEventId". An
     * empty entry array yields an empty list.
     */
    private List<Map<String, Object>> toHashMaps(IncentiveEventArray array) {
        IncentiveEvent[] events = array.getEntry();
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (IncentiveEvent event : events) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("appId", event.getAppId());
            map.put("ctime", event.getCtime());
            map.put("fromUserId", event.getFromUserId());
            map.put("incentiveEventId", event.getId());
            map.put("incentiveEventPayloadId", event.getIncentiveEventPayloadId());
            map.put("mtime", event.getMtime());
            map.put("payload", event.getPayload());
            map.put("payloadType", event.getPayloadType());
            map.put("toUserId", event.getToUserId());
            map.put("delivered", event.isDelivered());
            result.add(map);
        }
        return result;
    }
}
