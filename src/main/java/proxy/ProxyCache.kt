package proxy

import java.util.WeakHashMap
import kotlin.reflect.KClass

/**
 * Remembers the wrapper made for each native object, so that one native object always comes back
 * as the same wrapper. Entries go away with their native object.
 */
interface ProxyCache {
    /** The wrapper stored for [native] under [nativeType] and [key], made by [create] the first time. */
    fun <T : Any> getOrPut(nativeType: KClass<*>, key: Any?, native: Any, create: () -> T): T

    /** Stores [value] as the wrapper of [native] under [nativeType] and [key]. */
    fun put(nativeType: KClass<*>, key: Any?, native: Any, value: Any)

    /** The wrapper stored for [native] under [nativeType] and [key], or null if none is. */
    operator fun get(nativeType: KClass<*>, key: Any?, native: Any): Any?

    companion object {
        /** A new cache of its own, as [ProxyCaches.create]. */
        operator fun invoke(): ProxyCache = ProxyCaches.create()
    }
}

/** Hands out the process-wide cache, or a new one for a component that keeps its own. */
object ProxyCaches {
    private val global: ProxyCache = WeakProxyCache()

    @JvmStatic
    fun getDefault(): ProxyCache = global

    @JvmStatic
    fun create(): ProxyCache = WeakProxyCache()
}

private class WeakProxyCache : ProxyCache {
    private val entries = WeakHashMap<Any, MutableMap<Pair<KClass<*>, Any?>, Any>>()

    @Synchronized
    override fun <T : Any> getOrPut(nativeType: KClass<*>, key: Any?, native: Any, create: () -> T): T {
        val forNative = entries.getOrPut(native) { HashMap() }
        @Suppress("UNCHECKED_CAST")
        return forNative.getOrPut(nativeType to key) { create() } as T
    }

    @Synchronized
    override fun put(nativeType: KClass<*>, key: Any?, native: Any, value: Any) {
        entries.getOrPut(native) { HashMap() }[nativeType to key] = value
    }

    @Synchronized
    override fun get(nativeType: KClass<*>, key: Any?, native: Any): Any? = entries[native]?.get(nativeType to key)
}
