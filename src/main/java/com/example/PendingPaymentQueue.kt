/*
 * Keeps payment notification requests in a local SQLite table as a first-in-first-out queue that
 * lasts across app restarts. Callers add a PaymentNotificationRequest with enqueue, read a batch
 * of the oldest rows with their row ids through getPendingPayments, then pass each handled id to
 * dequeue. Every public method is synchronized on the instance and opens and closes the database
 * itself, so calls from different threads run one at a time and no connection stays open between
 * calls. Errors are printed, not thrown, and become false, an empty or partial list, a zero count,
 * or no effect.
 */
package com.example

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class PendingPaymentQueue(context: Context) {

    /**
     * Pairs a stored request with its autoincrement row id, which is the key dequeue needs to
     * delete that row.
     */
    data class QueueItem(
        val id: Int,
        val request: PaymentNotificationRequest
    )

    /**
     * New installs get the full version 3 schema from onCreate, while older databases reach the
     * same columns through onUpgrade.
     */
    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            // The UNIQUE constraint on the notification hash is what makes enqueue's
            // conflict-ignore insert reject a repeat of the same notification.
            val createQuery = "CREATE TABLE $TABLE_NAME(" +
                "$KEY_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "$KEY_SOURCE_APP TEXT," +
                "$KEY_COLLECTION_METHOD TEXT," +
                "$KEY_PACKAGE_NAME TEXT," +
                "$KEY_PAYER_NAME TEXT," +
                "$KEY_AMOUNT_TEXT TEXT," +
                "$KEY_AMOUNT REAL," +
                "$KEY_CURRENCY TEXT," +
                "$KEY_RAW_MESSAGE TEXT," +
                "$KEY_NOTIFICATION_HASH TEXT UNIQUE," +
                "$KEY_DETECTED_AT TEXT" +
                ")"
            db.execSQL(createQuery)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // The checks are independent, so a version 1 database gets both columns in order. Its
            // existing rows read 'notification' as their collection method and null as their
            // package name.
            if (oldVersion < 2) {
                db.execSQL(
                    "ALTER TABLE $TABLE_NAME ADD COLUMN $KEY_COLLECTION_METHOD TEXT NOT NULL DEFAULT 'notification'"
                )
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN $KEY_PACKAGE_NAME TEXT")
            }
        }
    }

    private val dbHelper = DatabaseHelper(context)

    @Synchronized
    fun enqueue(payment: PaymentNotificationRequest): Boolean {
        // Declared outside the try so the finally block can close whatever was opened, even when
        // the insert throws.
        var db: SQLiteDatabase? = null
        return try {
            db = dbHelper.writableDatabase
            val values = ContentValues().apply {
                put(KEY_SOURCE_APP, payment.sourceApp)
                put(KEY_COLLECTION_METHOD, payment.collectionMethod)
                put(KEY_PACKAGE_NAME, payment.packageName)
                put(KEY_PAYER_NAME, payment.payerName)
                put(KEY_AMOUNT_TEXT, payment.amountText)
                put(KEY_AMOUNT, payment.amount)
                put(KEY_CURRENCY, payment.currency)
                put(KEY_RAW_MESSAGE, payment.rawMessage)
                put(KEY_NOTIFICATION_HASH, payment.notificationHash)
                put(KEY_DETECTED_AT, payment.detectedAt)
            }
            // CONFLICT_IGNORE prevents duplicate exact notifications from being queued
            val rowId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE)
            // An insert returns -1 both for a duplicate hash and for other failures, so the lookup
            // below tells them apart. A duplicate returns true because the item is already queued,
            // and any other failure returns false.
            if (rowId != -1L) {
                true
            } else {
                // Check if it was ignored because it's a duplicate
                val cursor = db.query(
                    TABLE_NAME,
                    arrayOf(KEY_ID),
                    "$KEY_NOTIFICATION_HASH = ?",
                    arrayOf(payment.notificationHash),
                    null, null, null, "1"
                )
                cursor.use { it.moveToFirst() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            db?.close()
        }
    }

    @Synchronized
    fun getPendingPayments(limit: Int = 50): List<QueueItem> {
        val items = mutableListOf<QueueItem>()
        var db: SQLiteDatabase? = null
        try {
            db = dbHelper.readableDatabase
            // Clamps the batch size, so a limit of 0 or a negative value becomes 1 and 500 becomes
            // 100.
            val safeLimit = limit.coerceIn(1, 100)
            // Sort by rowid ascending to process from oldest to newest
            val selectQuery = "SELECT * FROM $TABLE_NAME ORDER BY $KEY_ID ASC LIMIT ?"
            val cursor = db.rawQuery(selectQuery, arrayOf(safeLimit.toString()))
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        // Columns are looked up by name because ALTER TABLE appends columns, so
                        // the order from SELECT * differs between upgraded and fresh databases.
                        val id = it.getInt(it.getColumnIndexOrThrow(KEY_ID))
                        val payment = PaymentNotificationRequest(
                            sourceApp = it.getString(it.getColumnIndexOrThrow(KEY_SOURCE_APP)),
                            collectionMethod = it.getString(it.getColumnIndexOrThrow(KEY_COLLECTION_METHOD)),
                            packageName = it.getString(it.getColumnIndexOrThrow(KEY_PACKAGE_NAME)),
                            payerName = it.getString(it.getColumnIndexOrThrow(KEY_PAYER_NAME)),
                            amountText = it.getString(it.getColumnIndexOrThrow(KEY_AMOUNT_TEXT)),
                            amount = it.getDouble(it.getColumnIndexOrThrow(KEY_AMOUNT)),
                            currency = it.getString(it.getColumnIndexOrThrow(KEY_CURRENCY)),
                            rawMessage = it.getString(it.getColumnIndexOrThrow(KEY_RAW_MESSAGE)),
                            notificationHash = it.getString(it.getColumnIndexOrThrow(KEY_NOTIFICATION_HASH)),
                            detectedAt = it.getString(it.getColumnIndexOrThrow(KEY_DETECTED_AT))
                        )
                        items.add(QueueItem(id, payment))
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            // If reading fails partway through, the rows already read are still returned.
            e.printStackTrace()
        } finally {
            db?.close()
        }
        return items
    }

    @Synchronized
    fun dequeue(id: Int) {
        var db: SQLiteDatabase? = null
        try {
            db = dbHelper.writableDatabase
            // An id that is no longer present deletes nothing and raises no error.
            db.delete(TABLE_NAME, "$KEY_ID = ?", arrayOf(id.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.close()
        }
    }

    @Synchronized
    fun getCount(): Int {
        var db: SQLiteDatabase? = null
        var count = 0
        try {
            db = dbHelper.readableDatabase
            val cursor = db.rawQuery("SELECT COUNT(*) FROM $TABLE_NAME", null)
            cursor.use {
                if (it.moveToFirst()) {
                    // The count stays 0 when the query fails, so callers cannot tell a failure
                    // from an empty queue.
                    count = it.getInt(0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.close()
        }
        return count
    }

    @Synchronized
    fun clear() {
        var db: SQLiteDatabase? = null
        try {
            db = dbHelper.writableDatabase
            // Removes every row, but AUTOINCREMENT keeps later ids rising past the old ones
            // instead of starting over.
            db.delete(TABLE_NAME, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db?.close()
        }
    }

    companion object {
        /**
         * Raising this runs onUpgrade on existing installs, so a new column belongs both in
         * onCreate and in a new oldVersion branch.
         */
        private const val DATABASE_VERSION = 3
        private const val DATABASE_NAME = "pending_payments_v2.db"
        private const val TABLE_NAME = "pending_payments"
        private const val KEY_ID = "id"
        private const val KEY_SOURCE_APP = "source_app"
        private const val KEY_COLLECTION_METHOD = "collection_method"
        private const val KEY_PACKAGE_NAME = "package_name"
        private const val KEY_PAYER_NAME = "payer_name"
        private const val KEY_AMOUNT_TEXT = "amount_text"
        private const val KEY_AMOUNT = "amount"
        private const val KEY_CURRENCY = "currency"
        private const val KEY_RAW_MESSAGE = "raw_message"
        private const val KEY_NOTIFICATION_HASH = "notification_hash"
        private const val KEY_DETECTED_AT = "detected_at"
    }
}
