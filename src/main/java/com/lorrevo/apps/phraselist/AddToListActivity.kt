package com.lorrevo.apps.phraselist

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.phrase.saveClipboardToList

/**
 * The notification's "add to list" button and the home-screen shortcut: saves the clipboard text
 * to the clipboard history and closes.
 */
class AddToListActivity : AppCompatActivity() {

    // The clipboard can be read only once the window has focus.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // isFinishing stops a second focus change from saving the same clipboard text again before
        // the activity goes.
        if (hasFocus && !isFinishing) {
            saveClipboardToList(true)
            finish()
        }
    }
}
