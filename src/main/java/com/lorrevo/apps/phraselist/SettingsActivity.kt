/*
 * Puts SettingsFragment into the content area on first creation. It also holds the
 * POST_NOTIFICATIONS launcher, which shows the phrase notification once the permission is granted.
 */
package com.lorrevo.apps.phraselist

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.phrase.SettingsFragment
import app.phrase.showPhraseNotification

/**
 * Hosts the settings (SettingsFragment, a framework PreferenceFragment).
 */
class SettingsActivity : AppCompatActivity() {

    // Asked by NotificationPrefListener where showing the notification needs POST_NOTIFICATIONS.
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showPhraseNotification()
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the framework restores the fragment from saved state, so the fragment
        // is only added when there is no saved state.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }
}
