/*
 * Returns its argument unchanged; PreferenceDelegate uses it as the default onGet.
 */
package settings

object IdentityFunction : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = p1
}
