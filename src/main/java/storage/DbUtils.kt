package storage

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

/**
 * Helpers for the SDK's tables: column reads by name, null-aware binding, mapping a whole cursor
 * and column checks.
 */
object DbUtils {

    fun SQLiteStatement.bindNullableString(index: Int, value: String?) {
        if (value == null) bindNull(index) else bindString(index, value)
    }

    fun Cursor.getString(column: String): String? {
        val index = getColumnIndexOrThrow(column)
        return if (isNull(index)) null else getString(index)
    }

    fun Cursor.getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

    fun Cursor.getDouble(column: String): Double = getDouble(getColumnIndexOrThrow(column))

    fun Cursor.getFloat(column: String): Float = getFloat(getColumnIndexOrThrow(column))

    /**
     * Maps every row and closes the cursor.
     */
    fun <T> Cursor.mapAll(mapper: CursorMapper<T>): List<T> {
        use {
            val result = ArrayList<T>(count)
            while (moveToNext()) {
                result.add(mapper.map(this))
            }
            return result
        }
    }

    @JvmStatic
    @JvmName("getLongOf")
    fun getLong(cursor: Cursor, column: String): Long = cursor.getLong(column)

    @JvmStatic
    @JvmName("getStringOf")
    fun getString(cursor: Cursor, column: String): String? = cursor.getString(column)

    @JvmStatic
    fun bindString(statement: SQLiteStatement, index: Int, value: String?) = statement.bindNullableString(index, value)

    @JvmStatic
    fun <T> readAll(cursor: Cursor, mapper: CursorMapper<T>): List<T> = cursor.mapAll(mapper)

    /**
     * Whether the table has the column under exactly this name.
     */
    @JvmStatic
    fun hasColumn(db: SQLiteDatabase, table: String, column: String): Boolean =
        columnNames(db, table).contains(column)

    /**
     * Whether the table has the column under a legacy spelling (a different letter case).
     */
    @JvmStatic
    fun hasLegacyColumn(db: SQLiteDatabase, table: String, column: String): Boolean =
        columnNames(db, table).any { it != column && it.equals(column, ignoreCase = true) }

    private fun columnNames(db: SQLiteDatabase, table: String): List<String> {
        db.rawQuery("PRAGMA table_info($table)", null).use { cursor ->
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val names = ArrayList<String>()
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex))
            }
            return names
        }
    }
}
