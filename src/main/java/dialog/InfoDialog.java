/*
 * Builds a plain alert dialog from string resources: a title, a message and a single OK button.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lorvera.R;

/**
 * Says what the interstitial is: an ad for another app.
 */
public class InfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on OK leaves the button to dismiss the dialog and do nothing else.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.gap_info_title)
                .setMessage(R.string.gap_info_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
