package storage;

import android.database.Cursor;

/**
 * Turns the cursor's current row into a value.
 */
public interface CursorMapper<T> {

    T map(Cursor cursor);
}
