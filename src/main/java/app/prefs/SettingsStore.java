/*
 * Reads app settings from the package-named preferences file that DeviceInfo also uses.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import wifipassword.manager.app.R;

public class SettingsStore {

    public SharedPreferences prefs;

    public SettingsStore(Context ctx) {
        prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getWifiSort() {
        // The stored value is a view id; with none saved, R.id.rbProximity is returned.
        return prefs.getInt("get_wifi_sort", R.id.rbProximity);
    }

    public boolean isProductPurchase() {
        return prefs.getBoolean("purchase", false);
    }

}
