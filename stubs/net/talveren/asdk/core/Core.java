/* Stand-in for the platform SDK's core: the applicationId the platform was initialized with. */
package net.talveren.asdk.core;

public class Core {
    private static String appId;

    public static String getAppId() {
        return appId;
    }

    /** Set by the stand-in GreePlatform when it is initialized. */
    public static void setAppId(String id) {
        appId = id;
    }
}
