/*
 * Calls enabledWifi on a WifiScanner made for the given activity.
 */
package app.util;

import android.app.Activity;

import app.wifi.WifiScanner;

public class AppUtils {

    public static void checkWifiEnabled(Activity activity) {
        new WifiScanner(activity).enabledWifi();
    }
}
