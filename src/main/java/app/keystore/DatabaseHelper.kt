/*
 * Declares an abstract SQLite open helper whose subclasses supply suffix-based table migration and
 * schema setup.
 */
package app.keystore

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Subclasses must also implement SQLiteOpenHelper's onCreate and onUpgrade, which are left
 * abstract here.
 */
abstract class DatabaseHelper(
    context: Context,
    dbName: String,
    cursorFactory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, dbName, cursorFactory, version) {

    abstract fun migrateTable(suffix: String)
    abstract fun ensureSchema()
}
