/*
 * Wraps one SQLiteDatabase and its helper, for either the clipboard history table clipboard_list
 * (kind 0) or the phrase table phrase_list (any other kind). The caller sets helper, calls open()
 * to get a writable database, runs its operations, then calls close(). While database is null, the
 * ?. calls skip the work: inserts and queries return null, getNextOrder returns -1 and
 * getPhraseById throws. Only insertRow picks its table by kind, and every other query or change
 * targets phrase_list. All members lock on the instance itself, so nested calls such as
 * insertModel into insertRow share one reentrant lock.
 */
package app.phrase

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import calendar.DatabaseProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// kind が 0 ならクリップボード履歴、それ以外ならフレーズのテーブルを扱う
class ListDatabase(val kind: Int) {
    /**
     * Must be assigned before open(), which only takes database from it and creates nothing else.
     */
    var helper: PhraseDatabaseHelper? = null
    /**
     * Null until open() succeeds and again after close(); every query and change goes through this
     * connection.
     */
    var database: SQLiteDatabase? = null

    /**
     * clipboardProvider is the provider saveClipboardToList opens the history database through.
     */
    companion object {
        val clipboardProvider = DatabaseProvider(17)
        val phraseProvider = DatabaseProvider(19)
    }

    /**
     * Closes the database only if it is still open, then the helper, swallowing failures from
     * either, and nulls both fields. After this, open() does nothing until helper is assigned
     * again.
     */
    fun close() {
        when (kind) {
            0 -> {
                synchronized(this) {
                    if (database != null && database!!.isOpen) {
                        try {
                            database?.close()
                        } catch (e: Exception) {
                            // 例外は無視する
                        }
                    }
                    try {
                        helper?.close()
                    } catch (e: Exception) {
                        // 例外は無視する
                    }
                    database = null
                    helper = null
                }
            }
            else -> {
                synchronized(this) {
                    if (database != null && database!!.isOpen) {
                        try {
                            database?.close()
                        } catch (e: Exception) {
                            // 例外は無視する
                        }
                    }
                    try {
                        helper?.close()
                    } catch (e: Exception) {
                        // 例外は無視する
                    }
                    database = null
                    helper = null
                }
            }
        }
    }

    /**
     * Returns one more than the largest data_order in phrase_list, e.g. 5 when the highest order
     * is 4, or -1 when no database is open. It reads phrase_list even for kind 0.
     */
    fun getNextOrder(): Int {
        synchronized(this) {
            var maxOrder = -1
            // MAX yields a single row, so the loop body runs at most once.
            database?.rawQuery("SELECT MAX(data_order) FROM phrase_list", null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val index = 0
                    maxOrder = cursor.getInt(index) + 1
                }
            }
            return maxOrder
        }
    }

    /**
     * Throws UninitializedPropertyAccessException when no row matches or no database is open,
     * because phraseListModel is then never assigned; callers must pass an existing id.
     */
    @Synchronized
    fun getPhraseById(id: Int): PhraseListModel {
        lateinit var phraseListModel: PhraseListModel
        queryPhrase(arrayOf(id.toString()))?.use { cursor ->
            while (cursor.moveToNext()) {
                // Columns are read by position, so this relies on phrase_list keeping its columns
                // in the order of PhraseListModel's constructor arguments.
                val idColumn = 0
                val parentFolderIdColumn = 1
                val displayedNameColumn = 2
                val dataTypeColumn = 3
                val dataOrderColumn = 4
                val createdAtColumn = 5
                val updatedAtColumn = 6
                val dataContentColumn = 7
                phraseListModel = PhraseListModel(
                    cursor.getInt(idColumn),
                    cursor.getInt(parentFolderIdColumn),
                    cursor.getString(displayedNameColumn),
                    cursor.getInt(dataTypeColumn),
                    cursor.getInt(dataOrderColumn),
                    cursor.getString(createdAtColumn),
                    cursor.getString(updatedAtColumn),
                    cursor.getString(dataContentColumn)
                )
            }
        }
        return phraseListModel
    }

    /**
     * On the first call database is still null, so disableWriteAheadLogging does nothing; it only
     * takes effect when open() runs again on an open instance, and that later call keeps the
     * existing connection.
     */
    fun open() {
        when (kind) {
            0 -> {
                synchronized(this) {
                    database?.disableWriteAheadLogging()
                    if (database == null) {
                        helper?.let { _helper ->
                            database = _helper.writableDatabase
                        }
                    }
                }
            }
            else -> {
                synchronized(this) {
                    database?.disableWriteAheadLogging()
                    if (database == null) {
                        helper?.let { _helper ->
                            database = _helper.writableDatabase
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the new row id, -1 when an exception was caught (SQLiteDatabase.insert also returns
     * -1 for its own errors), or null when no database is open. No timestamp columns are written
     * here.
     */
    fun insertRow(parentFolderId: Int?, displayedName: String?, dataType: Int, dataOrder: Int?, dataContent: String?): Long? {
        when (kind) {
            0 -> {
                synchronized(this) {
                    var insertId: Long? = null
                    // Each insert gets its own transaction; if setTransactionSuccessful is not
                    // reached, endTransaction rolls the insert back.
                    database?.beginTransaction()
                    try {
                        val values = ContentValues().apply {
                            put("parent_folder_id", parentFolderId)
                            put("displayed_name", displayedName)
                            put("data_type", dataType)
                            put("data_order", dataOrder)
                            put("data_content", dataContent)
                        }
                        insertId = database?.insert("clipboard_list", null, values)
                        database?.setTransactionSuccessful()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        insertId = -1
                    } finally {
                        database?.endTransaction()
                    }
                    return insertId
                }
            }
            else -> {
                synchronized(this) {
                    var insertId: Long? = null
                    database?.beginTransaction()
                    try {
                        val values = ContentValues().apply {
                            put("parent_folder_id", parentFolderId)
                            put("displayed_name", displayedName)
                            put("data_type", dataType)
                            put("data_order", dataOrder)
                            put("data_content", dataContent)
                        }
                        insertId = database?.insert("phrase_list", null, values)
                        database?.setTransactionSuccessful()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        insertId = -1
                    } finally {
                        database?.endTransaction()
                    }
                    return insertId
                }
            }
        }
    }

    /**
     * The model's id is not passed on, so this always adds a new row and returns what insertRow
     * returns.
     */
    @Synchronized
    fun insertModel(phraseListModel: PhraseListModel): Long? {
        return insertRow(
            phraseListModel.parentFolderId,
            phraseListModel.displayedName,
            phraseListModel.dataType,
            phraseListModel.dataOrder,
            phraseListModel.dataContent
        )
    }

    @Synchronized
    fun queryPhrase(whereArgs: Array<String>): Cursor? {
        val tableName = "phrase_list"
        val allColumns: Array<String>? = null // null で全カラムを取得する
        val selectionColumns = BaseColumns._ID + " like ?"
        val groupByColumns: String? = null
        val havingColumns: String? = null
        val orderBy: String? = null

        return database?.query(tableName, allColumns, selectionColumns, whereArgs, groupByColumns, havingColumns, orderBy)
    }

    /**
     * updated_at is set to the current local time as yyyy-MM-dd HH:mm:ss in the default locale,
     * and created_at is left as it is. An id with no row updates nothing and reports no error.
     */
    @Synchronized
    fun updatePhrase(id: Int, parentFolderId: Int?, displayedName: String?, dataType: Int, dataOrder: Int?, dataContent: String?) {
        database?.beginTransaction()

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val updatedAt = sdf.format(Date())
            val values = ContentValues().apply {
                put("parent_folder_id", parentFolderId)
                put("displayed_name", displayedName)
                put("data_type", dataType)
                put("data_order", dataOrder)
                put("updated_at", updatedAt)
                put("data_content", dataContent)
            }
            database?.update("phrase_list", values, BaseColumns._ID + " = ?", arrayOf(id.toString()))
            database?.setTransactionSuccessful()
        } catch (e: Exception) {
            // After an exception the transaction ends without being marked successful, so nothing
            // from this update is kept.
            e.printStackTrace()
        } finally {
            database?.endTransaction()
        }
    }

    /**
     * A model without an id is ignored silently.
     */
    @Synchronized
    fun updateModel(phraseListModel: PhraseListModel) {
        val id = phraseListModel.id
        if (id != null) {
            updatePhrase(
                id,
                phraseListModel.parentFolderId,
                phraseListModel.displayedName,
                phraseListModel.dataType,
                phraseListModel.dataOrder,
                phraseListModel.dataContent
            )
        }
    }

    /**
     * The phrases and folders directly in the given folder, in their list order.
     */
    @Synchronized
    fun getAllByParent(parentId: String): Cursor? {
        // The caller owns the returned cursor and must close it. Rows with equal data_order come
        // back in no fixed order.
        return database?.query("phrase_list", null, "parent_folder_id = ?", arrayOf(parentId), null, null, "data_order")
    }

    @Synchronized
    fun deleteModel(id: String) {
        // Removes only this row; rows naming it as parent_folder_id stay unless deleteChildItem is
        // called with the same id.
        database?.delete("phrase_list", BaseColumns._ID + " = ?", arrayOf(id))
    }

    // Only the rows directly in the folder; folders nested deeper keep their contents.
    @Synchronized
    fun deleteChildItem(parentId: String) {
        database?.delete("phrase_list", "parent_folder_id = ?", arrayOf(parentId))
    }

    /**
     * Keeps the newest limit rows of the clipboard history and deletes the rest.
     */
    @Synchronized
    fun deleteCopyItemsByPreferenceLimit(limit: String) {
        // limit must be a decimal number, or toLong throws NumberFormatException. Example: with 5
        // rows and limit "3", the 3 newest by created_at remain, ties going to the higher _id, and
        // 2 are deleted. "0" empties the table, while a negative value sets no bound in SQLite and
        // deletes nothing.
        database?.execSQL(
            "DELETE FROM clipboard_list WHERE _id NOT IN (SELECT _id FROM clipboard_list ORDER BY created_at DESC, _id DESC LIMIT ?)",
            arrayOf<Any>(limit.toLong())
        )
    }
}
