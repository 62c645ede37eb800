package com.lorrevo.apps.phraselist

import android.content.Context
import android.os.Bundle
import android.preference.EditTextPreference
import android.util.AttributeSet
import app.phrase.ButtonEnableWatcher

/**
 * An EditTextPreference whose OK button stays disabled while the text is shorter than minLength
 * (the preference's minLength attribute).
 */
@Suppress("DEPRECATION")
class CustomEditTextPreference(context: Context, attrs: AttributeSet) : EditTextPreference(context, attrs) {

    @JvmField
    val minLength = attrs.getAttributeIntValue(null, "minLength", 0)

    init {
        // The watcher gets the preference itself so that it can read minLength.
        editText.addTextChangedListener(ButtonEnableWatcher(this))
    }

    override fun showDialog(state: Bundle?) {
        super.showDialog(state)
        // Applies the rule to the text the dialog opens with.
        editText.text = editText.text
    }
}
