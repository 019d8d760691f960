/*
 * Shows a scan of devices on the current network. onCreate builds the toolbar and a vertical list,
 * then creates a DeviceListAdapter from this activity, the loading panel and two text views, and
 * keeps it in a public static field. The refresh icon warns when Wi-Fi is not connected, then
 * reloads the adapter's data unless a scan is already under way. A public static flag records
 * whether the screen was left with the back key, and onDestroy drops the static adapter only if it
 * belongs to this instance.
 */
package wifipassword.manager.app;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceInfo;
import app.device.StatusBarHelper;
import app.prefs.SettingsStore;
import app.util.AppUtils;
import devices.DeviceListAdapter;

import dialog.WifiWarningDialog;

public class WifiScannerActivity extends AppCompatActivity {
    /**
     * Reset to false on each onCreate and set to true only in onBackPressed; leaving through the
     * toolbar arrow in onOptionsItemSelected finishes without touching it, so the flag stays false
     * in that case.
     */
    public static boolean backPressed = false;
    /**
     * The lint warning is suppressed because the static adapter is built from this activity and
     * its views.
     */
    @SuppressLint("StaticFieldLeak")
    public static DeviceListAdapter deviceAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable during setup is caught and dropped, so the screen stays open with only the
        // views that were set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_scanner);
            final DeviceInfo deviceInfo = new DeviceInfo(this);
            SettingsStore settingsStore = new SettingsStore(this);
            StatusBarHelper.load(this);

            // Change Title Action Bar
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.network_scan_title));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            backPressed = false;
            LinearLayout llLoading = findViewById(R.id.llLoading);
            TextView tvDevices = findViewById(R.id.tvDevices);
            TextView tvScanCounter = findViewById(R.id.tvScanCounter);
            ProgressBar pbCircle = findViewById(R.id.pbCircle);
            // Multiplies the spinner's indeterminate drawable by blue, tinting it to match the
            // toolbar.
            pbCircle.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY);
            RecyclerView rvListDevices = findViewById(R.id.rvListDevices);
            RecyclerView.LayoutManager layoutManager =
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rvListDevices.setLayoutManager(layoutManager);
            rvListDevices.setItemAnimator(new DefaultItemAnimator());
            // Declares that the list's own size does not depend on its contents, so item changes
            // do not force a relayout of the RecyclerView itself.
            rvListDevices.setHasFixedSize(true);
            deviceAdapter = new DeviceListAdapter(this, llLoading, tvDevices, tvScanCounter);
            rvListDevices.setAdapter(deviceAdapter);

            ImageView ivRefresh = findViewById(R.id.ivRefresh);
            ivRefresh.setOnClickListener(v -> {
                // The warning shows when Wi-Fi is not connected and the "wifi_message" preference
                // is true, which it is by default when never stored; the refresh below runs either
                // way.
                if (!deviceInfo.isWifiConnected() && settingsStore.prefs.getBoolean("wifi_message", true)) {
                    WifiWarningDialog wifiWarningDialog = new WifiWarningDialog();
                    wifiWarningDialog.show(getSupportFragmentManager(), "");
                }
                // Taps made while a scan is running are ignored, so this button never starts a
                // second scan on top of one in progress; the null check covers the static field
                // being empty.
                if (deviceAdapter != null && !deviceAdapter.scanning) {
                    deviceAdapter.refreshData();
                }
            });

            AppUtils.checkWifiEnabled(this);
        } catch (Throwable ignored) {
        }

    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The instance check means that if an older screen is destroyed after a newer one has stored
     * its own adapter, the newer adapter stays in place.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static adapter no longer holds this closed screen and its views.
        if (deviceAdapter != null && deviceAdapter.activity == this)
            deviceAdapter = null;
    }
}
