/*
 * Looks up a regex match group by name, and only when the collection supports named groups.
 */
package app.text

import kotlin.text.MatchGroup
import kotlin.text.MatchGroupCollection
import kotlin.text.MatchNamedGroupCollection

@SinceKotlin(version = "1.2")
fun MatchGroupCollection.namedGroup(name: String): MatchGroup? {
    // Other collections throw instead of returning null.
    if (this !is MatchNamedGroupCollection) throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    return this[name]
}
