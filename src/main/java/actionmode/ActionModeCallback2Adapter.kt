package actionmode

import android.graphics.Rect
import android.os.Build
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.RequiresApi

/**
 * An adapter class that bridges between ActionMode.Callback2 interface and SelectionActionModeHandler.
 * This adapter forwards all action mode-related events to the provided SelectionActionModeHandler.
 *
 * @property callback The SelectionActionModeHandler instance that handles the actual
 *                   action mode logic.
 *
 * @constructor Creates an ActionModeCallback2Adapter with the given SelectionActionModeHandler.
 */
@RequiresApi(Build.VERSION_CODES.M)
private class ActionModeCallback2Adapter(
    callback: SelectionActionModeHandler,
) : ActionMode.Callback2() {
    private val callback: SelectionActionModeHandler = callback

    override fun onActionItemClicked(
        mode: ActionMode?, item: MenuItem?,
    ): Boolean = this.callback.handleActionItemClick(
        mode,
        item,
    )

    override fun onCreateActionMode(
        mode: ActionMode?,
        menu: Menu?,
    ): Boolean = callback.populateMenu(
        mode,
        menu,
    )

    override fun onDestroyActionMode(mode: ActionMode?) {
        callback.notifyActionModeDestroyed()
    }

    /**
     * Supplies the rectangle used to place the floating toolbar.
     */
    override fun onGetContentRect(
        mode: ActionMode?, view: View?, outRect: Rect?,
    ) {
        // rect is read on every call, so a rect changed after the mode starts is used the next
        // time this is asked.
        val rect = this.callback.rect
        // toInt cuts off the fraction toward zero, e.g. left 10.7 becomes 10 and right 99.9
        // becomes 99. A null outRect is left as is.
        outRect?.set(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
    }

    override fun onPrepareActionMode(
        mode: ActionMode?,
        menu: Menu?,
    ): Boolean = callback.prepareMenu(
        mode,
        menu,
    )
}
