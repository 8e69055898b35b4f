/*
 * Suspending action that initializes the configurator's puzzle helper view model for one scene,
 * passing false.
 */
package peldatix

class PuzzleHelperInitAction(private val errorTileConfigurator: ErrorTileConfigurator, private val sceneUid: String) {
    suspend operator fun invoke() {
        errorTileConfigurator.getPuzzleHelperViewModel().initialize(sceneUid, false)
    }

}
