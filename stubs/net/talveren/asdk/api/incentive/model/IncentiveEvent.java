/* Stand-in for the platform SDK's incentive event. */
package net.talveren.asdk.api.incentive.model;

public class IncentiveEvent {
    private final String id, appId, fromUserId, toUserId, payload, incentiveEventPayloadId, ctime;
    private final int payloadType;
    private String mtime;
    private boolean delivered;

    public IncentiveEvent(String id, String appId, String fromUserId, String toUserId, int payloadType,
            String payload, String incentiveEventPayloadId, String ctime, String mtime, boolean delivered) {
        this.id = id;
        this.appId = appId;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.payloadType = payloadType;
        this.payload = payload;
        this.incentiveEventPayloadId = incentiveEventPayloadId;
        this.ctime = ctime;
        this.mtime = mtime;
        this.delivered = delivered;
    }

    /** Marks the event delivered at the given time. */
    public void deliver(String time) {
        delivered = true;
        mtime = time;
    }

    public String getId() { return id; }
    public String getAppId() { return appId; }
    public String getFromUserId() { return fromUserId; }
    public String getToUserId() { return toUserId; }
    public int getPayloadType() { return payloadType; }
    public String getPayload() { return payload; }
    public String getIncentiveEventPayloadId() { return incentiveEventPayloadId; }
    public String getCtime() { return ctime; }
    public String getMtime() { return mtime; }
    public boolean isDelivered() { return delivered; }
}
