/* Stand-in for the platform SDK's push helper: the stand-in platform's sender id. */
package net.talveren.asdk.core.notifications.c2dm;

public class GreeC2DMUtil {
    private static final String SENDER_ID = "standin-platform@push.invalid";

    public static String getSenderId() {
        return SENDER_ID;
    }
}
