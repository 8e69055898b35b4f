package app.koin

import dsl.BuilderDsl
import dsl.DefinitionModule
import logging.AppLogger
import org.koin.core.Koin
import org.koin.core.logger.Level
import platform.PlatformClock
import platform.PlatformLoggers

/**
 * Koin global container application
 *
 */
@BuilderDsl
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
        koin.a()
    }

    fun stop() {
        koin.b()
    }

    /**
     * Add a list of module to current context
     */
    fun loadModulesUnchecked(modules: List<DefinitionModule>) {
        // Loads without the timing and INFO log that loadModules adds.
        koin.O(modules, allowOverride)
    }

    /**
     * Add logger to the context
     */
    fun withLogger(logger: AppLogger): KoinAppBuilder {
        koin.R(logger)
        return this
    }

    /**
     * Add a list of module to current context
     */
    fun loadModules(modules: List<DefinitionModule>): KoinAppBuilder {
        // The clock is read only when INFO is enabled, so loads at quieter levels skip the timing
        // entirely.
        if (koin.u().isAt(Level.INFO)) {
            // load time is measured in nanoseconds and reported in milliseconds
            val start = PlatformClock.nowNanos()
            loadModulesUnchecked(modules)
            // Dividing by 1E06 keeps fractions, e.g. 2,500,000 ns gives 2.5 ms.
            val duration = (PlatformClock.nowNanos() - start) / 1E06
            koin.u().log(Level.INFO, "loaded ${koin.s().r()} definitions in $duration ms")
        } else {
            loadModulesUnchecked(modules)
        }
        return this
    }

    /**
     * Add a module to current context
     */
    fun withModule(modules: DefinitionModule): KoinAppBuilder {
        // This goes through loadModules, so a single module still gets timed and logged.
        return loadModules(listOf(modules))
    }

    /**
     * Add modules to current context
     */
    fun withModules(vararg modules: DefinitionModule): KoinAppBuilder {
        return loadModules(modules.toList())
    }

    /**
     * Define is Koin container use a logger (default Level.INFO)
     * @param level - Logger level
     */
    fun withLogLevel(level: Level = Level.INFO): KoinAppBuilder {
        // This makes the same call as withLogger, passing a platform default logger built for the
        // given level.
        koin.R(PlatformLoggers.defaultLogger(level))
        return this
    }

    /**
     * Add properties to current context
     */
    fun withProperties(values: Map<String, Any?>): KoinAppBuilder {
        koin.E().e(values)
        return this
    }

    /**
     * Remove a list of module from current context
     */
    fun unloadModules(modules: List<DefinitionModule>) {
        koin.S(modules)
    }

    /**
     * Remove a module from current context
     */
    fun unloadModule(module: DefinitionModule) {
        koin.S(listOf(module))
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
