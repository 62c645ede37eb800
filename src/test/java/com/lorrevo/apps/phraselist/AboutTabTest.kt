/*
 * Drives MainActivity's about tab through Robolectric, one button at a time, and follows each
 * started intent into the activity it opens. Each test then checks what that screen does: dialogs,
 * preferences, notifications, shortcuts, store intents, export and import files, billing and the
 * rating prompt. State carries through shared preferences, the list databases and the
 * BillingClient test lists, which setUp resets where needed. Every interaction is followed by
 * idle() so that work posted to the main looper has run before anything is asserted.
 */
package com.lorrevo.apps.phraselist

import android.Manifest
import android.app.Activity
import android.app.AlertDialog as FrameworkAlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import app.phrase.AlertDialogFragment
import app.phrase.ListDatabase
import app.phrase.PhraseListFragment
import app.phrase.PhraseListFragment2
import app.phrase.SettingsFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The About tab's six buttons and the screens they open, plus the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class AboutTabTest {

    private val app: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // Written before any activity is built, so MainActivity starts with this flag already
        // true.
        app.getSharedPreferences("data", 0).edit().putBoolean("done_setup_notification_button", true).commit()
        // Empties the test products, purchases and launched SKUs that other tests add.
        BillingClient.clearTest()
        // AppRate's singleton keeps an earlier test's context.
        hotchemi.android.rate.AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs every task queued on the main looper, such as the Handler posts made by the billing
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun aboutTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 2 is the about tab. The idle that follows lets the pager create and attach that
        // page's fragment before its buttons are looked up.
        main.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        idle()
        return main
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call sees the next started
     * activity. The opened activity is built from that same intent and taken through its full
     * lifecycle.
     */
    private fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    // The settings screen, opened from the about tab as the user does.
    private fun settingsFragment(): SettingsFragment {
        val main = aboutTab()
        tap(main, R.id.about_button_6)
        val settings = opened(main, SettingsActivity::class.java)
        // SettingsActivity puts the fragment into the framework fragmentManager at
        // android.R.id.content, so it is looked up there.
        @Suppress("DEPRECATION")
        return settings.fragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
    }

    // Taps a preference's row in the settings list.
    private fun SettingsFragment.click(p: Preference) {
        val list = view!!.findViewById<ListView>(android.R.id.list)
        // The adapter's items are the Preference objects themselves, so the row is found by
        // identity. first throws when the preference is not in the list.
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) === p }
        // performItemClick goes through the same click path as a user's tap on the row.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        idle()
    }

    /**
     * Takes the most recently added AlertDialogFragment, which is the dialog the last tap opened.
     */
    private fun dialogOf(activity: AppCompatActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>().last().dialog as AlertDialog

    @Test
    fun helpShowsTheInstalledVersionAndCloses() {
        val main = aboutTab()
        tap(main, R.id.about_button_1)
        val dialog = dialogOf(main)
        assertTrue(dialog.isShowing)
        assertEquals("Version : 1.4.4 (r65)", dialog.findViewById<TextView>(R.id.dlg_text)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun settingsListEveryPreferenceWithItsDefaultAndUpdateSummaries() {
        val fragment = settingsFragment()
        fun <P : Preference> pref(key: String) = fragment.findPreference(key) as P
        // Comparing whole maps reports every wrong default in a single failure, instead of
        // stopping at the first one.
        val checkDefaults = mapOf(
            "show_notification" to false, "save_to_clipboard_list" to false, "max_line_auto" to true,
            "show_toast" to true, "finish_when_selected" to false, "notify_paste" to true, "multiline_title" to false
        )
        assertEquals(checkDefaults, checkDefaults.mapValues { pref<CheckBoxPreference>(it.key).isChecked })
        val tabOrder = pref<ListPreference>("text_all_show")
        val recordNum = pref<EditTextPreference>("clipboard_record_num")
        assertEquals("1", tabOrder.value)
        assertEquals("50", recordNum.text)
        // Both summaries follow the current values: the selected entry's label for the list, and
        // the text itself for the record count.
        assertEquals(tabOrder.entry.toString(), tabOrder.summary.toString())
        assertEquals("50", recordNum.summary.toString())

        // Tab order: pick the first entry in its dialog.
        fragment.click(tabOrder)
        val orderDialog = ShadowAlertDialog.getLatestAlertDialog() as FrameworkAlertDialog
        // Tapping item 0 selects it and closes the list dialog, which changes the value from "1"
        // to "0".
        orderDialog.listView.performItemClick(orderDialog.listView.adapter.getView(0, null, orderDialog.listView), 0, 0)
        idle()
        assertEquals("0", tabOrder.value)
        assertEquals(tabOrder.entries[0].toString(), tabOrder.summary.toString())

        // Record count: OK stays disabled while the text is empty (minLength 1).
        fragment.click(recordNum)
        val numDialog = ShadowAlertDialog.getLatestAlertDialog() as FrameworkAlertDialog
        // Each setText runs the preference's ButtonEnableWatcher, so the OK button's state can be
        // checked right after it.
        recordNum.editText.setText("")
        assertFalse(numDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        recordNum.editText.setText("20")
        // "20" has two characters, at least the minimum of 1, so OK becomes enabled.
        assertTrue(numDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        numDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("20", recordNum.summary.toString())
    }

    @Test
    fun notificationSettingAsksForPermissionThenShowsAndClearsTheNotification() {
        val fragment = settingsFragment()
        val settings = fragment.activity as SettingsActivity
        val box = fragment.findPreference("show_notification") as CheckBoxPreference
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        // Checking the box asks for POST_NOTIFICATIONS first, so notification 7 is not posted
        // until the answer comes back.
        fragment.click(box)
        assertTrue(box.isChecked)
        val request = shadowOf(settings).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        assertNull(notifications.getNotification(7))
        // The grant is recorded in the shadow before the result is delivered, so the permission
        // check the app makes afterwards passes. The result then reaches SettingsActivity's
        // launcher, which shows the notification.
        shadowOf(settings.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertNotNull(notifications.getNotification(7))

        // Unchecking the box leaves no notification at all.
        fragment.click(box)
        assertFalse(box.isChecked)
        assertEquals(0, notifications.size())
    }

    @Test
    fun addShortcutRequestsAPinnedShortcutToAddToList() {
        val main = aboutTab()
        tap(main, R.id.about_button_3)
        val pinned = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts
        // The shortcut request must pin exactly one shortcut, add_to_list, whose intent opens
        // AddToListActivity.
        assertEquals(listOf("add_to_list"), pinned.map { it.id })
        assertEquals(AddToListActivity::class.java.name, pinned[0].intent!!.component!!.className)
    }

    @Test
    fun recommendedAppsOpenTheirStorePagesAndUpCloses() {
        val main = aboutTab()
        tap(main, R.id.about_button_4)
        val screen = opened(main, RecommendedAppActivity::class.java)
        // Taps the three buttons in order and collects the data URI of each ACTION_VIEW intent
        // they start.
        val opened = listOf(R.id.recommended_app_button_1, R.id.recommended_app_button_2, R.id.recommended_app_button_3).map {
            tap(screen, it)
            shadowOf(screen).nextStartedActivity.let { i -> assertEquals(Intent.ACTION_VIEW, i.action); i.data.toString() }
        }
        assertEquals((1..3).map { "market://details?id=com.example.recommended.app$it" }, opened)
        // The up button in the action bar finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun exportWritesTheDataAndImportBringsItBackToBothTabs() {
        // Seeds one phrase and one clipboard row before the about tab is opened, so the export has
        // content from both tables.
        ListDatabase.phraseProvider.openSecondaryDatabase(app).apply { insertRow(-10, "Greeting", 1, 0, "Hello") }.close()
        ListDatabase.clipboardProvider.openDatabase(app).apply { insertRow(-10, null, 1, null, "Copied text") }.close()
        val main = aboutTab()
        tap(main, R.id.about_button_2)
        val screen = opened(main, ExportImportActivity::class.java)
        // With the permission already granted, neither button asks for it, so the test goes
        // straight to the pickers.
        shadowOf(screen.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val file = File.createTempFile("export", ".json")
        tap(screen, R.id.export_button)
        // The export button starts CREATE_DOCUMENT with request code 9, the code that
        // onActivityResult routes to exportTo.
        val create = shadowOf(screen).nextStartedActivityForResult
        assertEquals(9, create.requestCode)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        // Returning the temp file's URI as the picker's result runs the export into that file.
        shadowOf(screen).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(file.readText().contains("Hello") && file.readText().contains("Copied text"))

        // Data changes after the export; importing the file brings the exported state back.
        ListDatabase.phraseProvider.openSecondaryDatabase(app).apply { insertRow(-10, null, 1, 1, "Later") }.close()
        tap(screen, R.id.import_button)
        // The positive button of the import notice starts OPEN_DOCUMENT with request code 10.
        dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val open = shadowOf(screen).nextStartedActivityForResult
        assertEquals(10, open.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.action)
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // No toast means importFrom ran without an exception.
        assertNull(ShadowToast.getTextOfLatestToast())

        // A new MainActivity reads both tables afresh.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = again.findViewById<ViewPager>(R.id.view_pager)
        // Tab 0 holds PhraseListFragment2 with recycler_view and tab 1 holds PhraseListFragment
        // with list.
        fun rowTexts(tab: Int, listId: Int): List<String> {
            pager.currentItem = tab
            idle()
            val list = again.supportFragmentManager.fragments
                .first { if (tab == 0) it is PhraseListFragment2 else it is PhraseListFragment }
                .requireView().findViewById<RecyclerView>(listId)
            // An explicit measure and layout at 1000 by 2000 makes the RecyclerView create and
            // bind its row views, so childCount reflects the rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        }
        // Only "Hello" is left, so "Later" was removed by the import.
        assertEquals(listOf("Hello"), rowTexts(1, R.id.list))
        assertEquals(listOf("Copied text"), rowTexts(0, R.id.recycler_view))
    }

    @Test
    fun importErrorsShowTheErrorAndChangeNothing() {
        ListDatabase.phraseProvider.openSecondaryDatabase(app).apply { insertRow(-10, null, 1, 0, "Kept") }.close()
        val main = aboutTab()
        tap(main, R.id.about_button_2)
        val screen = opened(main, ExportImportActivity::class.java)
        // The storage permission is refused: error toast, no import notice.
        tap(screen, R.id.import_button)
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(4, request.requestCode)
        screen.onRequestPermissionsResult(4, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(screen.getString(R.string.import_error), ShadowToast.getTextOfLatestToast())
        // After the refusal the import notice is never shown.
        assertTrue(screen.supportFragmentManager.fragments.none { it is AlertDialogFragment })

        // Permitted, but the chosen file lacks the clipboard table: error toast, the phrases stay.
        ShadowToast.reset()
        shadowOf(screen.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(screen, R.id.import_button)
        dialogOf(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The file has a phrase_list table but no clipboard_list table. importFrom empties and
        // refills phrase_list, then throws at clipboard_list and rolls everything back.
        val bad = File.createTempFile("bad", ".json").apply { writeText("{\"phrase_list\":[{\"data_content\":\"Lost\"}]}") }
        val open = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(bad)))
        assertEquals(screen.getString(R.string.import_error), ShadowToast.getTextOfLatestToast())
        val db = ListDatabase.phraseProvider.openSecondaryDatabase(app)
        // Reads column 7 of each row under parent -10. The result must still be just "Kept", with
        // no "Lost".
        val kept = db.getAllByParent("-10")!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(7) else null }.toList() }
        db.close()
        assertEquals(listOf("Kept"), kept)
    }

    @Test
    fun removeAdsShowsStatusAndPriceAndStartsThePurchase() {
        // A product with a price lets the screen show "$1.99" and lets the purchase button launch
        // the flow.
        BillingClient.addTestProduct(SkuDetails("{\"productId\":\"ad_free_plugin\",\"price\":\"$1.99\"}"))
        val main = aboutTab()
        tap(main, R.id.about_button_5)
        val screen = opened(main, RemoveAdsActivity::class.java)
        assertEquals(screen.getString(R.string.ad_free_license_not_owned), screen.statusText.text.toString())
        assertEquals("$1.99", screen.priceText.text.toString())
        tap(screen, R.id.remove_ads_purchase_button)
        assertEquals(listOf("ad_free_plugin"), BillingClient.getLaunchedSkus())
    }

    @Test
    fun unverifiedPurchaseIsNotCountedAndNoDetailsMeansNoPurchaseButAStoredLicenceShows() {
        // This purchase's signature does not verify, so it must not set has_ad_free_license.
        BillingClient.addTestPurchase(Purchase("{\"productId\":\"ad_free_plugin\",\"purchaseToken\":\"t\"}", "any-signature"))
        val main = aboutTab()
        tap(main, R.id.about_button_5)
        val screen = opened(main, RemoveAdsActivity::class.java)
        assertFalse(app.getSharedPreferences("ads_preferences", 0).getBoolean("has_ad_free_license", false))
        assertEquals(screen.getString(R.string.ad_free_license_not_owned), screen.statusText.text.toString())
        tap(screen, R.id.remove_ads_purchase_button)
        // No product details were added in this test, so the purchase button shows this toast and
        // launches nothing.
        assertEquals("error:BillingManager", ShadowToast.getTextOfLatestToast())
        assertTrue(BillingClient.getLaunchedSkus().isEmpty())
        // A licence already stored shows as owned.
        app.getSharedPreferences("ads_preferences", 0).edit().putBoolean("has_ad_free_license", true).commit()
        tap(main, R.id.about_button_5)
        val owned = opened(main, RemoveAdsActivity::class.java)
        assertEquals(owned.getString(R.string.ad_free_license_owned), owned.statusText.text.toString())
    }

    @Test
    fun ratingDialogShowsOnTheFifthLaunchAfterFiveDays() {
        // One day in milliseconds, 86,400,000.
        val day = 24 * 3600 * 1000L
        // Writes the install date and launch count that AppRate reads, then builds MainActivity,
        // which counts as one more launch.
        fun launchWith(daysAgo: Int, launchesBefore: Int): android.app.Dialog? {
            app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - daysAgo * day)
                .putInt("android_rate_launch_times", launchesBefore).commit()
            Robolectric.buildActivity(MainActivity::class.java).setup()
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        // A tenth launch after only 4 days shows nothing.
        assertNull(launchWith(4, 9))
        // Six days have passed, but this is only the fourth launch, so nothing is shown.
        assertNull(launchWith(6, 3))
        // Six days have passed and this is the fifth launch, so the prompt shows.
        assertTrue(launchWith(6, 4)!!.isShowing)
    }
}
