/*
 * Collects ID-to-item pairs, storing each ID lowercased with Locale.ROOT so it matches
 * ConcurrentLookup, then builds a lookup from them.
 */
package app.lookup;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.util.Args;

public final class LookupBuilder<I> {

    public final Map<String, I> items;

    public static <I> LookupBuilder<I> create() {
        return new LookupBuilder<I>();
    }

    public LookupBuilder() {
        super();
        this.items = new HashMap<String, I>();
    }

    /**
     * The lookup copies the map, so puts made after build() do not change it.
     */
    public ConcurrentLookup<I> build() {
        return new ConcurrentLookup<I>(this.items);
    }

    public LookupBuilder<I> put(final String id, final I item) {
        Args.notEmpty(id, "ID");
        Args.notNull(item, "Item");
        // IDs that differ only in case overwrite each other and the last put wins; put("A", x)
        // then put("a", y) keeps y.
        this.items.put(id.toLowerCase(Locale.ROOT), item);
        return this;
    }

    @Override
    public String toString() {
        return this.items.toString();
    }

}
