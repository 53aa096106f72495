/*
 * Stores events as rows in one SQLite table per suffix, with every store sharing a single cached
 * helper. The constructor gets that helper from obtain, which creates it once under the shared
 * lock and makes sure this suffix's table exists. Each operation then follows the same steps. It
 * takes the lock and opens the database, builds SQL text from decoded fragments and the table
 * name, and runs it through rawQuery. At the end it closes the cursor and the helper and releases
 * the lock. On an SQLException, resetAfterError closes the cursor, deletes the database file if it
 * is corrupt, and makes the table again. fetchEvents turns rows into a batch of EventPayload
 * objects, a JSON array string and the custom ids it found.
 */
package app.keystore

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.provider.BaseColumns
import java.io.File
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.Logger

/**
 * Each instance works only on the table named by tableNameFor(suffix), so stores with different
 * suffixes keep separate rows in the same database file.
 */
class DatabaseEventStore(context: Context, private val suffix: String) : EventStore {
    /**
     * obtain returns the one cached helper and has already run migrateTable for this suffix, so
     * the table exists before any operation runs.
     */
    private val dbHelper: DatabaseHelper =
        obtain(context, suffix)
    /**
     * Decoded once per instance; it starts the statements of setCustomIds, setLimit,
     * removeCustomId and deleteEvent, with the table name placed right after it.
     */
    private val statementPrefix = StringDecoder.decodeTriple(
        "",
        (CharKeyBase.value() xor 0xe746d2c6.toInt()).toChar(),
        (CharKeySalt.value() xor 0x7f185e9b).toChar(),
        (CharKeyOffset.value() xor 0x9c699735.toInt()).toChar(),
    )

    private val logger: Logger = LoggerProvider.getLogger(DatabaseEventStore::class.java)

    // Only a corrupt file is deleted; the store's table is made again where it is missing.
    private fun resetAfterError(cursor: Cursor?, throwable: Throwable) {
        // The cursor is closed before the database file may be deleted; setCustomIds passes null
        // because it closes its cursor in its own finally block.
        cursor?.close()
        // Any error other than corruption keeps the file and its rows as they are.
        if (throwable is SQLiteDatabaseCorruptException) dbHelper.ensureSchema()
        try {
            // An SQLException from making the table again is ignored, so resetAfterError never
            // throws, and the caller goes on to its finally block.
            dbHelper.migrateTable(suffix)
        } catch (e: SQLException) {
        }
    }

    override fun setCustomIds(customIds: Array<String>) {
        // An empty array returns before the lock is taken, so no statement with an empty id list
        // is ever built.
        if (customIds.isEmpty()) return

        var cursor: Cursor? = null
        lock.lock()
        try {
            val db = dbHelper.writableDatabase
            // joinToString uses its default ", " separator, so ids [a, o'k] become the decoded
            // triple + a + ' then ", " then the triple + o''k + '.
            val sb = StringBuffer()
                .append(statementPrefix)
                .append(EventDbHelper.Schema.EventColumns.tableNameFor(suffix))
                .append(
                    StringDecoder.decodePair(
                        "",
                        (CharKeyShift.value() xor 0x75668).toChar(),
                        (CharKeyBase.value() xor 0xe746d24f.toInt()).toChar(),
                    )
                )
                .append(
                    customIds.joinToString(
                        // single quotes are doubled so each id stays inside its SQL literal
                        transform = {
                            StringDecoder.decodeTriple(
                                "",
                                (CharKeyShift.value() xor 0x756bd).toChar(),
                                (CharKeyShift.value() xor 0x75639).toChar(),
                                (CharKeyShift.value() xor 0x7563f).toChar(),
                            ) + it.replace("'", "''") + '\''
                        }
                    )
                )
                .append("")

            // rawQuery alone returns a cursor; moveToFirst steps it so the statement actually
            // runs, and no row is read back.
            cursor = db?.rawQuery(sb.toString(), null)
            cursor?.moveToFirst()
        } catch (e: SQLException) {
            // Passing null is fine here because the cursor is closed in finally; a corrupt file is
            // deleted while the shared lock is still held.
            resetAfterError(null, e)
        } finally {
            dbHelper.close()
            cursor?.close()
            lock.unlock()
        }
    }

    override fun setLimit(limit: Int) {
        var cursor: Cursor? = null
        lock.lock()
        try {
            val db = dbHelper.writableDatabase
            // The table name appears twice, around decoded fragments, and limit is appended as
            // decimal text; for example, a limit of 50 ends the statement with 50.
            val sb = StringBuffer()
                .append(statementPrefix)
                .append(EventDbHelper.Schema.EventColumns.tableNameFor(suffix))
                .append(
                    StringDecoder.decodeTriple(
                        "",
                        (CharKeyOffset.value() xor 0x9c69971a.toInt()).toChar(),
                        (CharKeySalt.value() xor 0x7f185e9e).toChar(),
                        (CharKeyOffset.value() xor 0x9c699730.toInt()).toChar(),
                    )
                )
                .append(EventDbHelper.Schema.EventColumns.tableNameFor(suffix))
                .append(
                    StringDecoder.decodePair(
                        "",
                        (CharKeySalt.value() xor 0x7f185ef6).toChar(),
                        (CharKeySalt.value() xor 0x7f185ee3).toChar(),
                    )
                )
                .append(limit)
                .append("")
            cursor = db?.rawQuery(sb.toString(), null)
            cursor?.moveToFirst()
        } catch (e: SQLException) {
            // The cursor is handed over so it is closed before a corrupt file may be deleted.
            resetAfterError(cursor, e)
        } finally {
            cursor?.close()
            dbHelper.close()
            lock.unlock()
        }
    }

    /**
     * A JSONException from a malformed properties string is not caught here; it reaches the caller
     * only after finally has closed the cursor and helper and released the lock.
     */
    @Throws(JSONException::class)
    override fun fetchEvents(limit: Int): EventBatch {
        // This query starts with its own decoded text rather than the statementPrefix used by the
        // other operations.
        val currentWhere = StringDecoder.decodePair(
            "",
            (CharKeySalt.value() xor 0x7f185ebe).toChar(),
            (CharKeySalt.value() xor 0x7f185ee1).toChar(),
        )
        val eventList = mutableListOf<EventPayload>()
        var allPayloads : Array<JSONObject> = arrayOf()
        var allIds = arrayOf<String>()
        var cursor: Cursor? = null
        lock.lock()
        try {
            val db = dbHelper.readableDatabase
            // The text is currentWhere + table name + decoded triple + limit; a limit of 10 ends
            // it with 10.
            val sb = StringBuffer()
                .append(currentWhere)
                .append(EventDbHelper.Schema.EventColumns.tableNameFor(suffix))
                .append(
                    StringDecoder.decodeTriple(
                        "",
                        (CharKeyBase.value() xor 0xe746d291.toInt()).toChar(),
                        (CharKeyShift.value() xor 0x7564e).toChar(),
                        (CharKeySalt.value() xor 0x7f185ee6).toChar(),
                    )
                )
                .append(limit)
            // A null database or cursor raises NullPointerException here, which the SQLException
            // catch below does not handle.
            cursor = db!!.rawQuery(sb.toString(), null)
            // A new cursor sits before the first row, so moveToNext visits every returned row
            // once, starting with the first.
            while (cursor!!.moveToNext()) {
                val timeIndex = cursor
                    .getColumnIndex(
                        StringDecoder.decodePair(
                            "",
                            (CharKeyOffset.value() xor 0x9c699740.toInt()).toChar(),
                            (CharKeySalt.value() xor 0x7f185eec).toChar(),
                        )
                    )
                // getColumnIndex returns -1 for a missing column, and time then falls back to 0.
                val time = if (timeIndex >= 0) cursor.getInt(timeIndex) else 0

                val customIdIndex = cursor
                    .getColumnIndex(
                        StringDecoder.decodePair(
                            "",
                            (CharKeySalt.value() xor 0x7f185ebb).toChar(),
                            (CharKeyBase.value() xor 0xe746d249.toInt()).toChar(),
                        )
                    )
                // When the column is missing the id is empty, and the check below then leaves it
                // out of allIds.
                val customId = if (customIdIndex >= 0) cursor.getString(customIdIndex) else ""

                val propertiesIndex = cursor
                    .getColumnIndex(
                        StringDecoder.decodePair(
                            "",
                            (CharKeyOffset.value() xor 0x9c6997c3.toInt()).toChar(),
                            (CharKeyShift.value() xor 0x7563b).toChar(),
                        )
                    )
                // When the column is missing, properties takes a decoded fallback text instead of
                // throwing.
                val properties =
                    if (propertiesIndex >= 0) {
                        cursor.getString(propertiesIndex)
                    } else {
                        StringDecoder.decodePair(
                            "",
                            (CharKeyShift.value() xor 0x7562a).toChar(),
                            (CharKeySalt.value() xor 0x7f185ee4).toChar(),
                        )
                    }

                // Only non-empty ids are collected, so allIds can be shorter than eventList; a row
                // with an empty id still gives an event.
                if (customId != "") allIds += customId
                // Rows whose properties equal this decoded text are left out of both payload
                // lists, but their id has already been added above.
                if (properties != StringDecoder.decodeTriple(
                        "",
                        (CharKeyShift.value() xor 0x7564f).toChar(),
                        (CharKeyBase.value() xor 0xe746d2c6.toInt()).toChar(),
                        (CharKeyOffset.value() xor 0x9c699735.toInt()).toChar(),
                    )
                ) {
                    // The text is parsed twice, so the array and the EventPayload each hold their
                    // own JSONObject.
                    allPayloads += JSONObject(properties)
                    eventList.add(EventPayload(JSONObject(properties), time, customId))
                }
            }
        } catch (e: SQLException) {
            // the events read before the error are still returned
        } finally {
            cursor?.close()
            dbHelper.close()
            lock.unlock()
        }

        // With no rows read, the batch has an empty list, the string of an empty JSON array and an
        // empty id array.
        val jsonArray = JSONArray(allPayloads)
        return EventBatch(eventList, jsonArray.toString(), allIds)
    }

    /**
     * The id is bound as the single ? argument of rawQuery instead of being placed into the text,
     * so quotes in it need no doubling.
     */
    override fun removeCustomId(customId: String) {
        var cursor: Cursor? = null
        lock.lock()
        try {
            val db = dbHelper.writableDatabase
            val sb = StringBuffer()
                .append(statementPrefix)
                .append(EventDbHelper.Schema.EventColumns.tableNameFor(suffix))
                .append(
                    StringDecoder.decodeTriple(
                        "",
                        (CharKeyOffset.value() xor 0x9c699776.toInt()).toChar(),
                        (CharKeyBase.value() xor 0xe746d29a.toInt()).toChar(),
                        (CharKeyBase.value() xor 0xe746d24d.toInt()).toChar(),
                    )
                )
                .append('?')
                .append("")
            cursor = db?.rawQuery(sb.toString(), arrayOf(customId))
            cursor?.moveToFirst()
        } catch (e: SQLException) {
            resetAfterError(cursor, e)
        } finally {
            cursor?.close()
            dbHelper.close()
            lock.unlock()
        }
    }

    /**
     * Inserts one row and returns the table's row count read afterwards; the result is 0 when an
     * SQLException or OutOfMemoryError happens before the count is read.
     */
    override fun insertEvent(customId: String?, properties: JSONObject): Int {
        // The table name is added directly after this decoded text to form the count query.
        val countQuery = StringDecoder.decodePair(
            "",
            (CharKeyShift.value() xor 0x75679).toChar(),
            (CharKeyOffset.value() xor 0x9c699736.toInt()).toChar(),
        )

        var len = 0
        var cursor: Cursor? = null

        lock.lock()
        try {
            val db = dbHelper.writableDatabase

            val contentValues = ContentValues()
            // A null customId is stored as an empty string, which fetchEvents treats as having no
            // id.
            contentValues.put(
                StringDecoder.decodePair(
                    "",
                    (CharKeyBase.value() xor 0xe746d21e.toInt()).toChar(),
                    (CharKeyOffset.value() xor 0x9c699737.toInt()).toChar(),
                ),
                customId ?: ""
            )
            // properties is stored as JSON text, and fetchEvents parses it back into JSONObject.
            contentValues.put(
                StringDecoder.decodeTriple(
                    "",
                    (CharKeySalt.value() xor 0x7f185ee3).toChar(),
                    (CharKeyOffset.value() xor 0x9c6997c2.toInt()).toChar(),
                    (CharKeyShift.value() xor 0x7563a).toChar(),
                ),
                properties.toString(),
            )
            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, and that
            // value is ignored, so the count query still runs.
            db!!.insert(EventDbHelper.Schema.EventColumns.tableNameFor(suffix), null, contentValues)

            cursor = db.rawQuery(
                    countQuery +
                        EventDbHelper.Schema.EventColumns.tableNameFor(suffix),
                    null,
                )
            cursor?.moveToFirst()
            // The first column of the first row is taken as the count; a null cursor gives 0.
            len = cursor?.getInt(0) ?: 0
        } catch (e: SQLException) {
            resetAfterError(cursor, e)
        } catch (oom: OutOfMemoryError) {
            // the count stays at its last value
        } finally {
            cursor?.close()
            dbHelper.close()
            lock.unlock()
        }

        return len
    }

    override fun deleteEvent(id: Int) {
        var cursor: Cursor? = null
        lock.lock()
        try {
            val db = dbHelper.writableDatabase
            // id is appended as a decimal number after a decoded pair; an id of 7 ends the text
            // with 7.
            val sb = StringBuffer()
                .append(statementPrefix)
                .append(EventDbHelper.Schema.EventColumns.tableNameFor(suffix))
                .append(
                    StringDecoder.decodePair(
                        "",
                        (CharKeyShift.value() xor 0x7564d).toChar(),
                        (CharKeyShift.value() xor 0x75636).toChar(),
                    )
                )
                .append(id)
            cursor = db?.rawQuery(sb.toString(), null)
            cursor?.moveToFirst()
        } catch (e: SQLException) {
            resetAfterError(cursor, e)
        } finally {
            cursor?.close()
            dbHelper.close()
            lock.unlock()
        }
    }

    /**
     * Opens one database file named by a decoded pair, at VERSION 1; tables are not made in
     * onCreate but per suffix by migrateTable.
     */
    class EventDbHelper(context: Context) :
        DatabaseHelper(
            context,
            StringDecoder.decodePair(
                "",
                (CharKeyShift.value() xor 0x7567e).toChar(),
                (CharKeyBase.value() xor 0xe746d24b.toInt()).toChar(),
            ),
            null,
            VERSION,
        ),
        AutoCloseable {

        /**
         * This is the file that ensureSchema deletes after a corruption error.
         */
        private val databaseFile: File = context.getDatabasePath(
            StringDecoder.decodePair(
                "",
                (CharKeyBase.value() xor 0xe746d25e.toInt()).toChar(),
                (CharKeyOffset.value() xor 0x9c699731.toInt()).toChar(),
            )
        )

        object Schema {
            // Implementing BaseColumns brings in the standard _ID and _COUNT column name
            // constants.
            object EventColumns : BaseColumns {
                private val columnPrefix = StringDecoder.decodeTriple(
                    "",
                    (CharKeyOffset.value() xor 0x9c699735.toInt()).toChar(),
                    (CharKeyShift.value() xor 0x7566d).toChar(),
                    (CharKeyOffset.value() xor 0x9c699730.toInt()).toChar(),
                )

                /**
                 * Gives the decoded prefix followed by the suffix unchanged, so an empty suffix
                 * gives just the prefix.
                 */
                fun tableNameFor(suffix: String): String {
                    return StringDecoder.decodePair(
                        "",
                        (CharKeyBase.value() xor 0xe746d26f.toInt()).toChar(),
                        (CharKeyBase.value() xor 0xe746d243.toInt()).toChar(),
                    ) + suffix
                }

                @JvmField
                val CUSTOM_ID_COLUMN = StringDecoder.decodeTriple(
                    "",
                    (CharKeyShift.value() xor 0x7566d).toChar(),
                    (CharKeyShift.value() xor 0x756a3).toChar(),
                    (CharKeyBase.value() xor 0xe746d24e.toInt()).toChar(),
                )

                @JvmField
                val PROPERTIES_COLUMN = StringDecoder.decodePair(
                    "",
                    (CharKeyShift.value() xor 0x75619).toChar(),
                    (CharKeyShift.value() xor 0x75639).toChar(),
                )
            }
        }

        /**
         * The table counts as existing when the query built from a decoded pair, the table name
         * and a closing quote returns at least one row; a null cursor means false, and use closes
         * the cursor.
         */
        private fun tableExists(db: SQLiteDatabase, table: String, ): Boolean {
            val queryTables =
                StringDecoder.decodePair(
                    "",
                    (CharKeyOffset.value() xor 0x9c6997dc.toInt()).toChar(),
                    (CharKeyBase.value() xor 0xe746d24e.toInt()).toChar(),
                ) + table + '\''
            val cursor = db.rawQuery(queryTables, null)
            return cursor?.use { it.count > 0 } ?: false
        }

        /**
         * Nothing is made when the file is first created; each table appears only when
         * migrateTable runs for its suffix.
         */
        override fun onCreate(db: SQLiteDatabase, ) {}

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

        /**
         * use closes the helper when the block ends, so the next operation opens the database
         * again; the table is built from buckets + table name + schema only when tableExists says
         * it is missing.
         */
        override fun migrateTable(suffix: String) {
            val buckets = StringDecoder.decodeTriple(
                "",
                (CharKeyShift.value() xor 0x75604).toChar(),
                (CharKeyOffset.value() xor 0x9c6997bb.toInt()).toChar(),
                (CharKeySalt.value() xor 0x7f185ee0).toChar(),
            )
            val schema = StringDecoder.decodePair(
                "",
                (CharKeyShift.value() xor 0x7565e).toChar(),
                (CharKeyShift.value() xor 0x7563f).toChar(),
            )
            use {
                val db =
                    this.writableDatabase
                if (!tableExists(db, Schema.EventColumns.tableNameFor(suffix))) {
                    val table = buckets + Schema.EventColumns.tableNameFor(suffix) + schema
                    writableDatabase.execSQL(table)
                }
            }
        }

        /**
         * The helper is closed first so no open connection holds the file while it is deleted; the
         * result of delete is ignored.
         */
        override fun ensureSchema() {
            this.close()
            databaseFile.delete()
        }

        companion object {
            private const val VERSION: Int = 1
        }
    }

    companion object {
        // One lock for every store: they share the cached helper, and each operation closes it at its end.
        private val lock = ReentrantLock()
        /**
         * This is written only through setInstance inside obtain, always with a new helper, so
         * once set it stays the same for every later store.
         */
        private var cachedHelper: EventDbHelper? = null

        private fun getInstance(): EventDbHelper? {
            return cachedHelper
        }

        private fun setInstance(eventDB: EventDbHelper?) {
            cachedHelper = eventDB
        }

        /**
         * The first call creates the helper from applicationContext, so the cached instance holds
         * no shorter-lived context. Every call, even a repeat for the same suffix, runs
         * migrateTable, which checks tableExists before making the table.
         */
        fun obtain(context: Context, suffix: String): EventDbHelper = lock.withLock {
            if (getInstance() == null) {
                setInstance(
                    EventDbHelper(context.applicationContext)
                )
            }
            // The !! cannot fail here because the branch above has just set the instance while the
            // lock is held.
            getInstance()!!.migrateTable(suffix)
            getInstance()!!
        }
    }
}
