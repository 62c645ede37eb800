/*
 * Hosts the preference screen loaded from XML, keeps the summaries of two preferences showing
 * their current values, and forwards preference changes to a NotificationPrefListener while the
 * screen is in the foreground. updateSummaries runs once from onCreate for all entries and is then
 * called by the listener with each changed key.
 */
package app.phrase

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.PreferenceFragment
import com.lorrevo.apps.phraselist.R

@Suppress("DEPRECATION")
@SuppressWarnings("deprecation")
class SettingsFragment : PreferenceFragment() {

    /**
     * The fragment passes itself to the listener, which calls back into updateSummaries and
     * findPreference.
     */
    val prefChangeListener = NotificationPrefListener(this)
    val cursorListener = CursorAtEndListener()

    // an empty key refreshes every summary
    fun updateSummaries(listenKey: String) {
        // Each row pairs a preference key with a suffix appended to its summary; both suffixes are
        // empty, so a summary equals the value itself.
        val updateListEditEntries = arrayOf(
            arrayOf(
                getString(R.string.notification_prefs_title),
                ""
            )
        )
        val updateListItemEntries = arrayOf(
            arrayOf(
                getString(R.string.notification_prefs_text_all_show),
                ""
            )
        )
        when {
            // Only this full refresh attaches the cursor listener, so onCreate must run it once
            // before the edit preference behaves as intended.
            listenKey.isEmpty() -> {
                for (target in updateListEditEntries) {
                    findPreference(target[0]).run {
                        (this as EditTextPreference).also {
                            it.summary = it.text + (target[1])
                            it.setOnPreferenceClickListener(cursorListener)
                        }
                    }
                }
                for (target in updateListItemEntries) {
                    findPreference(target[0]).run {
                        (this as ListPreference).also {
                            // A list preference shows its displayed entry, not the stored value:
                            // with entries A/B, values a/b and value b, the summary is B.
                            it.summary = "${it.entry}${target[1]}"
                        }
                    }
                }
            }
            else -> {
                // A specific key is matched only against the first row of each table; any other
                // key changes no summary.
                if (updateListEditEntries[0][0] == listenKey) {
                    findPreference(listenKey).run {
                        (this as EditTextPreference).also {
                            it.summary = it.text + (updateListEditEntries[0][1])
                        }
                    }
                }
                if (updateListItemEntries[0][0] == listenKey) {
                    findPreference(listenKey).run {
                        (this as ListPreference).also {
                            it.summary = "${it.entry}${updateListItemEntries[0][1]}"
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.preferences)
        updateSummaries("")
    }

    /**
     * The listener is registered in onResume and unregistered here, so changes made while the
     * screen is paused get no summary update or notification handling.
     */
    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefChangeListener)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(prefChangeListener)
    }
}
