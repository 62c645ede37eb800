/*
 * Moves both tables to and from one JSON document chosen through the system file picker. Picker
 * results come back to onActivityResult, where request code 9 leads to exportTo and 10 leads to
 * importFrom. Before picker 10 starts, the import path goes through a storage permission request
 * (code 4) and then the notice dialog (8), whose positive button opens the picker. Any exception
 * on either path ends in the same import_error toast.
 */
package com.lorrevo.apps.phraselist

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.phrase.DialogResultCallback
import app.phrase.ExportImportClickListener
import app.phrase.ListDatabase
import org.json.JSONArray
import org.json.JSONObject

/**
 * Exports the phrases and the clipboard history to a JSON file the user picks, and imports such a
 * file in place of the app's data.
 */
class ExportImportActivity : AppCompatActivity(), DialogResultCallback {

    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    val fileName = "phrase_list.json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_export_import)
        findViewById<Button>(R.id.export_button).setOnClickListener(ExportImportClickListener(this, 0))
        findViewById<Button>(R.id.import_button).setOnClickListener(ExportImportClickListener(this, 1))
    }

    // Dialog 8 is the import notice: its positive button opens the file picker.
    override fun onDialogResult(tag: String, requestCode: Int, result: Bundle, dialog: Dialog?, extras: Bundle?) {
        // result_bundle holds the pressed button. Any other button, or any dialog other than 8,
        // does nothing.
        if (requestCode == 8 && result.getInt("result_bundle") == DialogInterface.BUTTON_POSITIVE) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 10)
        }
    }

    override fun onDialogDismissed(tag: String) {
        // nothing to do.
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as after a cancelled request, counts as refused as well.
        if (requestCode == 4 && grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.import_error), Toast.LENGTH_SHORT).show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker, or one that returns no URI, ends quietly with no toast.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        try {
            when (requestCode) {
                9 -> exportTo(uri)
                10 -> importFrom(uri)
            }
        } catch (e: Exception) {
            Toast.makeText(this, getString(R.string.import_error), Toast.LENGTH_SHORT).show()
        }
    }

    private fun exportTo(uri: Uri) {
        val db = ListDatabase.phraseProvider.openSecondaryDatabase(this)
        val data = JSONObject()
        for (table in TABLES) {
            val rows = JSONArray()
            db.database!!.query(table, COLUMNS, null, null, null, null, "_id").use { cursor ->
                while (cursor.moveToNext()) {
                    val row = JSONObject()
                    // Null columns are left out of the row object, and every other value is
                    // written as a string, so a data_order of 3 is stored as "3".
                    COLUMNS.forEachIndexed { i, column -> if (!cursor.isNull(i)) row.put(column, cursor.getString(i)) }
                    rows.put(row)
                }
            }
            data.put(table, rows)
        }
        db.close()
        contentResolver.openOutputStream(uri)!!.use { it.write(data.toString().toByteArray()) }
    }

    // Replaces both tables with the file's rows in one transaction; a bad file changes nothing.
    private fun importFrom(uri: Uri) {
        // The whole file is read and parsed before the database is opened, so a file that cannot
        // be read or parsed fails before any row is deleted.
        val data = JSONObject(contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) })
        val db = ListDatabase.phraseProvider.openSecondaryDatabase(this)
        val database = db.database!!
        database.beginTransaction()
        try {
            for (table in TABLES) {
                database.delete(table, null, null)
                // A table missing from the file throws here. The transaction then ends without
                // setTransactionSuccessful, so the table already emptied and refilled is rolled
                // back as well.
                val rows = data.getJSONArray(table)
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    val values = ContentValues()
                    // Columns missing from a row are left out of the insert. _id is kept when
                    // present, so rows get their exported ids back.
                    for (column in COLUMNS) if (row.has(column)) values.put(column, row.getString(column))
                    database.insertOrThrow(table, null, values)
                }
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            db.close()
        }
    }

    companion object {
        /**
         * COLUMNS is also the query projection, so cursor index i in exportTo is COLUMNS[i]. The
         * same names are the JSON keys that both methods use.
         */
        val TABLES = arrayOf("phrase_list", "clipboard_list")
        val COLUMNS = arrayOf("_id", "parent_folder_id", "displayed_name", "data_type", "data_order", "created_at", "updated_at", "data_content")
    }
}
