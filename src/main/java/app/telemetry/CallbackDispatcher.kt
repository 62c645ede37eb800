/*
 * Adapts one held target object to many callback interfaces, so a single instance can be passed
 * wherever any of them is expected. Each override casts target to the type that callback needs and
 * forwards to it, so a target of the wrong type fails with a ClassCastException when the callback
 * fires. Only execute switches on kind: kinds 0, 1 and 2 and the fallback each run SQLite work
 * against a G.k_2 store inside a transaction. That transaction is marked successful only after
 * every statement returns, and endTransaction always runs in finally. Kind 1 also creates a
 * dispatcher whose apply records per-transport counts before old events are deleted.
 */
package app.telemetry

import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.core.os.CancellationSignal
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityManagerCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentKt
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.SpecialEffectsController
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.lorrevo.apps.phraselist.SettingsActivity

import app.logging.Logger
import app.phrase.AdManager
import app.phrase.AlertDialogBuilder
import app.phrase.NotificationHelper

/**
 * 複数のコールバック用インターフェースを実装し、保持した対象を使って処理を行うオブジェクト。
 * execute は kind によって処理を切り替える。
 */
class CallbackDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) :
    H.b_2, G.i_2, Interpolator, InputConnectionCompat.OnCommitContentListener,
    FragmentResultListener, CancellationSignal.OnCancelListener, c0.m, Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?>, AccessibilityManagerCompat.TouchExplorationStateChangeListener,
    o0.d, ActivityResultCallback<Any?> {

    /**
     * The boolean result comes straight from NavigationUI.c, with target used as the
     * NavController.
     */
    override fun a(item: MenuItem): Boolean = NavigationUI.c(target as NavController, item)

    /**
     * Expects the cursor from the GROUP BY query in execute kind 1: column 0 is a count and column
     * 1 a transport name. Each row goes to the store's e with reason MESSAGE_TOO_OLD, so a row (5,
     * "t1") records 5 for "t1". The result is always null.
     */
    override fun apply(o: Any?): Any? {
        val cursor = o as Cursor
        val store = target as G.k_2
        while (cursor.moveToNext()) {
            val count = cursor.getInt(0)
            val transportName = cursor.getString(1)
            store.e(count.toLong(), C.d.MESSAGE_TOO_OLD, transportName)
        }
        return null
    }

    override fun execute(): Any? = when (kind) {
        0 -> {
            // Kind 0 reads every row of log_event_dropped and hands the cursor to G.k_2.h with an
            // E.b_2 built from the store, an empty map and a fresh C.a_2. The outcome is cast to
            // C.b_2 and returned after commit.
            val store = target as G.c as G.k_2
            val builder = C.a_2()
            val map = HashMap<Any?, Any?>()
            val database = store.a()
            database.beginTransaction()
            val metrics = try {
                val result = G.k_2.h(
                    database.rawQuery(
                        "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                        arrayOf<String>()
                    ),
                    E.b_2(store, map, builder, 3)
                ) as C.b_2
                // This line is reached only if h returns without throwing, so endTransaction
                // commits only after a complete pass.
                database.setTransactionSuccessful()
                result
            } finally {
                database.endTransaction()
            }
            metrics
        }
        1 -> {
            val store = target as G.d as G.k_2
            // The cutoff is store.b.a() minus store.d.d. For example, 10,000 minus 3,000 gives
            // 7,000, so events with timestamp_ms below 7,000 are first counted and then deleted.
            val cutoff = store.b.a() - store.d.d
            val database = store.a()
            database.beginTransaction()
            val deleted = try {
                val args = arrayOf(cutoff.toString())
                // Per-transport counts go through a new CallbackDispatcher on the same store,
                // whose apply records them before the delete. The same args array binds the cutoff
                // in both statements, so both select the same rows.
                G.k_2.h(
                    database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    ),
                    CallbackDispatcher(store, 4)
                )
                // The number of deleted rows becomes execute's result for kind 1.
                val count = database.delete("events", "timestamp_ms < ?", args)
                database.setTransactionSuccessful()
                count
            } finally {
                database.endTransaction()
            }
            deleted
        }
        2 -> {
            // Kind 2 clears every drop-count row and stamps last_metrics_upload_ms with
            // store.b.a(). Both statements are in one transaction, so they commit together or not
            // at all.
            val store = (target as F.n_2).i as G.k_2
            val database = store.a()
            database.beginTransaction()
            try {
                database.compileStatement("DELETE FROM log_event_dropped").execute()
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.a())
                    .execute()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            null
        }
        else -> {
            // Any other kind loads each distinct transport context that has at least one event,
            // because of the join on events, and maps rows with G.g_2(0).
            val initializer = target as F.q_2
            val database = (initializer.b as G.k_2).a()
            database.beginTransaction()
            val contexts = try {
                val result = G.k_2.h(
                    database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    ),
                    G.g_2(0)
                ) as List<*>
                database.setTransactionSuccessful()
                result
            } finally {
                database.endTransaction()
            }
            // This loop runs after endTransaction, so the c.a calls with 1 and false are outside
            // the database transaction.
            for (transportContext in contexts) {
                initializer.c.a(transportContext as z.q_2, 1, false)
            }
            null
        }
    }

    /**
     * Passes target as a String, together with f, to Transition.d.
     */
    override fun getInterpolation(f: Float): Float = Transition.d(target as String, f)

    /**
     * A true result calls NotificationHelper.onPermissionGranted. A false result builds a dialog
     * on the SettingsActivity target with cancelable off and dismissOnButtonClick on.
     */
    override fun onActivityResult(o: Any?) {
        val granted = o as Boolean
        if (granted) {
            NotificationHelper.onPermissionGranted()
        } else {
            val activity = target as SettingsActivity
            val dialog = AlertDialogBuilder(activity)
            // The title, message and button labels are string resources looked up by numeric id on
            // the activity.
            val title: String = activity.getString(2131886168)
            dialog.title = title
            val message: String = activity.getString(2131886340)
            dialog.message = message
            dialog.setStyle(16)
            val positiveText: String = activity.getString(2131886180)
            dialog.positiveButtonText = positiveText
            val negativeText: String = activity.getString(2131886141)
            dialog.negativeButtonText = negativeText
            dialog.cancelable = false
            dialog.dismissOnButtonClick = true
            dialog.show()
        }
    }

    override fun onCancel() {
        SpecialEffectsController.Operation.a(target as SpecialEffectsController.Operation)
    }

    override fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean =
        InputConnectionCompat.a(target as View, inputContentInfo, flags, opts)

    /**
     * Logs both fields of the error under the "gdpr" tag, then resets isRequestingConsent on the
     * AdManager target to false.
     */
    override fun onConsentInfoUpdateFailure(error: o0.h_2) {
        Logger.log(
            "gdpr",
            String.format("requestConsentInfoUpdate failed:%s :%s", *arrayOf<Any?>(error.a, error.b))
        )
        (target as AdManager).isRequestingConsent = false
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        FragmentKt.a(target as L0.c, requestKey, result)
    }

    /**
     * The value 2 is ViewCompat's IMPORTANT_FOR_ACCESSIBILITY_NO and 1 is _YES, so the view is
     * hidden from accessibility while touch exploration is on. Nothing changes when delegate.h is
     * null or j2.a_2.s accepts it.
     */
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        val delegate = target as l0.j_2
        val textView = delegate.h
        if (textView != null && !j2.a_2.s(textView)) {
            val mode = if (enabled) 2 else 1
            ViewCompat.setImportantForAccessibility(delegate.d, mode)
        }
    }

    /**
     * This then is the SuccessContinuation form: it takes a plain value, casts it to
     * ConfigContainer and returns the Task from ConfigFetchHandler.b.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(o: Any?): Task<Any?> =
        ConfigFetchHandler.b(target as ConfigFetchHandler.FetchResponse, o as ConfigContainer) as Task<Any?>

    /**
     * This then is the Continuation form: it takes the finished task and returns
     * FirebaseRemoteConfig.e's result for it and the target task.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? = FirebaseRemoteConfig.e(target as Task<Any?>, task)
}
