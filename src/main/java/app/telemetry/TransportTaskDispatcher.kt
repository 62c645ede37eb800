/*
 * Routes several callback interfaces to a kind and two held values, source and payload, whose
 * expected types depend on the callback invoked. apply loads events for one transport context from
 * SQLite, tops up the batch from other priorities up to the store's limit, and attaches each
 * event's metadata. execute either deletes events by id or records invalid-payload counts,
 * depending on kind. then dispatches Remote Config task steps for kind 4, kind 5 or any other
 * kind. onComplete copies Remote Config values into SharedPreferences.
 */
package app.telemetry

import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient

import d2.y_2

import java.util.Date

/**
 * 保持した2つの値を使って各コールバックの処理を行うクラス。
 * execute と then は kind によって処理を切り替える。
 */
class TransportTaskDispatcher(
    @JvmField val kind: Int,
    @JvmField val source: Any?,
    @JvmField val payload: Any?,
) : H.b_2, G.i_2, CallbackToFutureAdapter.Resolver<Any?>, Continuation<Any?, Any?>, OnCompleteListener<Any?> {

    /**
     * Reads up to config.b events at the context's own priority first. It then asks each other w.c
     * priority, in declaration order, only for the room still left. For example, with a limit of
     * 100 and 70 events found, the next priority is asked for at most 30, and the loop stops once
     * the list is full.
     */
    override fun apply(o: Any?): Any? {
        val database = o as SQLiteDatabase
        val store = source as G.k_2
        val config = store.d
        val limit = config.b
        val transportContext = payload as z.q_2
        val context = transportContext as z.j_2
        val events = store.d(database, context, limit)
        for (priority in w.c.values()) {
            if (priority != context.c) {
                val size = events.size
                val remaining = config.b - size
                if (remaining <= 0) {
                    break
                }
                val current = transportContext as z.j_2
                val backendName = current.a
                // A null backend name or priority aborts the whole load with a
                // NullPointerException naming the field.
                if (backendName == null) {
                    throw NullPointerException("Null backendName")
                }
                if (priority == null) {
                    throw NullPointerException("Null priority")
                }
                events.addAll(store.d(database, z.j_2(backendName, current.b, priority), remaining))
            }
        }
        val map = HashMap<Long, MutableSet<G.j_2>>()
        // Joins every collected event id into an IN clause; ids 4, 9 and 12 give "event_id IN
        // (4,9,12)".
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            builder.append((events[i] as G.b_2).a)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        )
        try {
            // Collects name/value pairs into a set per event id. The cursor is closed in finally
            // even if reading a row throws.
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                var set = map[eventId]
                if (set == null) {
                    set = HashSet()
                    map[eventId] = set
                }
                set.add(G.j_2(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Events with no metadata row stay unchanged. For each other event, every pair is passed
        // to j on the object from event.c.c(), and n's result replaces the event in place, keeping
        // its id and b value.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next() as G.b_2
            if (!map.containsKey(event.a)) {
                continue
            }
            val eventBuilder = event.c.c()
            val id = event.a
            for (metadata in map[id]!!) {
                eventBuilder.j(metadata.a, metadata.b)
            }
            val built = eventBuilder.n()
            iterator.set(G.b_2(id, event.b as z.j_2, built))
        }
        return events
    }

    /**
     * Gives the completer, source as a y_2, and payload to CoroutineAdapterKt.a. Whatever that
     * returns serves as the future's debug tag.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? =
        CoroutineAdapterKt.a(source as y_2, payload, completer)

    override fun execute(): Any? {
        when (kind) {
            // Kind 0 deletes the events whose ids are in payload, with the list formatted by
            // G.k_2.g. An empty iterable skips the statement entirely.
            0 -> {
                val store = (source as F.n_2).c_3 as G.k_2
                val ids = payload as Iterable<*>
                if (ids.iterator().hasNext()) {
                    val sql = "DELETE FROM events WHERE _id in " + G.k_2.g(ids)
                    store.a().compileStatement(sql).execute()
                }
                return null
            }
            else -> {
                // Any other kind treats payload as a map from key to Int count and records each
                // count with reason INVALID_PAYLOD in the uploader's store. An empty map records
                // nothing.
                val uploader = source as F.n_2
                for (entry in (payload as Map<*, *>).entries) {
                    val count = (entry.value as Int).toLong()
                    val reason = C.d.INVALID_PAYLOD
                    val key = entry.key as String
                    (uploader.i as G.k_2).e(count, reason, key)
                }
                return null
            }
        }
    }

    /**
     * Copies the listed Remote Config keys as longs into preferences prefixed "remote_config_",
     * whatever the task's outcome. Each value is applied in its own edit. An exception stops the
     * remaining copies and is swallowed, so values copied before it stay written.
     */
    override fun onComplete(task: Task<Any?>) {
        val preferences = source as SharedPreferences
        val remoteConfig = payload as FirebaseRemoteConfig
        task.isSuccessful
        try {
            preferences.edit().putLong("remote_config_all_adsMaxClickTimes", remoteConfig.getLong("all_adsMaxClickTimes")).apply()
            preferences.edit().putLong("remote_config_all_adsClickCountMinutes", remoteConfig.getLong("all_adsClickCountMinutes")).apply()
            preferences.edit().putLong("remote_config_all_adsHiddenMinutes", remoteConfig.getLong("all_adsHiddenMinutes")).apply()
            preferences.edit().putLong("remote_config_ads_impression_max_times", remoteConfig.getLong("ads_impression_max_times")).apply()
            preferences.edit().putLong(
                "remote_config_ads_impression_count_interval_minutes",
                remoteConfig.getLong("ads_impression_count_interval_minutes")
            ).apply()
            preferences.edit().putLong("remote_config_ads_is_adaptive_banners", remoteConfig.getLong("ads_is_adaptive_banners")).apply()
            preferences.edit().putLong("remote_config_ads_own_is_adaptive_banners", remoteConfig.getLong("ads_own_is_adaptive_banners"))
                .apply()
        } catch (e: Exception) {
        }
    }

    /**
     * Kind 4 passes payload as a Date, and kind 5 passes it as a header map, to the matching
     * ConfigFetchHandler step. Every other kind passes the task to ConfigRealtimeHttpClient.a with
     * payload as a second Task.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? = when (kind) {
        4 -> ConfigFetchHandler.c(source as ConfigFetchHandler, payload as Date, task)
        5 -> {
            val headers = payload as HashMap<*, *>
            ConfigFetchHandler.d(source as ConfigFetchHandler, headers, task)
        }
        else -> ConfigRealtimeHttpClient.a(source as ConfigRealtimeHttpClient, payload as Task<Any?>, task)
    }
}
