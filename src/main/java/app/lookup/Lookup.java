/*
 * Resolves a string ID to an item, or null when nothing matches.
 */
package app.lookup;

public interface Lookup<I> {

    I lookup(String id);

}
