/*
 * Exercises the clipboard-history tab of MainActivity and the notification that feeds it, working
 * on the app's "saved_data.db" database and its default preferences. Tests seed rows straight into
 * clipboard_list and start the activity with the history tab selected through the "text_all_show"
 * preference. They then drive the UI by clicking rows, the bottom bar and AlertDialogFragment
 * dialogs looked up by request code. Every UI step is followed by a looper idle, so fragment
 * transactions, dialogs and list refreshes have run before rows are read again. Results are
 * checked through the rendered rows, through saved() reading the table directly, or through
 * toasts, clipboard contents and notification 7.
 */
package com.lorrevo.apps.phraselist

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.phrase.AlertDialogFragment
import app.phrase.PhraseDatabaseHelper
import app.phrase.PhraseListFragment
import app.phrase.PhraseListFragment2
import com.android.billingclient.api.BillingClient
import com.google.android.material.tabs.TabLayout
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ClipboardHistoryTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * Default preferences hold the user settings tested here, such as the record count and the
     * toast and finish options. The "data" file holds app state such as the first-launch flag and
     * the open folder.
     */
    private val prefs get() = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx)
    private val clipboard get() = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private val nm get() = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before fun setUp() {
        // Resets billing state between tests. The "data" flag suppresses the first-launch
        // question, and only the two first-launch tests clear it again.
        BillingClient.clearTest()
        ctx.getSharedPreferences("data", 0).edit().putBoolean("done_setup_notification_button", true).commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Booleans are stored as booleans and every other value as its string, so numeric settings
     * such as clipboard_record_num are written as text, for example 2 becomes "2".
     */
    private fun pref(key: String, value: Any) = prefs.edit().apply {
        if (value is Boolean) putBoolean(key, value) else putString(key, value.toString())
    }.commit()
    private fun copy(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText("t", text))
    /**
     * Opens the database through the app's own helper at version 2, so the schema matches what the
     * activity reads; every caller closes it with use.
     */
    private fun db() = PhraseDatabaseHelper(ctx, "saved_data.db", null, 2).writableDatabase

    // Seeds the history, oldest first, one second apart.
    private fun seed(vararg texts: String) = db().use { db ->
        texts.forEachIndexed { i, t ->
            db.execSQL("INSERT INTO clipboard_list(parent_folder_id,data_type,created_at,data_content) VALUES(-10,1,?,?)",
                arrayOf("2020-01-01 00:00:0$i", t))
        }
    }

    /**
     * Reads every saved entry newest first, breaking equal timestamps by the higher _id, so
     * entries saved in the same second come back in reverse insertion order.
     */
    private fun saved(): List<String> = db().use { db ->
        db.rawQuery("SELECT data_content FROM clipboard_list ORDER BY created_at DESC, _id DESC", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
    }

    /**
     * Writing "0" to text_all_show before launch makes the history tab the starting tab. With
     * historyTab=false the default is kept, which MainActivityTest shows is the phrase list.
     */
    private fun start(intent: Intent? = null, historyTab: Boolean = true): ActivityController<MainActivity> {
        if (historyTab) pref("text_all_show", "0")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /**
     * single() fails the test if the history fragment is missing or present twice.
     */
    private fun history(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<PhraseListFragment2>().single()
    private fun rowViews(rv: RecyclerView): List<View> {
        idle()
        // An explicit measure and layout at 1080x4000 binds a holder for each position, which is
        // tall enough for the few rows these tests seed. A row outside the laid-out area would
        // have no holder, and the !! below would fail.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun rows(rv: RecyclerView) = rowViews(rv).map { it.findViewById<TextView>(R.id.title).text.toString() }
    private fun rows(a: MainActivity) = rows(history(a).recyclerView)
    /**
     * The container view is the one that receives clicks and long presses for a row.
     */
    private fun row(a: MainActivity, i: Int) = rowViews(history(a).recyclerView)[i].findViewById<View>(R.id.container)

    private fun saveFromClipboard(a: MainActivity) {
        // Clearing toasts first lets a test tell this save's toast apart from an older one, and
        // detect that no toast was shown.
        ShadowToast.reset()
        history(a).navView.findViewById<View>(R.id.menu_from_clipboard).performClick()
        idle()
    }

    /**
     * Picks the newest showing dialog with the given request code, so a dismissed dialog with the
     * same code still in the fragment list is ignored; returns null when none is showing.
     */
    private fun dialog(a: Activity, request: Int): AlertDialog? {
        idle()
        return (a as MainActivity).supportFragmentManager.fragments.filterIsInstance<AlertDialogFragment>()
            .lastOrNull { it.getRequestCode() == request && it.dialog?.isShowing == true }?.dialog as AlertDialog?
    }
    private fun press(d: AlertDialog?, which: Int) { d!!.getButton(which).performClick(); idle() }

    // Long-presses row i, picks menu item `item`, then answers the confirm dialog with `which`.
    private fun menu(a: MainActivity, i: Int, item: Int, which: Int = DialogInterface.BUTTON_POSITIVE) {
        row(a, i).performLongClick()
        val lv = dialog(a, 4)!!.listView
        lv.performItemClick(lv.adapter.getView(item, null, lv), item, item.toLong())
        // Menu items 0, 1 and 2 open confirm dialogs with request codes 5, 6 and 11; an item index
        // above 2 throws here.
        press(dialog(a, listOf(5, 6, 11)[item]), which)
    }

    @Test fun historyTabListsEntriesNewestFirst() {
        seed("old", "middle", "new")
        // Starts on the default tab and then clicks tab 0, so the history list is loaded by tab
        // selection rather than as the starting tab.
        val a = start(historyTab = false).get()
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.view.performClick()
        assertEquals(listOf("new", "middle", "old"), rows(a))
    }

    @Test fun saveFromClipboardAddsTheTextWithAToast() {
        val a = start().get()
        copy("hello")
        saveFromClipboard(a)
        assertEquals(listOf("hello"), rows(a))
        assertEquals(a.getString(R.string.paste_action), ShadowToast.getTextOfLatestToast())
    }

    @Test fun saveFromClipboardSkipsAnEmptyClipboardAndTheNewestText() {
        seed("older", "newest")
        val a = start().get()
        // Nothing has been copied yet, so the save fails with the copy-error toast.
        saveFromClipboard(a)
        assertEquals(a.getString(R.string.copy_error), ShadowToast.getTextOfLatestToast())
        // Text equal to the newest history entry is refused as well, while "older" is accepted and
        // goes on top even though an equal entry exists further down.
        copy("newest")
        saveFromClipboard(a)
        assertEquals(a.getString(R.string.copy_error), ShadowToast.getTextOfLatestToast())
        copy("older")
        saveFromClipboard(a)
        assertEquals(listOf("older", "newest", "older"), rows(a))
        // The paste toast can be turned off.
        pref("notify_paste", false)
        copy("quiet")
        saveFromClipboard(a)
        // With notify_paste off no toast is shown at all, yet the entry is still saved.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue("quiet" in rows(a))
    }

    @Test fun regainingWindowFocusSavesTheClipboardOnlyWhenSet() {
        val c = start()
        copy("copied elsewhere")
        // Losing and then regaining focus is the trigger; the first round stores nothing because
        // save_to_clipboard_list has not been set yet.
        c.windowFocusChanged(false).windowFocusChanged(true)
        assertEquals(emptyList<String>(), saved())
        pref("save_to_clipboard_list", true)
        c.windowFocusChanged(false).windowFocusChanged(true)
        assertEquals(listOf("copied elsewhere"), saved())
    }

    @Test fun startKeepsOnlyTheNewestEntries() {
        // With a limit of 2 and four seeded rows, starting trims the list to the two newest
        // entries, 4 and 3.
        pref("clipboard_record_num", "2")
        seed("1", "2", "3", "4")
        assertEquals(listOf("4", "3"), rows(start().get()))
    }

    @Test fun tappingAnEntryCopiesItWithAToast() {
        seed("tap me")
        val a = start().get()
        row(a, 0).performClick()
        assertEquals("tap me", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(a.getString(R.string.coppied_to_clip_str) + " : tap me", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    @Test fun tappingAnEntryShortensTheToastOrSkipsIt() {
        seed("short", "a text longer than twenty characters")
        val a = start().get()
        row(a, 0).performClick()
        // The longer entry is row 0 because it is the newest. Its toast keeps the first 20
        // characters, "a text longer than t", and appends an ellipsis.
        assertEquals(a.getString(R.string.coppied_to_clip_str) + " : a text longer than t...", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        pref("show_toast", false)
        // Row 1 is "short"; with show_toast off it is still copied, but no toast appears.
        row(a, 1).performClick()
        assertEquals("short", clipboard.primaryClip!!.getItemAt(0).text)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test fun tappingAnEntryFinishesWhenSetOrReturnsItToTheKeyboard() {
        seed("pick")
        pref("finish_when_selected", true)
        val a = start().get()
        row(a, 0).performClick()
        assertTrue(a.isFinishing)

        // An activity started with the intercept action returns the tapped text as an OK result
        // under replace_key.
        val k = start(Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT")).get()
        row(k, 0).performClick()
        assertTrue(k.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(k).resultCode)
        assertEquals("pick", shadowOf(k).resultIntent.getStringExtra("replace_key"))
    }

    @Test fun longPressMenuDeletesAnEntryOrAll() {
        seed("x", "y", "z")
        val a = start().get()
        // Item 0 deletes one entry. The negative button leaves the list unchanged and the positive
        // one removes "y"; item 1 then deletes all entries.
        menu(a, 1, 0, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("z", "y", "x"), rows(a))
        menu(a, 1, 0)
        assertEquals(listOf("z", "x"), rows(a))
        menu(a, 0, 1)
        assertEquals(emptyList<String>(), rows(a))
    }

    @Test fun longPressMenuAddsTheEntryToTheOpenFolder() {
        // Creates a folder (data_type 0) under parent -10, the level the phrase list shows at the
        // top, and reads back its row id.
        val folder = db().use { db ->
            db.execSQL("INSERT INTO phrase_list(parent_folder_id,data_type,data_order,data_content) VALUES(-10,0,0,'Work')")
            db.compileStatement("SELECT last_insert_rowid()").simpleQueryForLong().toInt()
        }
        // Storing the folder as directory_when_finished makes it the open folder, and item 2 of
        // the long-press menu copies the entry into it.
        ctx.getSharedPreferences("data", 0).edit().putInt("directory_when_finished", folder)
            .putString("directory_name_when_finished", "Work").commit()
        seed("keep this")
        val a = start().get()
        menu(a, 0, 2)
        assertEquals(a.getString(R.string.list_copied_str), ShadowToast.getTextOfLatestToast())
        // Switches to the phrase-list tab to read the copied row from that folder.
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view.performClick()
        idle()
        val list = a.supportFragmentManager.fragments.filterIsInstance<PhraseListFragment>().single()
        assertEquals(listOf("keep this"), rows(list.recyclerView))
    }

    @Test fun firstLaunchAsksOnceAndOkShowsTheNotification() {
        // Clearing "data" removes the first-launch flag, so this start shows the question with
        // request code 12.
        ctx.getSharedPreferences("data", 0).edit().clear().commit()
        val a = start().get()
        press(dialog(a, 12), DialogInterface.BUTTON_POSITIVE)
        val n = shadowOf(nm).getNotification(7)
        assertNotNull(n)
        assertTrue(prefs.getBoolean("show_notification", false))
        // Its buttons open AddToListActivity and MainActivity.
        val view = n.contentView.apply(ctx, FrameLayout(ctx))
        for ((id, target) in listOf(R.id.button_add_to_list to AddToListActivity::class, R.id.button_open_app to MainActivity::class)) {
            view.findViewById<View>(id).performClick()
            assertEquals(target.java.name, shadowOf(a.application).nextStartedActivity.component!!.className)
        }
        // After cancelling, a second start shows no question, but notification 7 is posted again
        // because show_notification is now on.
        nm.cancelAll()
        val b = start().get()
        assertNull(dialog(b, 12))
        assertNotNull(shadowOf(nm).getNotification(7))
    }

    @Test fun cancelOnTheFirstLaunchQuestionClearsTheNotification() {
        ctx.getSharedPreferences("data", 0).edit().clear().commit()
        // show_notification is set before the start so the notification already exists while the
        // question is open; Cancel then removes it and turns the setting off for later starts.
        pref("show_notification", true)
        val a = start().get()
        assertNotNull(shadowOf(nm).getNotification(7))
        press(dialog(a, 12), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, nm.activeNotifications.size)
        assertFalse(prefs.getBoolean("show_notification", true))
        start()
        assertEquals(0, nm.activeNotifications.size)
    }

    @Test fun addToListActivitySavesTheClipboardOnFocusAndCloses() {
        copy("from the notification")
        // Focus is what triggers the save, so it is sent after setup; the activity then saves the
        // clipboard text, shows the paste toast and finishes.
        val c = Robolectric.buildActivity(AddToListActivity::class.java).setup().windowFocusChanged(true)
        assertTrue(c.get().isFinishing)
        assertEquals(listOf("from the notification"), saved())
        assertEquals(ctx.getString(R.string.paste_action), ShadowToast.getTextOfLatestToast())
    }

    @Test fun removingTheNotificationBringsItBackWhileTheSettingIsOn() {
        pref("show_notification", true)
        start()
        // The delete intent is what fires when the notification is dismissed; sending it by hand
        // after cancelAll reproduces that dismissal.
        val delete = shadowOf(nm).getNotification(7).deleteIntent
        for (on in listOf(true, false)) {
            pref("show_notification", on)
            nm.cancelAll()
            delete.send()
            idle()
            // The notification comes back only in the round where show_notification is true.
            assertEquals(on, shadowOf(nm).getNotification(7) != null)
        }
    }
}
