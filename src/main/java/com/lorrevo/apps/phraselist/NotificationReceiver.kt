package com.lorrevo.apps.phraselist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.phrase.getDefaultPreferences
import app.phrase.showPhraseNotification

/**
 * Gets "delete_notification" when the phrase notification is removed; while the setting is on,
 * the notification is put back.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The action check keeps other broadcasts out. The default comes from a string resource,
        // and anything other than "true" (ignoring case) reads as false.
        if (intent.action == "delete_notification" && getDefaultPreferences(context).getBoolean(
                context.getString(R.string.setting_pref_key_show_notification),
                context.getString(R.string.default_pref_show_notification).toBoolean()
            )
        ) {
            showPhraseNotification()
        }
    }
}
