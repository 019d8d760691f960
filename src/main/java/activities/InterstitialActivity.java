/*
 * Shows a single ad full screen by filling the layout's views from an AdObject, which comes from
 * AdsStore on first creation or from the saved bundle on recreation. The icon comes from
 * AdsStore's in-memory cache, or BitmapLoader downloads it and hands it to showIcon, which stores
 * it in memory and in shared preferences. An impression event is posted on first creation only.
 * Tapping install opens the store page and runs ClickTask, which starts or binds CheckService,
 * posts a click event and finishes the activity. The ad's theme field picks the light or dark
 * styling; theme "0" chooses from AdsStore.lastTheme and records its choice in AdsStore.themes.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import ads.core.AdsStore;

import com.android.volley.Request;
import com.lorvera.LorveRa;
import com.lorvera.R;

import connection.CheckServiceConnection;

import dialog.InfoDialog;

import events.CheckService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import model.AdObject;

import network.AnalyticsRequest;
import network.RequestQueueSingleton;

import requests.BitmapLoader;

/**
 * Full-screen interstitial that shows one AdObject. Every way out (close button, back, missing ad,
 * store click) calls LorveRa.showInterstitial(AdsStore.callback) before the activity finishes.
 */
public class InterstitialActivity extends AppCompatActivity {
    /**
     * The ad on screen, set in onCreate and saved in onSaveInstanceState so a recreated activity
     * shows the same ad; the click listeners and showIcon dereference it without a null check, and
     * they are only registered when it is non-null.
     */
    public AdObject ad;

    /**
     * The whole body sits in a catch of Throwable, so an exception from a null field or view ends
     * the setup at that step without closing the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            AdsStore.isClosed = true;
            // On recreation the ad is read back from the bundle written in onSaveInstanceState
            // under "ad_object", so AdsStore.nextInterstitial(this) is only consulted on first
            // creation.
            if (savedInstanceState != null) {
                // activity is recreated restoring view state
                ad = savedInstanceState.getParcelable("ad_object");
            } else {
                // activity is created for first time
                ad = AdsStore.nextInterstitial(this);
            }
            // With no ad, the else branch sets AdsStore.isAdsOff to true and the activity finishes
            // at once. With an ad, AdsStore.isAdsOff is cleared to false below.
            if (ad != null) {

                // Window flags and the content view are only set when there is an ad; the
                // missing-ad path finishes without ever inflating the layout.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.gap_ai);

                // The support action bar and the platform action bar are each checked and hidden,
                // since the activity's theme decides which of them, if either, exists.
                if (getSupportActionBar() != null)
                    getSupportActionBar().hide();
                if (getActionBar() != null)
                    getActionBar().hide();

                /* Get screen elements */
                ImageView ivClose = findViewById(R.id.ivClose);
                ImageView ivInfo = findViewById(R.id.ivInfo);
                TextView tvAppTitle = findViewById(R.id.tvAppTitle);
                TextView tvAppCompany = findViewById(R.id.tvAppCompany);
                TextView tvDescription = findViewById(R.id.tvDescription);
                TextView tvRate = findViewById(R.id.tvRate);
                TextView tvDownloads = findViewById(R.id.tvDownloads);
                TextView tvInstall = findViewById(R.id.tvInstall);
                LinearLayout llStars = findViewById(R.id.llStars);
                LinearLayout llMidBar = findViewById(R.id.llMidBar);
                LinearLayout llDownloads = findViewById(R.id.llDownloads);
                CardView cvIcon = findViewById(R.id.cvIcon);

                // Called only for its side effect; the returned instance is discarded.
                RequestQueueSingleton.getInstance();
                AdsStore.isAdsOff = false;

                /* Show icon. Get the decoded icon from previous caching process */
                ImageView ivIconHd = findViewById(R.id.ivIconHd);
                // The cache is keyed by ad.icon, the same key showIcon uses when it stores a
                // downloaded bitmap, so an icon fetched earlier is shown at once without a network
                // request.
                final Bitmap icon_hd = AdsStore.iconCache().get(ad.icon);
                if (ivIconHd != null) {
                    if (icon_hd == null) {
                        // The icon card stays invisible until showIcon gets the bitmap; the
                        // loader's error callback does nothing, so a failed download leaves the
                        // card hidden.
                        if (cvIcon != null)
                            cvIcon.setVisibility(View.INVISIBLE);
                        // ad.icon is appended to the base returned by AdsStore.iconBaseUrl(this)
                        // to form the download address.
                        String icon_url = AdsStore.iconBaseUrl(this) + ad.icon;
                        new BitmapLoader(
                                this,
                                icon_url,
                                icon -> showIcon(ivIconHd, cvIcon, icon),
                                0,
                                0,
                                ImageView.ScaleType.CENTER_INSIDE,
                                Bitmap.Config.RGB_565,
                                error -> {
                                }
                        );
                    } else
                        ivIconHd.setImageBitmap(icon_hd);
                }

                if (ivClose != null)
                    ivClose.setOnClickListener(view -> showAdAndFinish());
                if (tvAppTitle != null)
                    tvAppTitle.setText(ad.title);
                // Company, rating and downloads are checked with isEmpty directly, so each must be
                // non-null; a null would throw into the outer catch and stop the remaining setup.
                if (tvAppCompany != null)
                    if (!ad.company.isEmpty())
                        tvAppCompany.setText(ad.company);
                    else
                        tvAppCompany.setVisibility(View.GONE);
                if (tvDescription != null)
                    tvDescription.setText(ad.description);
                // Either an empty rating or empty downloads hides the whole middle bar, and
                // neither branch makes it visible again, so the bar shows only when both values
                // are present.
                if (tvRate != null && llMidBar != null)
                    if (!ad.rating.isEmpty())
                        tvRate.setText(ad.rating);
                    else {
                        llStars.setVisibility(View.GONE);
                        llMidBar.setVisibility(View.GONE);
                    }
                if (tvDownloads != null && llMidBar != null)
                    if (!ad.downloads.isEmpty())
                        tvDownloads.setText(ad.downloads);
                    else {
                        llDownloads.setVisibility(View.GONE);
                        llMidBar.setVisibility(View.GONE);
                    }
                // The method references fit the View.OnClickListener signature, which is why both
                // handlers take an unused View parameter.
                if (tvInstall != null)
                    tvInstall.setOnClickListener(this::openStoreAndTrack);

                if (ivInfo != null)
                    ivInfo.setOnClickListener(this::showInfoDialog);

                /* Send impression event */
                if (savedInstanceState == null) {
                    // Guarded by the saved-state check, so recreating the activity, for example on
                    // rotation, does not count a second impression; response and error are both
                    // ignored.
                    Map<String, String> params = new HashMap<>();
                    params.put("event", "impression");
                    params.put("userId", ad.userId);
                    params.put("packageName", ad.packageName);
                    params.put("countryCode", ad.countryCode);
                    params.put("type", ad.type);
                    new AnalyticsRequest(
                            this,
                            Request.Method.POST,
                            "https://stats.example/putAnalytics",
                            params,
                            response -> {
                            },
                            error -> {
                            }
                    );
                }

                /* Style screen elements */
                if(ad.theme.equalsIgnoreCase("0")){
                    // Theme "0" follows AdsStore.lastTheme for the package: "1" gives the light
                    // theme and any other value the dark one. Theme "1" forces light, "2" forces
                    // dark, and any other value keeps the layout's own styling.
                    if(AdsStore.lastTheme(ad.packageName).equalsIgnoreCase("1"))
                        applyLightTheme(this);
                    else
                        applyDarkTheme(this);

                } else if(ad.theme.equalsIgnoreCase("1"))
                    applyLightTheme(this);
                else if(ad.theme.equalsIgnoreCase("2"))
                    applyDarkTheme(this);


                // For theme "0", the value opposite to the one AdsStore.lastTheme returned this
                // time is stored in AdsStore.themes under the package name ("1" stores "2",
                // anything else stores "1"). The map is created lazily.
                if(ad.theme.equalsIgnoreCase("0")) {
                    // lastTheme is read a second time here; for example, a "1" result applied the
                    // light theme above and now stores "2".
                    if (AdsStore.lastTheme(ad.packageName).equalsIgnoreCase("1")) {
                        if (AdsStore.themes == null) AdsStore.themes = new HashMap<>();
                        AdsStore.themes.put(ad.packageName, "2");
                    } else {
                        if (AdsStore.themes == null) AdsStore.themes = new HashMap<>();
                        AdsStore.themes.put(ad.packageName, "1");
                    }
                }



            } else {
                AdsStore.isAdsOff = true;
                showAdAndFinish();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Opens the ad's store details page through an ACTION_VIEW intent pinned to the store app's
     * package, starting it only if an activity resolves it. The two try blocks are separate so
     * ClickTask still runs, and still finishes this activity, even when building or launching the
     * store intent throws.
     */
    private void openStoreAndTrack(View view) {
        String pkg = ad.packageName;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", pkg)));
            i.setPackage("com.android.vending");
            if (i.resolveActivity(getPackageManager()) != null)
                startActivity(i);
        } catch (Throwable ignored) {
        }
        try {
            // The thread pool executor keeps this task from queuing behind other AsyncTasks on the
            // default serial executor.
            new ClickTask(this, ad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable ignored) {
        }
    }

    /**
     * BitmapLoader's success callback: it shows the bitmap and reveals the card, then stores the
     * icon as a Base64 PNG in the preferences file named after the package and in the in-memory
     * cache, both keyed by ad.icon.
     */
    private void showIcon(ImageView ivIconHd, CardView cvIcon, Bitmap icon) {
        ivIconHd.setImageBitmap(icon);
        if (cvIcon != null)
            cvIcon.setVisibility(View.VISIBLE);
        /* Save the image to the Shared Preferences. Base 64 string is
         * needed for this purpose */
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        String key = ad.icon;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; Base64 turns the bytes into a
        // string because SharedPreferences cannot store byte arrays.
        icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageB64 = Base64.encodeToString(b, Base64.DEFAULT);
        ed.putString(key, imageB64);
        ed.apply();
        /* cache current icon image in memory */
        AdsStore.iconCache().put(ad.icon, icon);
    }

    /**
     * Keeps a strong reference to the activity while it works. doInBackground catches every
     * Throwable and returns null, so onPostExecute always runs afterwards, showing the next
     * interstitial and finishing the activity even when the background step failed.
     */
    public static class ClickTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("StaticFieldLeak")
        public AppCompatActivity activity;
        public AdObject ad;

        public ClickTask(AppCompatActivity activity, AdObject ad) {
            this.activity = activity;
            this.ad = ad;
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                if (activity != null && ad != null) {
                    // When AdsStore.isPackageInstalled(activity, packageName) returns true, no
                    // service is bound or started and no click event is sent.
                    boolean installed = AdsStore.isPackageInstalled(activity, ad.packageName);
                    // Each running service's class name is compared with CheckService's, ignoring
                    // case, and the loop stops at the first match; asking for Integer.MAX_VALUE
                    // entries places no practical limit on the list.
                    boolean serviceRunning = false;
                    ActivityManager am = (ActivityManager) activity.getSystemService(
                            ACTIVITY_SERVICE);
                    if (am != null)
                        for (ActivityManager.RunningServiceInfo service :
                                am.getRunningServices(Integer.MAX_VALUE))
                            if (CheckService.class.getName().equalsIgnoreCase(
                                    service.service.getClassName())) {
                                serviceRunning = true;
                                break;
                            }
                    // The extras carry the same four ad fields that the analytics events send,
                    // under snake_case keys.
                    Intent i = new Intent(activity, CheckService.class);
                    i.putExtra("user_id", ad.userId);
                    i.putExtra("package_name", ad.packageName);
                    i.putExtra("country_code", ad.countryCode);
                    i.putExtra("ad_type", ad.type);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // At most one of these runs. A running service is bound with BIND_IMPORTANT,
                    // through the application context, as this screen finishes. Otherwise the
                    // service is started, but only if the package manager resolves it.
                    if (serviceRunning && !installed) {
                        activity.getApplicationContext().bindService(
                                i,
                                new CheckServiceConnection(),
                                Context.BIND_IMPORTANT
                        );
                    }
                    if (!serviceRunning && !installed && activity.getPackageManager().resolveService(i, 0) != null) {
                        activity.startService(i);
                    }
                    // Uses the same keys as the impression event with event set to "click", and is
                    // skipped for packages already installed.
                    if (!installed) {
                        RequestQueueSingleton.getInstance();
                        Map<String, String> params = new HashMap<>();
                        params.put("event", "click");
                        params.put("userId", ad.userId);
                        params.put("packageName", ad.packageName);
                        params.put("countryCode", ad.countryCode);
                        params.put("type", ad.type);
                        new AnalyticsRequest(
                                activity,
                                Request.Method.POST,
                                "https://stats.example/putAnalytics",
                                params,
                                response -> {
                                },
                                error -> {
                                }
                        );
                    }
                }
            } catch (Throwable ignored) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LorveRa.showInterstitial(AdsStore.callback);
            activity.finish();
        }
    }

    /**
     * The View parameter is unused and exists only to match the click listener; the dialog is
     * shown with an empty tag.
     */
    private void showInfoDialog(View view) {
        new InfoDialog().show(getSupportFragmentManager(), "");
    }

    /**
     * Static, and looks views up on the given activity, so it only has an effect after
     * setContentView; the navigation bar colour is set only from Lollipop on, the level that added
     * setNavigationBarColor.
     */
    public static void applyDarkTheme(AppCompatActivity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.getWindow().setNavigationBarColor(
                        ContextCompat.getColor(activity, R.color.gap_black_light_1001));
            ImageView ivClose = activity.findViewById(R.id.ivClose);
            TextView tvAppTitle = activity.findViewById
                    (R.id.tvAppTitle);
            LinearLayout llAd = activity.findViewById(R.id.llAd);
            if (llAd != null)
                llAd.setBackgroundColor(
                        ContextCompat.getColor(activity, R.color.gap_black_light_1001));
            if (tvAppTitle != null)
                tvAppTitle.setTextColor(
                        ContextCompat.getColor(activity, R.color.gap_white_1001));
            if (ivClose != null) {
                ivClose.setBackgroundResource(R.drawable.gap_scb);
                ivClose.setImageResource(R.drawable.gap_ic_close_black);
            }
        }
    }


    public final void showAdAndFinish() {
        LorveRa.showInterstitial(AdsStore.callback);
        finish();
    }

    /**
     * Mirrors applyDarkTheme with the colours swapped. The navigation bar changes only from
     * Android O, the level that added the light navigation bar flag that keeps its icons dark on
     * white. setSystemUiVisibility replaces the whole flag set with this one flag.
     */
    public final void applyLightTheme(AppCompatActivity activity) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.getWindow().setNavigationBarColor(
                        ContextCompat.getColor(activity, R.color.gap_white_1001));
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            ImageView ivClose = activity.findViewById(R.id.ivClose);
            TextView tvAppTitle = activity.findViewById(R.id.tvAppTitle);
            LinearLayout llAd = activity.findViewById(R.id.llAd);
            if (llAd != null)
                llAd.setBackgroundColor(
                        ContextCompat.getColor(activity, R.color.gap_white_1001));
            if (tvAppTitle != null)
                tvAppTitle.setTextColor(
                        ContextCompat.getColor(activity, R.color.gap_black_light_1001));
            if (ivClose != null) {
                ivClose.setBackgroundResource(R.drawable.gap_scw);
                ivClose.setImageResource(R.drawable.gap_ic_close_white);
            }
        }
    }

    @Override
    public void onBackPressed() {
        showAdAndFinish();
    }

    /**
     * Written under the same "ad_object" key onCreate reads; if ad is null, null is saved and the
     * recreated activity takes the missing-ad path and finishes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ad_object", ad);
    }
}
