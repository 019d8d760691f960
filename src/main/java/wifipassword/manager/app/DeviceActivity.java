/*
 * Fills a details screen for one network device. After the toolbar setup it reads a DeviceObject
 * from the intent. It looks up a name saved in the package-named preferences, picks a type label
 * and writes each field into its TextView. The toolbar's up arrow finishes the screen.
 */
package wifipassword.manager.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.device.StatusBarHelper;

import object.DeviceObject;

/**
 * One device's details, from the "device_object" extra.
 */
public class DeviceActivity extends AppCompatActivity {
    // Type texts by deviceType 0 to 3; any other type is a generic device.
    public static final int[] TYPES = {R.string.mobile, R.string.tablet, R.string.laptop, R.string.access_point};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        StatusBarHelper.load(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        DeviceObject dev = (DeviceObject) getIntent().getSerializableExtra("device_object");
        // Without the extra, the views keep the layout's default texts.
        if (dev == null)
            return;
        // The name the list shows: one saved under the MAC (as given, lower or upper case), else the IP.
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Each lookup's default is the next lookup, so the MAC exactly as given wins over its
        // lower-case form, then its upper-case form. For example, a name saved under "aa:bb" is
        // found for a device with MAC "AA:BB". If no key matches, the name is empty.
        String name = sp.getString(dev.mac, sp.getString(dev.mac.toLowerCase(), sp.getString(dev.mac.toUpperCase(), "")));
        // The bounds check sends -1, or any value above 3, to the generic label. For example,
        // deviceType 3 gives access_point and 5 gives device.
        String type = getString(dev.deviceType >= 0 && dev.deviceType < TYPES.length ? TYPES[dev.deviceType] : R.string.device);
        if (dev.myDevice)
            type = getString(R.string.my) + " " + type;

        ((TextView) findViewById(R.id.tvName)).setText(name.isEmpty() ? dev.ip : name);
        ((TextView) findViewById(R.id.tvIp)).setText(dev.ip);
        ((TextView) findViewById(R.id.tvMac)).setText(dev.mac);
        ((TextView) findViewById(R.id.tvNetmask)).setText(dev.netmask);
        ((TextView) findViewById(R.id.tvGateway)).setText(dev.gateway);
        ((TextView) findViewById(R.id.tvDns1)).setText(dev.dns1);
        ((TextView) findViewById(R.id.tvDns2)).setText(dev.dns2);
        ((TextView) findViewById(R.id.tvSsid)).setText(dev.ssid);
        ((TextView) findViewById(R.id.tvType)).setText(type);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar's up arrow; finishing returns to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
