/* Stand-in for the platform SDK's settings, kept in memory. */
package net.talveren.asdk.api;

public class GreePlatformSettings {
    private static boolean sNotificationEnabled = true;
    private static boolean sLocalNotificationEnabled = true;
    private static boolean sNotificationsAtScreenBottom = false;

    public static boolean getNotificationEnabled() { return sNotificationEnabled; }
    public static void setNotificationEnabled(boolean enabled) { sNotificationEnabled = enabled; }
    public static boolean getLocalNotificationEnabled() { return sLocalNotificationEnabled; }
    public static void setLocalNotificationEnabled(boolean enabled) { sLocalNotificationEnabled = enabled; }
    public static boolean isNotificationsAtScreenBottom() { return sNotificationsAtScreenBottom; }
    public static void setNotificationsAtScreenBottom(boolean bottom) { sNotificationsAtScreenBottom = bottom; }
}
