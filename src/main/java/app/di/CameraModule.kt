/*
 * Registers camera-related types into a Koin module by building each bean definition by hand with
 * Koin's internal classes rather than the single/factory DSL. Each block pairs a class with its
 * definition lambda in the root scope, with no qualifier and no secondary types, and then indexes
 * the result under that class. Singleton blocks wrap the definition in a SingleInstanceFactory
 * and, when the module was declared created-at-start, also queue it for eager creation. Factory
 * blocks use a FactoryInstanceFactory and are never queued. The file-level opt-in and suppression
 * are what give this code access to internal members such as indexPrimaryType,
 * prepareForCreationAtStart and _createdAtStart.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import android.content.Context
import app.imagestatus.db.FileImageStatusDao
import app.imagestatus.db.SnapshotProbeDao
import app.imagestatus.db.SnapshotTaskDao
import com.melrario.camera.db.SceneSdkDB
import com.melrario.camera.facades.SceneEventsFacade
import com.melrario.camera.facades.SceneFacade
import com.melrario.camera.ui.CameraDialogFragment
import com.melrario.camera.ui.CameraViewModel
import com.melrario.camera.ui.CameraViewModel2
import com.melrario.camera.ui.FileImagesCache
import viewmodel.EmptyViewModel
import events.CameraEventsRepository
import imageviewer.ImageViewerViewModel
import viewmodel.ItemViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.registry.ScopeRegistry
import posm.PosmViewModel
import peldatix.PuzzleHelperViewModel
import peldatix.PuzzleImagesViewerViewModel
import settings.SceneSettings

/**
 * Koin module body: registers the camera SDK singletons and the view-model factories.
 */
object CameraModule : Function1<org.koin.core.module.Module, Unit> {
    /**
     * Implementing Function1<Module, Unit> lets the object serve wherever a Module.() -> Unit
     * declaration is accepted. invoke changes the module it receives in place and returns nothing.
     * Calling it twice on the same module indexes every class a second time under the same keys.
     */
    override fun invoke(
        module: org.koin.core.module.Module
    ) {
        // The BeanDefinition arguments are, in order: scope qualifier, primary class, qualifier,
        // definition lambda, kind and secondary types. The qualifier is null, so lookups go by
        // class alone. The wrapping KoinDefinition value is dropped, so nothing extra is bound on
        // top of the primary class.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SceneSdkDB::class,
                    null,
                    SceneSdkDatabaseDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                // _createdAtStart reflects how the module was declared. When it is true, the
                // singleton is added to the module's eager set, so it is built when Koin starts
                // rather than on its first lookup.
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // Context is indexed under the plain Context class, so every lookup of Context in this
        // container gets the one instance produced by AppContextDefinition.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    Context::class,
                    null,
                    AppContextDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // Resolution is lazy and keyed by class, so a definition lambda may request a type
        // registered further down. The order of these blocks does not matter for dependencies
        // between them.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SnapshotTaskDao::class,
                    null,
                    SceneSdkDaoOneDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // Each DAO gets its own key, so a lookup of SnapshotProbeDao never returns the object held
        // for SnapshotTaskDao or FileImageStatusDao.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SnapshotProbeDao::class,
                    null,
                    SceneSdkDaoTwoDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    FileImageStatusDao::class,
                    null,
                    SceneSdkDaoThreeDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // As a singleton, FileImagesCache is built at most once per Koin container, and every
        // class that resolves it receives that same object.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    FileImagesCache::class,
                    null,
                    CameraRepositoryDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // SceneFacade and SceneEventsFacade are separate singletons. Resolving one creates the
        // other only if its definition lambda asks for it.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SceneFacade::class,
                    null,
                    SceneFacadeDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SceneEventsFacade::class,
                    null,
                    SceneEventsFacadeDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // CameraDialogFragment is registered as a factory, so each lookup builds a new fragment
        // with the parameters passed to it.
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CameraDialogFragment::class,
                    null,
                    CameraEventsPresenterDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        // Every holder that resolves SceneSettings from this container gets the same object, so
        // state kept in it is shared among them.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    SceneSettings::class,
                    null,
                    EmptyStateDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // CameraEventsRepository follows the same singleton pattern: one lazily built instance per
        // container, or an eager one when the module is created at start.
        KoinDefinition(
            module,
            SingleInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CameraEventsRepository::class,
                    null,
                    CameraEventsDefinition,
                    Kind.Singleton,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
                if (module._createdAtStart) {
                    module.prepareForCreationAtStart(factory)
                }
            }
        )
        // The view models below are factories. Each resolution runs the definition lambda again
        // and returns a new object, and Koin keeps no reference to it, so whoever asks for it
        // decides its lifetime.
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CameraViewModel::class,
                    null,
                    CameraViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        // Factory blocks skip the created-at-start check, because a factory instance is only built
        // on request and there is nothing to hold after startup.
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PuzzleHelperViewModel::class,
                    null,
                    CameraSettingsViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PuzzleImagesViewerViewModel::class,
                    null,
                    SceneRepositoryViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        // CameraViewModel2 is a different class from CameraViewModel. Both keys coexist, and
        // neither lookup returns the other's instances.
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    CameraViewModel2::class,
                    null,
                    CameraSetupViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ImageViewerViewModel::class,
                    null,
                    CameraSessionViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    PosmViewModel::class,
                    null,
                    SceneFacadeViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        // EmptyViewModel is registered like the other view models, so it can be resolved any
        // number of times, with a new object each time.
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    EmptyViewModel::class,
                    null,
                    EmptyViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
        // This is the last registration. A type absent from this list cannot be resolved through
        // this module and has to come from another module loaded into the same container.
        KoinDefinition(
            module,
            FactoryInstanceFactory(
                BeanDefinition(
                    ScopeRegistry.rootScopeQualifier,
                    ItemViewModel::class,
                    null,
                    ResultsViewModelDefinition,
                    Kind.Factory,
                    emptyList()
                )
            ).also { factory ->
                module.indexPrimaryType(factory)
            }
        )
    }
}
