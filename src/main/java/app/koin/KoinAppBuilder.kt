@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.koin

import org.koin.core.Koin
import org.koin.core.logger.Level
import org.koin.core.logger.Logger
import org.koin.core.module.KoinApplicationDslMarker
import org.koin.core.module.Module
import org.koin.mp.KoinPlatformTimeTools
import org.koin.mp.KoinPlatformTools

/**
 * Koin global container application
 *
 */
@KoinApplicationDslMarker
class KoinAppBuilder {

    /**
     * Actual Koin container
     */
    val koin: Koin = Koin()
    /**
     * This flag is read at each load, so changing it affects only modules loaded afterwards.
     */
    private var allowOverride: Boolean = true

    /**
     * Define if allow overriding definition
     * @param override - flag
     */
    fun setAllowOverride(override: Boolean) {
        allowOverride = override
    }

    fun close() {
        koin.close()
    }

    fun stop() {
        koin.close()
    }

    /**
     * Add a list of module to current context
     */
    fun loadModulesUnchecked(modules: List<Module>) {
        // Loads without the timing and INFO log that loadModules adds.
        koin.loadModules(modules, allowOverride)
    }

    /**
     * Add logger to the context
     */
    fun withLogger(logger: Logger): KoinAppBuilder {
        koin.setupLogger(logger)
        return this
    }

    /**
     * Add a list of module to current context
     */
    fun loadModules(modules: List<Module>): KoinAppBuilder {
        // The clock is read only when INFO is enabled, so loads at quieter levels skip the timing
        // entirely.
        if (koin.logger.isAt(Level.INFO)) {
            // load time is measured in nanoseconds and reported in milliseconds
            val start = KoinPlatformTimeTools.getTimeInNanoSeconds()
            loadModulesUnchecked(modules)
            // Dividing by 1E06 keeps fractions, e.g. 2,500,000 ns gives 2.5 ms.
            val duration = (KoinPlatformTimeTools.getTimeInNanoSeconds() - start) / 1E06
            koin.logger.log(Level.INFO, "loaded ${koin.instanceRegistry.size()} definitions in $duration ms")
        } else {
            loadModulesUnchecked(modules)
        }
        return this
    }

    /**
     * Add a module to current context
     */
    fun withModule(modules: Module): KoinAppBuilder {
        // This goes through loadModules, so a single module still gets timed and logged.
        return loadModules(listOf(modules))
    }

    /**
     * Add modules to current context
     */
    fun withModules(vararg modules: Module): KoinAppBuilder {
        return loadModules(modules.toList())
    }

    /**
     * Define is Koin container use a logger (default Level.INFO)
     * @param level - Logger level
     */
    fun withLogLevel(level: Level = Level.INFO): KoinAppBuilder {
        // This makes the same call as withLogger, passing a platform default logger built for the
        // given level.
        koin.setupLogger(KoinPlatformTools.defaultLogger(level))
        return this
    }

    /**
     * Add properties to current context
     */
    fun withProperties(values: Map<String, Any>): KoinAppBuilder {
        koin.propertyRegistry.saveProperties(values)
        return this
    }

    /**
     * Remove a list of module from current context
     */
    fun unloadModules(modules: List<Module>) {
        koin.unloadModules(modules)
    }

    /**
     * Remove a module from current context
     */
    fun unloadModule(module: Module) {
        koin.unloadModules(listOf(module))
    }

    companion object {
        /**
         * Create a new KoinAppBuilder instance
         */
        fun create(): KoinAppBuilder {
            return KoinAppBuilder()
        }
    }
}
