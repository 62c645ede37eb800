/*
 * Moves an EditTextPreference's cursor to the end of its text on click and reports the click
 * handled.
 */
package app.phrase

import android.preference.EditTextPreference
import android.preference.Preference

class CursorAtEndListener: Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        return (
        (preference as EditTextPreference)
            .run {
                editText.setSelection(text.length)
                true
            })
    }
}
