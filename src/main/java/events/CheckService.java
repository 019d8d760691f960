/*
 * Waits for a given package to appear on the device and reports it once. Every five seconds
 * checkRunnable asks AdsStore whether the package is installed. When it is, it builds an "install"
 * analytics POST with the user, package, country and ad type, then stops the service. A separate
 * handler stops the service after five minutes in any case. The values arrive as intent extras and
 * are also written to SharedPreferences by SavePrefsTask. checkRunnable reloads them from there
 * when the static fields are empty.
 */
package events;

import ads.core.AdsStore;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import listeners.AnalyticsErrorListener;
import listeners.AnalyticsResponseListener;

import network.AnalyticsRequest;
import network.RequestQueueSingleton;

public class CheckService extends Service {
    /**
     * Set once the install is reported or the time limit passes. checkRunnable stops rescheduling
     * itself when it is set.
     */
    public boolean finished;

    public Handler mainHandler;
    public Handler timeoutHandler;
    /**
     * Time-limit path. The pending check is removed before stopSelf so no further check runs.
     */
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                finished = true;

                if (mainHandler != null && checkRunnable != null)
                    mainHandler.removeCallbacks(checkRunnable);

                stopSelf();
            }
            catch (Throwable e){
            }
        }
    };
    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Fields empty or null, as after a process restart or an extra that was absent,
                // are filled from the saved preferences.
                if (userId == null || userId.isEmpty()) {
                    userId = CheckService.this.getSharedPreferences(CheckService.this.getPackageName(), Context.MODE_PRIVATE).getString("gap_user_id_service", "");
                }

                if (packageName == null || packageName.isEmpty()) {
                    packageName = CheckService.this.getSharedPreferences(CheckService.this.getPackageName(), Context.MODE_PRIVATE).getString("gap_package_name_service", "");
                }

                if (countryCode == null || countryCode.isEmpty()) {
                    countryCode = CheckService.this.getSharedPreferences(CheckService.this.getPackageName(), Context.MODE_PRIVATE).getString("gap_country_code_service", "");
                }

                if (adType == null || adType.isEmpty()) {
                    adType = CheckService.this.getSharedPreferences(CheckService.this.getPackageName(), Context.MODE_PRIVATE).getString("gap_ad_type_service", "");
                }

                // The report is built only once the package is found. Otherwise the check repeats.
                if (AdsStore.isPackageInstalled(CheckService.this.getApplicationContext(), packageName)) {
                    RequestQueueSingleton.getInstance();
                    Map<String, String> param = new HashMap<>();
                    param.put("event", "install");
                    param.put("userId", userId);
                    param.put("packageName", packageName);
                    param.put("countryCode", countryCode);
                    param.put("type", adType);
                    new AnalyticsRequest(CheckService.this, Request.Method.POST, "https://adserver.example/putAnalytics", param, AnalyticsResponseListener.INSTANCE, AnalyticsErrorListener.INSTANCE);

                    finished = true;
                }

                // A recheck every 5000 ms gives about 60 checks before the five-minute limit stops
                // the service.
                if (!finished) {
                    if (mainHandler != null)
                        mainHandler.postDelayed(checkRunnable, 5 * 1000);
                }
                else {
                    if (mainHandler != null)
                        mainHandler.removeCallbacks(checkRunnable);

                    stopSelf();
                }
            }
            catch (Throwable e){
            }
        }
    };

    /**
     * Static, so values set through onBind or onStartCommand reach checkRunnable in the same
     * process.
     */
    public static String userId = "", packageName = "", countryCode = "", adType = "";

    @Override
    public void onCreate() {
        try {
            finished = false;

            // Handlers made here use the looper of the thread calling onCreate, which for a
            // service is the main thread.
            mainHandler = new Handler();
            timeoutHandler = new Handler();
            // 300000 ms is five minutes for the limit, and the first check runs after 5000 ms.
            timeoutHandler.postDelayed(stopRunnable, 5 * 60 * 1000);
            mainHandler.postDelayed(checkRunnable, 5 * 1000);
        }
        catch (Throwable e){
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.getExtras() != null){
            Bundle extras = intent.getExtras();
            // getString returns null for a missing key. checkRunnable treats null as empty and
            // reloads that value from preferences.
            userId = extras.getString("user_id");
            packageName = extras.getString("package_name");
            countryCode = extras.getString("country_code");
            adType = extras.getString("ad_type");

            // Saved off the main thread so the values outlive a restart of the process.
            new SavePrefsTask(getApplicationContext(), userId, packageName, countryCode, adType).execute();

            // A bind with extras restarts the five-minute window from now.
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacks(stopRunnable);

            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(stopRunnable, 5 * 60 * 1000);
        }
        // Binding clients get no interface. Binding only delivers the extras.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getExtras() != null){
                Bundle extras = intent.getExtras();
                userId = extras.getString("user_id");
                packageName = extras.getString("package_name");
                countryCode = extras.getString("country_code");
                adType = extras.getString("ad_type");

                new SavePrefsTask(getApplicationContext(), userId, packageName, countryCode, adType).execute();
            }
        }
        catch (Throwable e){
        }
        // The system may recreate the service with a null intent, which is why checkRunnable can
        // fall back to preferences.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A stop from outside ends the checks and the time limit as stopSelf would.
        finished = true;
        if (mainHandler != null)
            mainHandler.removeCallbacks(checkRunnable);
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacks(stopRunnable);
        super.onDestroy();
    }

    /**
     * Writes the four values to the preference file that checkRunnable reads from.
     */
    public static class SavePrefsTask extends AsyncTask {
        @SuppressLint("StaticFieldLeak")
        public Context context;
        public String userId, packageName, countryCode, adType;

        public SavePrefsTask(Context context, String userId, String packageName, String countryCode, String adType) {
            this.context = context;
            this.packageName = packageName;
            this.countryCode = countryCode;
            this.adType = adType;
            this.userId = userId;
        }

        @Override
        public Object doInBackground(Object... params) {
            // The key names must match those read in checkRunnable. Each value is written with its
            // own apply.
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("gap_user_id_service", userId);
            edit.apply();

            edit = pref.edit();
            edit.putString("gap_package_name_service", packageName);
            edit.apply();

            edit = pref.edit();
            edit.putString("gap_country_code_service", countryCode);
            edit.apply();

            edit = pref.edit();
            edit.putString("gap_ad_type_service", adType);
            edit.apply();
            return null;
        }
    }
}
