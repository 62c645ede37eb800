/*
 * Reacts to every shared preference change on the settings screen: it refreshes the matching
 * summary, shows a toast for one key, and then brings notifications in line with the notification
 * checkbox. Because the checkbox is read on every change, editing any preference while it is
 * checked shows the phrase notification again or asks for permission.
 */
package app.phrase

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.preference.CheckBoxPreference
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.SettingsActivity
import com.lorrevo.apps.phraselist.MyApplication.Companion.applicationContext as appContext

class NotificationPrefListener(val settingsFragment: SettingsFragment): SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(sharedPref: SharedPreferences, key: String?) {
        settingsFragment.updateSummaries(key!!)
        if (key == "text_all_show") {
            Toast.makeText(settingsFragment.activity, R.string.notification_prefs_, Toast.LENGTH_LONG).show()
        }
        val ckBox = settingsFragment.findPreference(settingsFragment.getString(R.string.notification_prefs_before_mform)) as CheckBoxPreference
        if (ckBox.isChecked) {
            // Below API 33 no runtime permission is needed; from 33 on, the phrase notification is
            // shown only once POST_NOTIFICATIONS is granted, and otherwise the settings activity's
            // launcher requests it.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) || (ContextCompat.checkSelfPermission(settingsFragment.activity, Manifest.permission.POST_NOTIFICATIONS) ==  PackageManager.PERMISSION_GRANTED)) {
                showPhraseNotification()
            } else {
                (settingsFragment.activity as SettingsActivity).permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            // Unchecking clears every notification this app has posted, not only the phrase one.
            val notificationManager = appContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancelAll()
        }
    }
}
