/* Stand-in for the platform SDK's incentives, kept in the stand-in platform's state. */
package net.talveren.asdk.api.incentive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.PlatformState;
import net.talveren.asdk.api.incentive.callback.IncentiveGetListener;
import net.talveren.asdk.api.incentive.callback.IncentivePostListener;
import net.talveren.asdk.api.incentive.callback.IncentivePutListener;
import net.talveren.asdk.api.incentive.model.IncentiveEvent;
import net.talveren.asdk.api.incentive.model.IncentiveEventArray;
import net.talveren.asdk.core.Core;

public class IncentiveController {

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void post(List<String> to, int payloadType, String payload, IncentivePostListener listener) {
        if (to == null || to.isEmpty()) {
            listener.onFailure(400, null, "no recipients");
            return;
        }
        for (String userId : to) {
            if (!PlatformState.users.containsKey(userId)) {
                listener.onFailure(404, null, "user not found");
                return;
            }
        }
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        String payloadId = UUID.randomUUID().toString();
        String time = now();
        String firstId = null;
        for (String userId : to) {
            String id = UUID.randomUUID().toString();
            firstId = firstId == null ? id : firstId;
            PlatformState.incentiveEvents.add(new IncentiveEvent(id, Core.getAppId(),
                    GreePlatform.getLocalUser().getId(), userId, payloadType, payload, payloadId, time, time, false));
        }
        listener.onSuccess(firstId);
    }

    public static void get(boolean isDelivered, Map<String, String> options, IncentiveGetListener listener) {
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        String me = GreePlatform.getLocalUser().getId();
        List<IncentiveEvent> found = new ArrayList<IncentiveEvent>();
        for (IncentiveEvent event : PlatformState.incentiveEvents) {
            if (event.getToUserId().equals(me) && event.isDelivered() == isDelivered
                    && Integer.toString(event.getPayloadType()).equals(options.get("payload_type"))) {
                found.add(event);
            }
        }
        List<IncentiveEvent> page = PlatformState.page(found, Integer.parseInt(options.get("startIndex")),
                Integer.parseInt(options.get("count")));
        listener.onSuccess(new IncentiveEventArray(page.toArray(new IncentiveEvent[0])));
    }

    public static void put(List<String> ids, IncentivePutListener listener) {
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        String me = GreePlatform.getLocalUser().getId();
        String time = now();
        List<IncentiveEvent> updated = new ArrayList<IncentiveEvent>();
        for (IncentiveEvent event : PlatformState.incentiveEvents) {
            if (ids.contains(event.getId()) && event.getToUserId().equals(me)) {
                event.deliver(time);
                updated.add(event);
            }
        }
        listener.onSuccess(new IncentiveEventArray(updated.toArray(new IncentiveEvent[0])));
    }
}
