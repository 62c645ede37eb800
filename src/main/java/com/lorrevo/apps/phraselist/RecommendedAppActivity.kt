/*
 * Shows a scrolling page with three buttons, each given a RecommendedAppClickListener with its own
 * index. onCreate inflates the layout, checks that every required child view exists, keeps the
 * three buttons in an ActivityBinding and attaches the listeners. The up arrow finishes the
 * screen, and dialog callbacks are accepted but change nothing.
 */
package com.lorrevo.apps.phraselist

import android.app.Dialog
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import app.phrase.DialogResultCallback
import app.phrase.RecommendedAppClickListener
import ui.ActivityBinding

class RecommendedAppActivity : AppCompatActivity(), DialogResultCallback {

    // ViewBinding関連
    private lateinit var binding: ActivityBinding

    /**
     * Both branches are empty, so no dialog answer changes this screen.
     */
    override fun onDialogResult(
        tag: String,
        requestCode: Int,
        result: Bundle,
        dialog: Dialog?,
        extras: Bundle?
    ) {
        when (requestCode) {
            1 -> {}
            else -> {}
        }
    }

    override fun onDialogDismissed(tag: String) {
        // nothing to do.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131492895, null, false)
        // 必須ビューが見つからない場合の例外
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        // Each lookup throws a NullPointerException naming the missing view's resource if the
        // layout lacks it; text views and the inner layout are only checked, not kept.
        val firstButton = ViewBindings.findChildViewById<Button>(view, 2131296691)
            ?: throw missingView(2131296691)
        ViewBindings.findChildViewById<TextView>(view, 2131296692) ?: throw missingView(2131296692)
        ViewBindings.findChildViewById<TextView>(view, 2131296693) ?: throw missingView(2131296693)
        val secondButton = ViewBindings.findChildViewById<Button>(view, 2131296694)
            ?: throw missingView(2131296694)
        ViewBindings.findChildViewById<TextView>(view, 2131296695) ?: throw missingView(2131296695)
        ViewBindings.findChildViewById<TextView>(view, 2131296696) ?: throw missingView(2131296696)
        ViewBindings.findChildViewById<LinearLayout>(view, 2131296697) ?: throw missingView(2131296697)
        val thirdButton = ViewBindings.findChildViewById<Button>(view, 2131296698)
            ?: throw missingView(2131296698)
        ViewBindings.findChildViewById<TextView>(view, 2131296699) ?: throw missingView(2131296699)
        ViewBindings.findChildViewById<TextView>(view, 2131296700) ?: throw missingView(2131296700)
        val root = view as ScrollView
        // firstView, secondView and thirdView hold the buttons in the order they were found.
        binding = ActivityBinding(root, firstButton, secondButton, thirdButton, 14)

        setContentView(root)

        (binding.secondView as Button).setOnClickListener(RecommendedAppClickListener(this, 0))
        (binding.thirdView as Button).setOnClickListener(RecommendedAppClickListener(this, 1))
        (binding.firstView as Button).setOnClickListener(RecommendedAppClickListener(this, 2))

        // A failure while enabling the up arrow is ignored, and the screen still opens without it.
        supportActionBar?.apply {
            try {
                setDisplayHomeAsUpEnabled(true)
            } catch (e: Exception) {
            }
        }
    }
    /**
     * The up arrow closes the screen directly, without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
