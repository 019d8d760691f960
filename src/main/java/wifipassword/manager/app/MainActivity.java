/*
 * Sets up the launcher screen. A WifiListAdapter fills the RecyclerView; every change to the
 * search text re-runs its filter, and the sort choice is saved in SettingsStore's prefs. Unless
 * the product is purchased, it starts LorveRa and loads the AdMob interstitial, and open sends
 * each screen start through LorveRa's interstitial first. Fine location is asked for at start, and
 * a grant refreshes the list.
 */
package wifipassword.manager.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.reload.AdManager;

import app.device.StatusBarHelper;
import app.prefs.SettingsStore;

import com.lorvera.LorveRa;

import devices.WifiListAdapter;

/**
 * Launcher: the Wi-Fi list with its search field and sort choice, and the ways to the device
 * scanner and the signal screen. Ads run only while the product is not purchased.
 */
public class MainActivity extends AppCompatActivity implements AdManager.Listener {
    public WifiListAdapter wifiAdapter;
    public EditText etSearch;
    public SettingsStore settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarHelper.load(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        settingsStore = new SettingsStore(this);

        RecyclerView rvWifi = findViewById(R.id.rvWifi);
        rvWifi.setLayoutManager(new LinearLayoutManager(this));
        wifiAdapter = new WifiListAdapter(this, findViewById(R.id.tvSsid), findViewById(R.id.tvCount));
        rvWifi.setAdapter(wifiAdapter);

        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter.filter works asynchronously and publishes its results on the main thread,
                // so fast typing can queue several passes.
                wifiAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Filtering again re-sorts the list with the stored choice.
        RadioGroup rgSort = findViewById(R.id.rgSort);
        // The stored sort is a RadioButton view id, the same checkedId saved below.
        rgSort.check(settingsStore.getWifiSort());
        rgSort.setOnCheckedChangeListener((group, checkedId) -> {
            // It is saved before the filter call so the re-sort sees the new choice; apply writes
            // to disk later but updates the in-memory prefs at once.
            settingsStore.prefs.edit().putInt("get_wifi_sort", checkedId).apply();
            wifiAdapter.getFilter().filter(etSearch.getText());
        });

        findViewById(R.id.btnScanner).setOnClickListener(v -> open(WifiScannerActivity.class));
        findViewById(R.id.btnSignal).setOnClickListener(v -> open(WifiSignalActivity.class));

        // This activity is passed as the AdManager.Listener.
        if (!settingsStore.isProductPurchase()) {
            LorveRa.init(this, getPackageName(), LorveRa.APPLICATION);
            AdManager.load(this, this);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so the list is not refreshed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            wifiAdapter.refreshData();
        }
    }

    /**
     * Opens a screen after the house interstitial, and shows AdMob's when house ads are off.
     */
    public void open(Class<?> screen) {
        if (settingsStore.isProductPurchase()) {
            startActivity(new Intent(this, screen));
            return;
        }
        // The screen starts only when LorveRa reports back. When isOff is true, as AdsTest shows
        // when the server returns no ads, AdMob's ad is shown over the newly started screen.
        LorveRa.showInterstitial(isOff -> {
            startActivity(new Intent(this, screen));
            if (isOff)
                AdManager.show();
        });
    }
}
