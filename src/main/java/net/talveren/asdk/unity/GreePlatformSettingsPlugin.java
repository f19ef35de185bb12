package net.talveren.asdk.unity;

import net.talveren.asdk.api.GreePlatformSettings;

/**
 * A plugin to GreePlatformSettings.java
 * 
 */
public class GreePlatformSettingsPlugin {

	/**
	 * Singleton with no state of its own. Each method forwards directly to the matching static
	 * method of GreePlatformSettings, so values are read and written there.
	 */
	private static GreePlatformSettingsPlugin plugin = new GreePlatformSettingsPlugin();

	private GreePlatformSettingsPlugin() {
	}

	public static GreePlatformSettingsPlugin getInstance() {
		return plugin;
	}

	/**
	 * a plugin method for GreePlatformSettings.getNotificationEnabled()
	 */
	public boolean getNotificationEnabled() {
		return GreePlatformSettings.getNotificationEnabled();
	}

	/**
	 * a plugin method for GreePlatformSettings.setNotificationEnabled()
	 */
	public void setNotificationEnabled(boolean is_enable) {
		GreePlatformSettings.setNotificationEnabled(is_enable);
	}

	/**
	 * a plugin method for GreePlatformSettings.getLocalNotificationEnabled()
	 */
	public boolean getLocalNotificationEnabled() {
		return GreePlatformSettings.getLocalNotificationEnabled();
	}

	/**
	 * a plugin method for GreePlatformSettings.setLocalNotificationEnabled()
	 */
	public void setLocalNotificationEnabled(boolean is_enable) {
		GreePlatformSettings.setLocalNotificationEnabled(is_enable);
	}

	/**
	 * a plugin method for GreePlatformSettings.isNotificationsAtScreenBottom()
	 */
	public boolean isNotificationsAtScreenBottom() {
		return GreePlatformSettings.isNotificationsAtScreenBottom();
	}

	/**
	 * a plugin method for GreePlatformSettings.setNotificationsAtScreenBottom()
	 */
	public void setNotificationsAtScreenBottom(boolean is_bottom) {
		GreePlatformSettings.setNotificationsAtScreenBottom(is_bottom);
	}

}
