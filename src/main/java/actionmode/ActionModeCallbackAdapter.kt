package actionmode

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Adapter class for ActionMode.Callback interface.
 * This class intercepts the callback methods and delegates each call to the provided
 * SelectionActionModeHandler. For methods with return values, it directly
 * returns the result of the delegated method. For methods without return values,
 * it simply calls the delegated method.
 *
 * @property callback The SelectionActionModeHandler instance that handles the actual
 *                   action mode logic.
 */
private class ActionModeCallbackAdapter(
    callback: SelectionActionModeHandler,
) : ActionMode.Callback {
    private val callback: SelectionActionModeHandler = callback

    override fun onActionItemClicked(
        mode: ActionMode?, item: MenuItem?,
    ): Boolean = this.callback.handleActionItemClick(
        mode,
        item,
    )

    /**
     * Throws if the system passes a null mode or menu, because populateMenu requires both.
     */
    override fun onCreateActionMode(
        mode: ActionMode?, menu: Menu?,
    ): Boolean = this.callback.populateMenu(
        mode,
        menu,
    )

    /**
     * The mode argument is ignored, so the handler's destroy callback runs for any mode.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        callback.notifyActionModeDestroyed()
    }

    /**
     * Returns false for a null mode or menu, which tells the system nothing was updated.
     */
    override fun onPrepareActionMode(
        mode: ActionMode?, menu: Menu?,
    ): Boolean = this.callback.prepareMenu(
        mode,
        menu,
    )
}
