/*
 * Shows one scanned network's details from the intent, plus a password from RandomStrings.generate
 * of size PASSWORD_SIZE. generate rebuilds the password at start, on each Generate click and on
 * each switch toggle, each time reading the switch's current state.
 */
package wifipassword.manager.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.device.StatusBarHelper;
import app.wifi.RandomStrings;

import object.WifiObject;

/**
 * One network's details and a password made for it. The switch picks the pass type: off gives
 * upper-case letters and digits, on gives mixed case with - and _ runs.
 */
public class WifiPasswordActivity extends AppCompatActivity {
    public static final int PASSWORD_SIZE = 16;
    public TextView tvPassword;
    public CompoundButton swPassType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_password);
        StatusBarHelper.load(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        WifiObject wifi = (WifiObject) getIntent().getSerializableExtra("wifi_object");
        if (wifi != null) {
            ((TextView) findViewById(R.id.tvSsid)).setText(wifi.ssid);
            ((TextView) findViewById(R.id.tvMac)).setText(wifi.mac.toUpperCase());
            ((TextView) findViewById(R.id.tvSecurity)).setText(wifi.security);
            ((TextView) findViewById(R.id.tvChannel)).setText(String.valueOf(wifi.channel));
            ((TextView) findViewById(R.id.tvLevel)).setText(wifi.level + " dBm");
        }

        tvPassword = findViewById(R.id.tvPassword);
        swPassType = findViewById(R.id.swPassType);
        swPassType.setOnCheckedChangeListener((button, checked) -> generate());
        findViewById(R.id.btnGenerate).setOnClickListener(v -> generate());
        // This first call needs tvPassword and swPassType already assigned above, or generate
        // would fail on null.
        generate();
    }

    public void generate() {
        // A checked switch gives mode 1 and an unchecked one gives mode 0, passed as
        // RandomStrings.generate's second argument.
        tvPassword.setText(RandomStrings.generate(PASSWORD_SIZE, swPassType.isChecked() ? 1 : 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
