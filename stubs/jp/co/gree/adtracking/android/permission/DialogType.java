/* Stand-in for the ad-tracking SDK's permission dialog kinds. */
package jp.co.gree.adtracking.android.permission;

public enum DialogType {
    button, checkbox
}
