/*
 * Runs a static ad client. init stores the host activity, clears the closed flag and calls load.
 * load picks a country code from the locale, stores it in AdsStore and builds a POST for ads whose
 * response AdsStore handles. showInterstitial later opens InterstitialActivity when AdsStore holds
 * interstitial ads, or otherwise reports to the stored CallbackResponse. All state is static and
 * shared through AdsStore, so init must run first. Each public method catches and drops any
 * Throwable.
 */
package com.lorvera;

import activities.InterstitialActivity;

import ads.core.AdsErrorListener;
import ads.core.AdsStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import network.AnalyticsRequest;
import network.RequestQueueSingleton;

public class LorveRa {
    @SuppressLint("StaticFieldLeak")
    public static Activity mActivity;

    // For Ads Type
    public final static String APPLICATION = "0";
    public final static String GAME = "1";

    /**
     * mActivity must already be set by init, since the first statement reads the locale from it.
     */
    public static void load(String userId, String adsType){
        try {
            String countryCode = mActivity.getResources().getConfiguration().locale.getCountry();
            String cCode = countryCode;
            if(!countryCode.isEmpty()) {
                if (countryCode.isEmpty()){
                    cCode = "";
                }
                else{
                    // For a comma list the first item of two or more characters wins, e.g. "x,US"
                    // gives "US". If no item qualifies, cCode keeps the whole string.
                    if (countryCode.contains(",")){
                        String[] items = countryCode.split(",");

                        int tryCount = 0;
                        boolean isFound = false;
                        while(tryCount < items.length && !isFound){
                            if (items[tryCount].length() >= 2) {
                                isFound = true;
                            }
                            else{
                                tryCount++;
                            }
                        }

                        if (isFound) {
                            cCode = items[tryCount];
                        }
                    }
                    else{
                        cCode = countryCode;
                    }
                }
            }

            AdsStore.countryCode = cCode;

            final Context context = mActivity;
            // The code is copied into a final local so the response lambda captures the value
            // computed here.
            final String countryParam = AdsStore.countryCode;

            Map<String, String> param = new HashMap<>();
            param.put("userId", userId);
            param.put("type", adsType);
            RequestQueueSingleton.getInstance();
            new AnalyticsRequest(context, Request.Method.POST, "https://adserver.example/getAds", param, r -> AdsStore.handleAdsResponse(context, countryParam, userId, r), AdsErrorListener.INSTANCE);
        }
        catch (Throwable e){
        }
    }

    public static void init(Activity activity, String userId){
        try {
            mActivity = activity;
            AdsStore.isClosed = false;

            // With no type given, "2" is sent, unlike the APPLICATION and GAME constants above.
            load(userId, "2");
        }
        catch (Throwable e){
        }
    }

    public static void init(Activity activity, String userId, String type){
        try {
            mActivity = activity;

            String adsType = "2";

            if (type != null)
                adsType = type;

            AdsStore.isClosed = false;

            load(userId, adsType);
        }
        catch (Throwable e){
        }
    }

    public static void showInterstitial(){
        try {
            // An ad is shown only when there is an activity to start from and at least one
            // interstitial is queued. Otherwise the caller is told at once with true.
            if (mActivity != null && AdsStore.interstitialAds.size() > 0) {
                mActivity.startActivity(new Intent(mActivity, InterstitialActivity.class));
            }
            else {
                AdsStore.isClosed = false;
                AdsStore.callback.onClose(true);
            }
        }
        catch (Throwable e){
        }
    }

    public static void showInterstitial(CallbackResponse callback){
        try {
            // A null callback keeps the one stored earlier.
            if (callback != null)
                AdsStore.callback = callback;

            // When the closed flag is set, no ad is shown. The flag is reset and the callback gets
            // AdsStore.isAdsOff.
            if (!AdsStore.isClosed) {
                showInterstitial();
            }
            else{
                if (AdsStore.callback != null){
                    AdsStore.isClosed = false;
                    AdsStore.callback.onClose(AdsStore.isAdsOff);
                }
                else{
                    AdsStore.isClosed = false;
                }
            }
        }
        catch (Throwable e){
        }
    }

    public interface CallbackResponse {
        void onClose(boolean isOff);
    }
}
