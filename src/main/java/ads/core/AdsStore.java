package ads.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.lorvera.LorveRa;
import com.lorvera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.AdObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The house ads' state, shared by LorveRa, InterstitialActivity and CheckService.
 */
public class AdsStore {
    // True while an interstitial is up, so the next showInterstitial reports its close.
    public static boolean isClosed;
    public static boolean isAdsOff;
    public static LorveRa.CallbackResponse callback;
    public static String countryCode = "";
    public static ArrayList<AdObject> interstitialAds = new ArrayList<>();
    // Last theme shown per package, for ads whose theme "0" alternates light and dark.
    public static Map<String, String> themes;
    private static final Map<String, Bitmap> icons = new HashMap<>();
    public static int nextAd;

    /**
     * The loaded interstitials in turn, or null when none is loaded.
     */
    public static AdObject nextInterstitial(Context context) {
        if (interstitialAds.isEmpty())
            return null;
        return interstitialAds.get(nextAd++ % interstitialAds.size());
    }

    public static Map<String, Bitmap> iconCache() {
        return icons;
    }

    public static String iconBaseUrl(Context context) {
        return context.getString(R.string.gap_icon_base_url);
    }

    public static String lastTheme(String packageName) {
        String theme = themes == null ? null : themes.get(packageName);
        return theme == null ? "1" : theme;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the server's JSON array of ads, replaces the loaded ones and puts the icons saved in
     * prefs back into the memory cache.
     */
    public static void handleAdsResponse(Context context, String countryCode, String userId, String response) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            JSONArray array = new JSONArray(response);
            ArrayList<AdObject> ads = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AdObject ad = new AdObject();
                ad.icon = json.optString("icon");
                ad.title = json.optString("title");
                ad.company = json.optString("company");
                ad.description = json.optString("description");
                ad.rating = json.optString("rating");
                ad.downloads = json.optString("downloads");
                ad.packageName = json.optString("packageName");
                ad.type = json.optString("type");
                ad.theme = json.optString("theme");
                ad.userId = userId;
                ad.countryCode = countryCode;
                ads.add(ad);

                String saved = prefs.getString(ad.icon, "");
                if (!saved.isEmpty() && !icons.containsKey(ad.icon)) {
                    byte[] bytes = Base64.decode(saved, Base64.DEFAULT);
                    icons.put(ad.icon, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
            }
            interstitialAds = ads;
        } catch (Throwable e) {
        }
    }
}
