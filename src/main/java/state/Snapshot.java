/*
 * Mutable paging state: an index range, item, page and total counts, and the current and next
 * cursor strings.
 */
package state;

import androidx.annotation.NonNull;

public class Snapshot {
    public int startIndex;
    public int endIndex;
    public int itemCount;
    public int pageSize;
    public int totalCount;
    public String cursor;
    public String nextCursor;

    /**
     * Overwrites all seven fields of target, which may be a subclass; the subclass's own fields
     * are left as they were.
     */
    public <C extends Snapshot> void copyTo(@NonNull final C target) {
        target.startIndex = this.startIndex;
        target.endIndex = this.endIndex;
        target.itemCount = this.itemCount;
        target.pageSize = this.pageSize;
        target.totalCount = this.totalCount;
        target.cursor = this.cursor;
        target.nextCursor = this.nextCursor;
    }
}
