/*
 * Copies the current clipboard text into the clipboard history table. It also posts a persistent
 * notification whose buttons open the add-to-list screen and the main screen, and offers small
 * getters for three SharedPreferences files. saveClipboardToList opens the history database and
 * compares the clipboard text with the newest stored row. It inserts only text that is new and
 * non-empty, then closes the cursor and the database in that order. showPhraseNotification creates
 * the notification channel first on Android 8.0 and later, then builds the notification, whose
 * dismissal is broadcast to NotificationReceiver.
 */
package app.phrase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.lorrevo.apps.phraselist.AddToListActivity
import com.lorrevo.apps.phraselist.MainActivity
import com.lorrevo.apps.phraselist.NotificationReceiver
import com.lorrevo.apps.phraselist.R
import com.lorrevo.apps.phraselist.MyApplication as AppContext

// クリップボードのデータをリストに登録
fun saveClipboardToList(noticeAlreadyExists: Boolean) {
    // Each call opens its own handle and closes it at the end; that handle object is also the lock
    // for the query and the insert below.
    val db = ListDatabase.clipboardProvider.openDatabase(AppContext.get())
    db.open()
    // Only the first clip item is read below. A missing clipboard service, an empty clip or an
    // item without text all yield an empty string, which takes the same path as a duplicate.
    val clipboardManager = AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    // クリップボードからテキストデータを取得
    val clipData = clipboardManager?.primaryClip?.getItemAt(0)?.text?.toString() ?: ""

    // テーブルから最新のレコードを取得
    val cursor = synchronized(db) {
        // Only the newest row by created_at is fetched. If the handle has no open database the
        // cursor is null, so the duplicate check below cannot match.
        db.database?.rawQuery("SELECT * FROM clipboard_list ORDER BY created_at DESC LIMIT 1", null)
    }

    // The insert is skipped when the text is empty or equals the eighth column (index 7) of the
    // newest row, so copying the same text twice in a row stores it once. With noticeAlreadyExists
    // false the skip is silent.
    if (clipData.isEmpty() || (cursor != null && cursor.moveToFirst() && clipData == cursor.getString(7))) {
        if (noticeAlreadyExists) {
            Toast.makeText(AppContext.get(), AppContext.get().getString(R.string.copy_error), Toast.LENGTH_SHORT).show()
        }
    } else {
        // クリップボード内のデータを最新の状態にする

        synchronized(db) {
            // The returned row id is ignored, so a failed insert still shows the paste toast below
            // when that preference is on.
            db.insertRow(
                -10, null, 1, null, clipData
            )
        }

        // 設定が有効なら Toast を表示する
        val preferences = getDefaultPreferences(AppContext.get())

        // The preference defaults to true, so the toast shows until the user turns it off.
        if (preferences.getBoolean(AppContext.get().getString(R.string.pref_key_is_notification_for_paste), true)) {
            Toast.makeText(AppContext.get(), AppContext.get().getString(R.string.paste_action), Toast.LENGTH_SHORT).show()
        }
    }

    // The cursor is closed before the database it came from.
    cursor?.close()
    db.close()
}

// 広告の設定ファイルを取得する
fun getAdsPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences("ads_preferences", Context.MODE_PRIVATE)
}

// データの設定ファイルを取得する
fun getDataPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences("data", Context.MODE_PRIVATE)
}

// 設定ファイルを取得する
fun getDefaultPreferences(context: Context): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(context)
}

// フレーズ通知を出す
fun showPhraseNotification() {
    val addToListIntent = Intent(AppContext.get(), AddToListActivity::class.java)
    // Request codes 0 and 1 keep the two activity PendingIntents distinct; the add-to-list one
    // also serves as the tap action of the whole notification.
    val addToListPendingIntent = PendingIntent.getActivity(AppContext.get(), 0, addToListIntent, PendingIntent.FLAG_IMMUTABLE)

    val activityIntent = Intent(AppContext.get(), MainActivity::class.java)
    val activityPendingIntent = PendingIntent.getActivity(AppContext.get(), 1, activityIntent,
        PendingIntent.FLAG_IMMUTABLE)

    val notificationTitle = AppContext.get().getString(R.string.notification_text)

    // This is the channel actually used: setChannelId further down replaces the builderChannelId
    // passed to the builder.
    val channelId = "3"
    // The id is fixed, so each call replaces the notification already shown under id 7 instead of
    // adding another.
    val notificationId = 7
    val packageName = AppContext.get().packageName
    // The same RemoteViews is used as both the normal and the expanded view, so both buttons work
    // in either state.
    val notificationLayout = RemoteViews(packageName, R.layout.notification_phrase_contents).apply {
        setOnClickPendingIntent(R.id.button_add_to_list, addToListPendingIntent)
        setOnClickPendingIntent(R.id.button_open_app, activityPendingIntent)
    }

    val builderChannelId = "2"
    val notificationManager = AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from Android 8.0. Below it, the builder's priority, sound and vibration
    // settings apply instead, and creating an existing channel again does not reset settings the
    // user changed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(channelId, notificationTitle,
            NotificationManager.IMPORTANCE_LOW).apply {
            enableLights(false)
            enableVibration(false)
            importance = NotificationManager.IMPORTANCE_LOW
            setSound(null, null)
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }
        notificationManager.createNotificationChannel(channel)
    }
    val builder = NotificationCompat.Builder(AppContext.get(), builderChannelId)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(notificationTitle)
        .setContentIntent(addToListPendingIntent)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setVisibility(NotificationCompat.VISIBILITY_SECRET)
        .setVibrate(null)
        .setSound(null)
        .setContent(notificationLayout).apply {
            val deleteIntent = Intent(AppContext.get(), NotificationReceiver::class.java).apply {
                action = "delete_notification"
            }
            // The broadcast PendingIntent can reuse request code 0 without clashing with the
            // activity one, because the two are of different kinds.
            val deletePendingIntent = PendingIntent.getBroadcast(AppContext.get(), 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE)

            setDeleteIntent(deletePendingIntent)
                .setCustomBigContentView(notificationLayout)
                .setChannelId(channelId)
        }
    // Assigning flags replaces whatever flags build() set rather than adding to them; the result
    // is ongoing and survives clear-all.
    val notification = builder.build().apply {
        // 通知を常駐させ、ユーザーが消去できないようにする
        flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR
    }
    notificationManager.notify(notificationId, notification)
}
