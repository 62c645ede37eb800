/*
 * Keeps the positive button of the preference's dialog enabled only while the typed text has at
 * least minLength characters, checking again on every text change.
 */
package app.phrase;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.lorrevo.apps.phraselist.CustomEditTextPreference;

public final class ButtonEnableWatcher implements TextWatcher {

    public final CustomEditTextPreference preference;

    public ButtonEnableWatcher(CustomEditTextPreference preference) {
        this.preference = preference;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // With minLength 3, "ab" disables the button and "abc" enables it.
        boolean enable = charSequence.length() >= preference.minLength;
        Dialog dialog = preference.getDialog();
        // If no dialog is showing, the change is ignored.
        if (dialog != null) {
            ((Button) dialog.findViewById(android.R.id.button1)).setEnabled(enable);
        }
    }
}
