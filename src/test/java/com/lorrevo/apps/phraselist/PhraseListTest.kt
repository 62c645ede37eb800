/*
 * Drives the phrase-list tab of MainActivity: folders, phrases, the long-press menu, copy, cut and
 * paste, drag reordering, the order lock and the add/edit screen. Rows are inserted straight into
 * ListDatabase's secondary database with add(), then the activity is launched and idled, and the
 * PhraseListFragment is reached through the f property on the controller. Clicks go to row
 * containers and bottom-bar items, confirm dialogs are the last AlertDialogFragment, and every
 * step idles the main looper before rows are read. Stored state is checked with orders(), which
 * pairs each child of a parent with its order value, so the table can be asserted apart from the
 * screen.
 */
package com.lorrevo.apps.phraselist

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.test.core.app.ApplicationProvider
import app.phrase.AlertDialogFragment
import app.phrase.ListDatabase
import app.phrase.PhraseListFragment
import app.phrase.PhraseViewHolder
import app.phrase.getDataPreferences
import app.phrase.getDefaultPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class PhraseListTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * lazy defers opening until the first add() or orders() call; that same handle then serves the
     * whole test.
     */
    private val db by lazy { ListDatabase.phraseProvider.openSecondaryDatabase(ctx) }

    /**
     * Marks the first-launch setup as done so the notification question does not cover the list.
     */
    @Before fun noFirstRunDialog() {
        getDataPreferences(ctx).edit().putBoolean("done_setup_notification_button", true).commit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns the new row id, which later calls use as a parent; the !! fails the test if the
     * insert yields null. Type 1 is a phrase and 0 a folder, as the tests that tap type-0 rows to
     * open them show.
     */
    private fun add(parent: Int, text: String, type: Int = 1, title: String? = null) =
        db.insertRow(parent, title, type, 0, text)!!.toInt()
    /**
     * The default intent names MainActivity explicitly; a caller passing its own intent sets the
     * class itself, as the intercept test does.
     */
    private fun launch(i: Intent = Intent(ctx, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, i).setup().also { idle() }
    /**
     * Looked up on every access because recreate() replaces the fragment, and a reference kept
     * from before would point at the old one.
     */
    private val ActivityController<MainActivity>.f
        get() = get().supportFragmentManager.fragments.first { it is PhraseListFragment } as PhraseListFragment
    /**
     * The cast fails when the position has no bound holder.
     */
    private fun PhraseListFragment.row(i: Int) = recyclerView.findViewHolderForAdapterPosition(i) as PhraseViewHolder
    private fun PhraseListFragment.rows() = (0 until adapter!!.itemCount).map { row(it).title.text.toString() }
    private fun PhraseListFragment.tap(i: Int) { row(i).container.performClick(); idle() }
    private fun PhraseListFragment.bar(id: Int) { navView.findViewById<View>(id).performClick(); idle() }
    private fun dialog(a: FragmentActivity) =
        (a.supportFragmentManager.fragments.last { it is AlertDialogFragment } as AlertDialogFragment).dialog as AlertDialog
    private fun AlertDialog.press(b: Int) { getButton(b).performClick(); idle() }
    private fun AlertDialog.name() = findViewById<EditText>(R.id.edittext_move_folder_item_name)!!
    /**
     * Long-presses row i, picks menu item `item`, and returns every label of that menu so a test
     * can check which actions were offered.
     */
    private fun PhraseListFragment.menu(i: Int, item: Int): List<String> {
        row(i).container.performLongClick(); idle()
        val l = dialog(requireActivity()).listView
        l.performItemClick(l.adapter.getView(item, null, l), item, item.toLong()); idle()
        return (0 until l.adapter.count).map { l.adapter.getItem(it).toString() }
    }
    /**
     * Column 7 is read as the content and column 4 as the order value, in the order getAllByParent
     * returns them.
     */
    private fun orders(parent: Int) = db.getAllByParent("$parent")!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getString(7) to c.getInt(4) else null }.toList() }

    // Opens the editor the list started, as the user would see it; MainActivity is stopped meanwhile.
    private fun editor(c: ActivityController<MainActivity>): Pair<Intent, ItemAddEditActivity> {
        // The started intent is captured and relaunched as a real ItemAddEditActivity. The intent
        // is returned as well, so done() can deliver the result for that same request.
        val started = shadowOf(c.get()).nextStartedActivity
        assertEquals(ItemAddEditActivity::class.java.name, started.component!!.className)
        c.pause().stop()
        return started to Robolectric.buildActivity(ItemAddEditActivity::class.java, started).setup().get()
    }
    private fun ItemAddEditActivity.fill(title: String, text: String) {
        findViewById<EditText>(R.id.phrase_item_title_edit_text).setText(title)
        findViewById<EditText>(R.id.phrase_item_phrase_edit_text).setText(text)
    }
    private fun done(c: ActivityController<MainActivity>, e: Pair<Intent, ItemAddEditActivity>) {
        e.second.findViewById<View>(R.id.phrase_item_done_button).performClick()
        assertTrue(e.second.isFinishing)
        // The editor's result is delivered to MainActivity by hand, using the editor's own result
        // code and intent. MainActivity is then restarted and resumed so the list reloads as it
        // would after returning from the editor.
        shadowOf(c.get()).receiveResult(e.first, shadowOf(e.second).resultCode, shadowOf(e.second).resultIntent)
        c.restart().start().resume(); idle()
    }

    @Test fun newFolderGoesIntoTheOpenFolder() {
        // Top-level folder "A" is opened first, so the new folder must land inside it, and the top
        // level still holds only A.
        add(-10, "A", 0)
        val c = launch()
        c.f.tap(0)
        c.f.bar(R.id.menuItemAddDirectory)
        dialog(c.get()).apply { name().setText("Inner") }.press(BUTTON_POSITIVE)
        assertEquals(listOf("Inner"), c.f.rows())
        assertEquals(listOf("A"), orders(-10).map { it.first })
    }

    @Test fun foldersOpenGoUpAndComeBackAfterRecreate() {
        val a = add(-10, "A", 0)
        val b = add(a, "B", 0)
        add(b, "deep")
        val c = launch()
        c.f.tap(0)
        c.f.tap(0)
        // Breadcrumbs list each opened folder after Top, each name followed by " / ".
        assertEquals("Top / A / B / ", c.f.binding!!.mainBreadcrumbs.text.toString())
        assertEquals(listOf("deep"), c.f.rows())
        c.f.upDirectoryButton.performClick(); idle()
        assertEquals("Top / A / ", c.f.binding!!.mainBreadcrumbs.text.toString())
        assertEquals(View.VISIBLE, c.f.upDirectoryButton.visibility)
        // After recreate the open folder A survives, as both its breadcrumb and its child B show.
        c.recreate(); idle()
        assertEquals("Top / A / ", c.f.binding!!.mainBreadcrumbs.text.toString())
        assertEquals(listOf("B"), c.f.rows())
        // Back first climbs one folder level; only at the top level does it finish the activity.
        c.get().onBackPressed(); idle()
        assertEquals("Top / ", c.f.binding!!.mainBreadcrumbs.text.toString())
        assertEquals(listOf("A"), c.f.rows())
        assertEquals(View.GONE, c.f.upDirectoryButton.visibility)
        assertFalse(c.get().isFinishing)
        c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
    }

    @Test fun addPhraseListsItInTheOpenFolder() {
        add(-10, "A", 0)
        val c = launch()
        c.f.tap(0)
        c.f.bar(R.id.menuItemAddPhrase)
        val e = editor(c)
        e.second.fill("Greeting", "Hello there")
        done(c, e)
        assertEquals(listOf("Hello there"), c.f.rows())
        assertEquals("Greeting", c.f.row(0).detail.text.toString())
        // The new phrase goes only inside A; the top level still has just A.
        assertEquals(listOf("A"), orders(-10).map { it.first })
    }

    @Test fun editPhraseAndRenameFolder() {
        val a = add(-10, "A", 0)
        add(a, "old text", title = "old")
        val c = launch()
        c.f.tap(0)
        // Item 1 of the menu is Edit; for a phrase it opens the editor filled with the stored
        // title and text.
        assertEquals(listOf("Delete", "Edit", "Copy", "Cut"), c.f.menu(0, 1))
        val e = editor(c)
        assertEquals("old", e.second.findViewById<EditText>(R.id.phrase_item_title_edit_text).text.toString())
        assertEquals("old text", e.second.findViewById<EditText>(R.id.phrase_item_phrase_edit_text).text.toString())
        e.second.fill("new", "new text")
        done(c, e)
        assertEquals(listOf("new text"), c.f.rows())
        assertEquals(listOf("A"), orders(-10).map { it.first })
        c.f.upDirectoryButton.performClick(); idle()
        // For a folder the same Edit item opens a rename dialog prefilled with the current name
        // instead of the editor.
        assertEquals(listOf("Delete", "Edit", "Copy", "Cut"), c.f.menu(0, 1))
        val d = dialog(c.get())
        assertEquals("A", d.name().text.toString())
        d.name().setText("Renamed")
        d.press(BUTTON_POSITIVE)
        assertEquals(listOf("Renamed"), c.f.rows())
    }

    @Test fun tappingAPhraseCopiesIt() {
        add(-10, "abcdefghijklmnopqrstuvwxy")
        val c = launch()
        c.f.tap(0)
        val cm = ctx.getSystemService(ClipboardManager::class.java)
        assertEquals("abcdefghijklmnopqrstuvwxy", cm.primaryClip!!.getItemAt(0).text.toString())
        // The 25-letter phrase is copied in full, but the toast shows only its first 20
        // characters, "abcdefghijklmnopqrst", with no ellipsis.
        assertEquals("Copied to the clipboard : abcdefghijklmnopqrst", ShadowToast.getTextOfLatestToast())
        assertFalse(c.get().isFinishing)
    }

    @Test fun tappingAPhraseFinishesWhenAskedOrReturnsItToTheKeyboard() {
        add(-10, "hi")
        // The first launch finishes on tap because finish_when_selected is on, and it shows no
        // toast because show_toast is off.
        getDefaultPreferences(ctx).edit().putBoolean("finish_when_selected", true).putBoolean("show_toast", false).commit()
        launch().apply { f.tap(0); assertTrue(get().isFinishing) }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        getDefaultPreferences(ctx).edit().putBoolean("finish_when_selected", false).commit()
        // With finish_when_selected off, the intercept action alone makes the tap return the
        // phrase as an OK result under replace_key and finish the activity.
        val c = launch(Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT").setClass(ctx, MainActivity::class.java))
        c.f.tap(0)
        assertTrue(c.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).resultCode)
        assertEquals("hi", shadowOf(c.get()).resultIntent.getStringExtra("replace_key"))
    }

    @Test fun deleteAfterConfirming() {
        add(-10, "keep")
        add(-10, "gone")
        val c = launch()
        // Row 1 is "gone"; item 0 is Delete, which acts only after the positive button of its
        // confirm dialog.
        c.f.menu(1, 0)
        dialog(c.get()).press(BUTTON_POSITIVE)
        assertEquals(listOf("keep"), c.f.rows())
    }

    @Test fun deletingAFolderTakesItsDirectItemsAndRenumbers() {
        add(-10, "first")
        val a = add(-10, "A", 0)
        add(-10, "last")
        val inner = add(a, "inner", 0)
        add(a, "child")
        add(inner, "grandchild")
        // Deleting folder A from the middle leaves the top-level rows renumbered 0 and 1 with no
        // gap.
        val c = launch()
        c.f.menu(1, 0)
        dialog(c.get()).press(BUTTON_POSITIVE)
        assertEquals(listOf("first" to 0, "last" to 1), orders(-10))
        // A's direct children are removed, while the grandchild under the inner folder keeps its
        // row.
        assertEquals(emptyList<Any>(), orders(a))
        assertEquals(listOf("grandchild"), orders(inner).map { it.first })
    }

    @Test fun copyThenPasteInAnotherFolder() {
        val a = add(-10, "A", 0)
        val b = add(-10, "B", 0)
        add(a, "P")
        val c = launch()
        c.f.tap(0)
        val paste = c.f.navView.menu.findItem(R.id.action_bottom_paste)
        // Paste stays disabled until something has been copied or cut.
        assertFalse(paste.isEnabled)
        c.f.menu(0, 2)
        assertEquals("Copied: open a folder and tap Paste", ShadowToast.getTextOfLatestToast())
        assertTrue(paste.isEnabled)
        c.f.upDirectoryButton.performClick(); idle()
        c.f.tap(1)
        c.f.bar(R.id.action_bottom_paste)
        assertEquals(listOf("P"), c.f.rows())
        assertEquals(listOf("P"), orders(a).map { it.first })
        // Copy leaves the source in A and puts a second P into B.
        assertEquals(listOf("P"), orders(b).map { it.first })
    }

    @Test fun cutMovesOnceWhileCopyPastesAgain() {
        val a = add(-10, "A", 0)
        add(a, "P")
        add(-10, "Q")
        val c = launch()
        c.f.tap(0)
        // Item 3 is Cut; after the paste at the top level, P leaves A and is appended after A and
        // Q.
        c.f.menu(0, 3)
        assertEquals("Cut: open a folder and tap Paste", ShadowToast.getTextOfLatestToast())
        c.f.upDirectoryButton.performClick(); idle()
        c.f.bar(R.id.action_bottom_paste)
        assertEquals(listOf("A", "Q", "P"), c.f.rows())
        assertEquals(emptyList<Any>(), orders(a))
        val paste = c.f.navView.menu.findItem(R.id.action_bottom_paste)
        // A cut can be pasted only once, so paste is disabled again.
        assertFalse(paste.isEnabled)
        // A copied row keeps paste enabled after use, so copying Q (row 1) and pasting twice
        // appends Q twice, with orders 3 and 4.
        c.f.menu(1, 2)
        c.f.bar(R.id.action_bottom_paste)
        c.f.bar(R.id.action_bottom_paste)
        assertEquals(listOf("A" to 0, "Q" to 1, "P" to 2, "Q" to 3, "Q" to 4), orders(-10))
    }

    // The callback ItemTouchHelper drives when a row's handle is dragged.
    private fun PhraseListFragment.dragCallback() = (0 until recyclerView.itemDecorationCount)
        .map { recyclerView.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        .let { ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(it) as ItemTouchHelper.Callback }
    /**
     * makeMovementFlags stores the drag directions 16 bits up, so a non-zero shifted value means
     * row 0 can be dragged.
     */
    private fun PhraseListFragment.canDrag() = dragCallback().getMovementFlags(recyclerView, row(0)) shr 16 != 0

    @Test fun draggingReordersAndStays() {
        add(-10, "one"); add(-10, "two"); add(-10, "three")
        val c = launch()
        val rv = c.f.recyclerView
        val cb = c.f.dragCallback()
        val held = c.f.row(0)
        assertTrue(c.f.canDrag())
        // Moving the held row to position 1 and then 2 steps it past both others; clearView ends
        // the drag, after which the table holds the new order as 0, 1, 2.
        cb.onMove(rv, held, c.f.row(1)); idle()
        cb.onMove(rv, held, c.f.row(2)); idle()
        cb.clearView(rv, held)
        assertEquals(listOf("two" to 0, "three" to 1, "one" to 2), orders(-10))
        // Recreate shows the new order is read back from storage.
        c.recreate(); idle()
        assertEquals(listOf("two", "three", "one"), c.f.rows())
    }

    @Test fun lockTogglesAndStopsDragging() {
        add(-10, "one")
        val c = launch()
        val lock = c.f.navView.menu.findItem(R.id.action_bottom_lock)
        // The lock is stored as "locked_list_order" in the data preferences, and the menu item's
        // title and icon follow it: locked shows the pin and unlocked the crossed pin.
        c.f.bar(R.id.action_bottom_lock)
        assertTrue(getDataPreferences(ctx).getBoolean("locked_list_order", false))
        assertEquals("Order locked", lock.title.toString())
        assertEquals(R.drawable._baseline_pin_24, shadowOf(lock.icon).createdFromResId)
        assertFalse(c.f.canDrag())
        c.f.bar(R.id.action_bottom_lock)
        assertFalse(getDataPreferences(ctx).getBoolean("locked_list_order", true))
        assertEquals("Order unlocked", lock.title.toString())
        assertEquals(R.drawable._baseline_pin_24_crossed, shadowOf(lock.icon).createdFromResId)
        assertTrue(c.f.canDrag())
    }

    @Test fun editorDoneWhenEmptyAndBackOrUpWithText() {
        val c = launch()
        c.f.bar(R.id.menuItemAddPhrase)
        val e = editor(c)
        // Done on an empty editor adds nothing to the list.
        done(c, e)
        assertEquals(emptyList<Any>(), c.f.rows())
        for (up in listOf(false, true)) {
            // Each round builds a fresh editor from the same intent because the previous one has
            // finished. With unsaved text, the first back or up press opens a dialog whose
            // negative button keeps the editor open, and the second press offers Discard, which
            // closes it.
            val ed = Robolectric.buildActivity(ItemAddEditActivity::class.java, e.first).setup().get()
            ed.fill("", "draft")
            if (up) shadowOf(ed).clickMenuItem(android.R.id.home) else ed.onBackPressed()
            idle()
            dialog(ed).press(BUTTON_NEGATIVE)
            assertFalse(ed.isFinishing)
            if (up) shadowOf(ed).clickMenuItem(android.R.id.home) else ed.onBackPressed()
            idle()
            assertEquals("Discard", dialog(ed).getButton(BUTTON_POSITIVE).text.toString())
            dialog(ed).press(BUTTON_POSITIVE)
            assertTrue(ed.isFinishing)
        }
    }
}
