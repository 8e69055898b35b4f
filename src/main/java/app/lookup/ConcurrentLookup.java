/*
 * A thread-safe read-only lookup built from a ConcurrentHashMap copy of the given map. Lookups
 * lowercase the ID with Locale.ROOT, so only entries whose keys are already lowercase can be
 * found.
 */
package app.lookup;

import cz.msebera.android.httpclient.annotation.ThreadingBehavior;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cz.msebera.android.httpclient.annotation.Contract;

@Contract(threading = ThreadingBehavior.SAFE)
public final class ConcurrentLookup<I> implements Lookup<I> {

    public final Map<String, I> items;

    public ConcurrentLookup(final Map<String, I> items) {
        this.items = new ConcurrentHashMap<String, I>(items);
    }

    @Override
    public I lookup(final String id) {
        // ConcurrentHashMap rejects null keys, so a null ID returns null here instead of throwing.
        if (id == null) {
            return null;
        }
        return this.items.get(id.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return this.items.toString();
    }

}
