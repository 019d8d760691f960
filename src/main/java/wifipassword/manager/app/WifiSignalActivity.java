/*
 * Shows live details of the phone's own Wi-Fi link: signal percentage, link speed, SSID, device
 * model, IP, gateway, MAC and two DNS servers. onCreate binds the text views, then schedules a
 * Runnable on a Handler. Each pass tries to turn Wi-Fi on if it is off, reads a fresh DeviceObject
 * from DeviceInfo plus RSSI and link speed from WifiManager, fills every non-null view and
 * re-posts itself a second later. The loop is stopped by removing the callback in onBackPressed
 * and in onDestroy; the toolbar arrow only finishes, which leads to onDestroy.
 */
package wifipassword.manager.app;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.device.DeviceInfo;
import app.device.StatusBarHelper;

import object.DeviceObject;

public class WifiSignalActivity extends AppCompatActivity {
    /**
     * Filled on every refresh pass; ssidView is bound to the view with id tvWifiChannel.
     */
    public TextView signalView, deviceNameView, ipView, gatewayView, macView, speedView, dns1View, dns2View, ssidView;
    /**
     * Made with the no-argument constructor inside onCreate, so it posts to the main thread's
     * looper and the task can set view text directly.
     */
    public Handler refreshHandler;
    /**
     * Kept in a field so removeCallbacks can cancel the exact pending instance.
     */
    public Runnable refreshTask;


    @Override
    public void onBackPressed() {
        // Cancels the queued pass before finishing so no update runs against a closing screen.
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Any Throwable during setup is caught and dropped, leaving the screen open with whatever
        // was set up before it.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_signal);

            StatusBarHelper.load(this);

            // Change Title Action Bar
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.wifi_signal));
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue));
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }


            signalView = findViewById(R.id.tvWifiSignal);
            deviceNameView = findViewById(R.id.tvWifiDevice);
            ipView = findViewById(R.id.tvWifiIp);
            gatewayView = findViewById(R.id.tvWifiGateway);
            macView = findViewById(R.id.tvWifiMac);
            speedView = findViewById(R.id.tvWifiSpeed);
            dns1View = findViewById(R.id.tvWifiDns1);
            dns2View = findViewById(R.id.tvWifiDns2);

            ssidView = findViewById(R.id.tvWifiChannel);

            refreshHandler = new Handler();
            refreshTask = () -> {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                if (wifiManager != null) {
                    try {
                        // A failure of the enable call is swallowed so the rest of the pass still
                        // runs.
                        if (!wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(true);
                        }
                    } catch (Throwable ignored) {}
                }
                // A new DeviceInfo and DeviceObject are made on every pass, so the shown fields
                // are read anew each second.
                DeviceInfo deviceInfo = new DeviceInfo(WifiSignalActivity.this);
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                final DeviceObject myDevice = deviceInfo.getMyDevice();


                if (ssidView != null) {
                    // The SSID as DeviceInfo reads it, without the quotes a text name comes in.
                    ssidView.setText(myDevice.ssid);
                }

                if (signalView != null) {
                    // Map the 10-step signal level to a percentage
                    String wifiLevel;
                    try {
                        // calculateSignalLevel sorts the RSSI into levels 0 to 9; for example
                        // level 5 hits case 5 and shows "60 %", level 9 shows "100 %", and level 0
                        // falls to the default and shows "0 %".
                        switch (WifiManager.calculateSignalLevel(manager.getConnectionInfo().getRssi(), 10)) {
                            case 1:
                                wifiLevel = "20";
                                break;
                            case 2:
                                wifiLevel = "30";
                                break;
                            case 3:
                                wifiLevel = "40";
                                break;
                            case 4:
                                wifiLevel = "50";
                                break;
                            case 5:
                                wifiLevel = "60";
                                break;
                            case 6:
                                wifiLevel = "70";
                                break;
                            case 7:
                                wifiLevel = "80";
                                break;
                            case 8:
                                wifiLevel = "90";
                                break;
                            case 9:
                                wifiLevel = "100";
                                break;
                            default:
                                wifiLevel = "0";
                                break;
                        }
                    } catch (Throwable ignored) {
                        // Any failure while reading the connection info, including a null manager,
                        // also shows "0 %".
                        wifiLevel = "0";
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(wifiLevel).append(" %");
                    signalView.setText(sb.toString());
                }

                if (speedView != null) {
                    int speed;
                    // With a manager present the speed comes from the connection info in Mbps; for
                    // example 72 gives the localized label followed by " 72 Mbps".
                    if (manager != null) {
                        speed = manager.getConnectionInfo().getLinkSpeed();
                    } else {
                        speed = 0;
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.link_speed)).append(" ").append(speed).append(" Mbps");
                    speedView.setText(sb.toString());
                }
                if (deviceNameView != null) {
                    deviceNameView.setText(myDevice.model);
                }
                if (ipView != null) {
                    ipView.setText(myDevice.ip);
                }
                if (gatewayView != null) {
                    gatewayView.setText(myDevice.gateway);
                }
                if (macView != null) {
                    macView.setText(myDevice.mac);
                }
                if (dns1View != null) {
                    dns1View.setText(myDevice.dns1);
                }
                if (dns2View != null) {
                    dns2View.setText(myDevice.dns2);
                }
                // Re-posting at the end puts 1000 ms between the end of one pass and the start of
                // the next rather than keeping a fixed rate; rescheduling is skipped when either
                // field is null.
                if (refreshHandler != null && refreshTask != null) {
                    refreshHandler.postDelayed(refreshTask, 1000);
                }

            };
            // A zero delay runs the first pass on a later turn of the main looper, after onCreate
            // returns, instead of inline.
            refreshHandler.postDelayed(refreshTask, 0);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The callback is removed before super.onDestroy so no pass stays queued to update a destroyed
     * screen's views; the try also swallows any failure from super.
     */
    @Override
    public void onDestroy() {
        try {
            if (refreshHandler != null && refreshTask != null) {
                refreshHandler.removeCallbacks(refreshTask);
            }
            super.onDestroy();
        } catch (Throwable ignored) {
        }
    }

}
