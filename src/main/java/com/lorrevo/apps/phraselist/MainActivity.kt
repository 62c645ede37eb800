/*
 * Hosts the main tabbed screen: a ViewPager fed by MainPagerAdapter, linked to a TabLayout and
 * opened on a tab chosen from preferences. onCreate also sets up the banner ad manager, in-app
 * billing, the AppRate review prompt, the phrase and clipboard databases, the persistent phrase
 * notification, and a one-time dialog asking whether to show that notification. Dialog answers
 * come back through onDialogResult, keyed by request code. The lifecycle methods pause, resume and
 * destroy the banner along with the activity and reopen the phrase database on each resume. On
 * regaining window focus, the activity can copy the clipboard into the saved list.
 */
package com.lorrevo.apps.phraselist

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import callbacks.ConsentCallback
import com.google.android.material.tabs.TabLayout
import app.phrase.AdManager
import app.phrase.AlertDialogBuilder
import app.phrase.BillingManager
import app.phrase.DialogResultCallback
import app.phrase.ListDatabase
import app.phrase.MainPagerAdapter
import app.phrase.PhraseListFragment
import app.phrase.getAdsPreferences
import app.phrase.getDataPreferences
import app.phrase.getDefaultPreferences
import app.phrase.saveClipboardToList
import app.phrase.showPhraseNotification
import hotchemi.android.rate.AppRate
import review.RatingRequest

class MainActivity : AppCompatActivity(), DialogResultCallback {
    /**
     * Public so other components can reach the phrase database through this activity. It is
     * reassigned in both onCreate and onResume.
     */
    var dbHelper: ListDatabase? = null

    /**
     * Set in onCreate when the launching intent carries the keyboard intercept action.
     */
    var fromKeyboardIntercept = false
    /**
     * Previous focus state, so onWindowFocusChanged reacts only to a change to focused.
     */
    private var lastWindowFocus = false
    var currentDirectory = -10
    private val childDirectoryIds: MutableList<Int> = ArrayList()

    private lateinit var adsManager: AdManager


    private lateinit var mTabsPagerAdapter: MainPagerAdapter

    /**
     * Request code 12 is the notification dialog from onCreate. Positive shows the notification
     * and stores the preference as true; negative cancels the notifications and stores false.
     * Request code 13 opens the system app details screen on positive and ignores the other
     * buttons.
     */
    override fun onDialogResult(tag: String, requestCode: Int, result: Bundle, dialog: Dialog?, extras: Bundle?) {
        when (requestCode) {
            12 -> {
                when (result.getInt("result_bundle")) {
                    -100, DialogInterface.BUTTON_NEUTRAL -> {
                        // nothing to do.
                    }

                    DialogInterface.BUTTON_POSITIVE -> {
                        // OK button
                        showPhraseNotification()
                        getDefaultPreferences(this).edit().putBoolean(getString(R.string.setting_pref_key_show_notification), true).apply()
                        dialog?.dismiss()
                    }

                    DialogInterface.BUTTON_NEGATIVE -> {
                        (MyApplication.applicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
                        getDefaultPreferences(this).edit().putBoolean(getString(R.string.setting_pref_key_show_notification), false).apply()
                        dialog?.dismiss()
                    }

                    else -> {
                        dialog?.dismiss()
                    }
                }
            }

            13 -> {
                when (result.getInt("result_bundle")) {
                    -100, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE -> {
                        // nothing to do.
                    }

                    DialogInterface.BUTTON_POSITIVE -> {
                        // アプリの詳細設定画面を開く
                        // Opens this package's system details screen, where the user can change
                        // its permissions.
                        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lorrevo.apps.phraselist")))
                    }

                    else -> {
                        dialog?.dismiss()
                    }
                }
            }
        }
    }

    override fun onDialogDismissed(tag: String) {
        // nothing to do.
    }

    /**
     * Throws if called before onCreate assigns adsManager, since the field is lateinit.
     */
    fun getAdsManager(): AdManager {
        return adsManager
    }

    @Deprecated("This method has been deprecated in favor of using the\n      {@link OnBackPressedDispatcher} via {@link #getOnBackPressedDispatcher()}.\n      The OnBackPressedDispatcher controls how back button events are dispatched\n      to one or more {@link OnBackPressedCallback} objects.")
    public override fun onBackPressed() {
        // At position 1 the current fragment is a PhraseListFragment, and back moves up one folder
        // instead of leaving the activity.
        if (mTabsPagerAdapter.currentPosition == 1) {
            val current = mTabsPagerAdapter.currentFragment as PhraseListFragment
            current.goUpDirectory()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        mTabsPagerAdapter = MainPagerAdapter(supportFragmentManager)

        val viewPager = findViewById<ViewPager>(R.id.view_pager).apply {
            // Keeps up to three pages on each side of the current one alive, so switching tabs
            // does not recreate their fragments.
            offscreenPageLimit = 3
            adapter = mTabsPagerAdapter
        }

        val tabLayout = findViewById<TabLayout>(R.id.tab_layout).apply {
            setupWithViewPager(viewPager)
        }


        // タブ表示設定を取り出す
        val tabOrder = getDefaultPreferences(this).getString(
            getString(R.string.setting_pref_key_display_tab_order),
            getString(R.string.default_pref_display_tab_order)
        )
        // The stored value "0" selects DEFAULT_TAB (0); any other value, including null, selects
        // the tab at index 1.
        when (tabOrder) {
            "0" -> tabLayout.getTabAt(DEFAULT_TAB)
            else -> tabLayout.getTabAt(1)
        }?.select()

        // キーボードから起動された場合
        val action = intent.action
        if (action != null && "com.adamrocker.android.simeji.ACTION_INTERCEPT" == action) {
            fromKeyboardIntercept = true
        }
        val adUnitId = getString(R.string.admob_unit_id_banner)
        // The banner is placed into the frame with id ad_banner_frame_main.
        adsManager = AdManager(this, R.id.ad_banner_frame_main, adUnitId)
        // アプリ内課金並びに広告表示非表示設定
        try {
            val holder = ConsentCallback(this, 25)
            BillingManager(this, holder)
        } catch (e: Exception) {
        }
        adsManager.updateAdVisibility()

        // The review prompt waits for at least 5 days since install and 5 launches, with 3 days
        // between reminders once "later" is chosen. showRateDialogIfMeetsConditions shows the
        // dialog only when these thresholds are met.
        val config = AppRate.with(this)
        config.apply {
            setInstallDays(5)
            setLaunchTimes(5)
            setRemindInterval(3)
            setDebug(false)
            setOnClickButtonListener(RatingRequest())
            setShowLaterButton(true)
        }
        config.monitor()
        AppRate.showRateDialogIfMeetsConditions(this)


        // Show hint when updated
        val numData = getDataPreferences(this)
            .getInt("display_after_update_hint_num", 1)
        // The counter is raised only when it is exactly 3, so it becomes 4 and this branch does
        // not run again. Starting from the default of 1, this code never changes it.
        if (numData == 3) {
            getDataPreferences(this)
                .edit()
                .putInt("display_after_update_hint_num", numData + 1)
                .apply()
        }

        // Stored so that onDestroy can close it.
        dbHelper = ListDatabase.phraseProvider.openSecondaryDatabase(this).apply {
            open()
        }
        (ListDatabase.clipboardProvider.openDatabase(this)).apply {
            open()
            deleteCopyItemsByPreferenceLimit(
                getDefaultPreferences(this@MainActivity).getString(
                    getString(R.string.setting_pref_key_clipboard_record_num),
                    getString(R.string.default_pref_clipboard_record_num)
                ) ?: getString(R.string.default_pref_clipboard_record_num)
            )
        }
        // Posts the phrase notification only if the app has no active notification and the
        // show-notification preference is on.
        if ((MyApplication.applicationContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.isEmpty()
            && getDefaultPreferences(this).getBoolean(
                getString(R.string.setting_pref_key_show_notification),
                getString(R.string.default_pref_show_notification).toBoolean()
            )
        ) {
            showPhraseNotification()
        }

        // Show notification Dialog.
        if (!getDataPreferences(MyApplication.applicationContext())
            .getBoolean("done_setup_notification_button", false)
        ) {
            // The answer goes to onDialogResult under request code 12. The flag is saved right
            // after show, so the dialog appears only once, even if it is dismissed without a
            // choice.
            AlertDialogBuilder(this).apply {
                message = getString(R.string.if_show_notification_dialog_mes)
                title = getString(R.string.if_show_notification_dialog_title)
                setRequestCode(12)
                positiveButtonText = getString(R.string.has_permission)
                negativeButtonText = getString(R.string.dialog_cancel)
                cancelable = true
                setShowPositiveButtonOnFirst(true)
                show()
            }
            getDataPreferences(MyApplication.applicationContext())
                .edit().putBoolean("done_setup_notification_button", true).apply()
        }
    }

    /**
     * Frees the banner and closes the phrase database that onCreate or onResume opened most
     * recently.
     */
    override fun onDestroy() {

        // 広告の破棄
        adsManager.destroyBanner()

        dbHelper?.close()

        super.onDestroy()
    }

    override fun onPause() {
        adsManager.pauseBanner()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adsManager.resumeBanner()

        // Once an ad-free license is stored, the banner visibility is updated again on every
        // return to this screen.
        if (getAdsPreferences(this).getBoolean("has_ad_free_license", false)) {
            getAdsManager().updateAdVisibility()
        }

        // Reopens the database and replaces dbHelper on every resume.
        dbHelper = ListDatabase.phraseProvider.openSecondaryDatabase(this).apply {
            open()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs only on a change from unfocused to focused, so the clipboard copy happens once each
        // time the window returns to the front.
        if (hasFocus != lastWindowFocus && hasFocus) {
            // カット&ペーストした内容をクリップボードに保存する設定になっていた場合
            if (getDefaultPreferences(MyApplication.applicationContext()).getBoolean(
                    MyApplication.applicationContext().getString(R.string.setting_pref_key_save_to_clipboard_list),
                    MyApplication.applicationContext().getString(R.string.default_pref_saveToClipboardList).toBoolean())
            ) {
                saveClipboardToList(false)
            }
        }
        lastWindowFocus = hasFocus
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
