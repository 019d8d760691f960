package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.prefs.SettingsStore;

import wifipassword.manager.app.R;

/**
 * Says the phone is not on Wi-Fi. "Don't show again" stores wifi_message = false, which
 * WifiScannerActivity reads before showing it.
 */
public class WifiWarningDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.wifi_warning_title)
                .setMessage(R.string.wifi_warning_message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.dont_show_again, (dialog, which) ->
                        new SettingsStore(requireContext()).prefs.edit().putBoolean("wifi_message", false).apply())
                .create();
    }
}
