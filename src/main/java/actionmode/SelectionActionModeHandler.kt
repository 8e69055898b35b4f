package actionmode

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.compose.ui.platform.actionmodecallback.MenuItemOption
import androidx.annotation.VisibleForTesting
import geometry.ComposeRect

/**
 * Handles the menu of an [ActionMode] for text selection with the standard
 * text editing options copy, paste, cut and select all. An option is shown
 * only while its callback is set.
 *
 * @property onActionModeDestroy Callback invoked when the action mode is destroyed.
 * @property rect The screen rectangle where the action mode should be positioned.
 * @property onCopyRequested Callback for copy content to clipboard action.
 * @property onPasteRequested Callback for paste from clipboard action.
 * @property onCutRequested Callback for cut content action.
 * @property onSelectAllRequested Callback for select all content action.
 *
 */
internal class SelectionActionModeHandler(
    val onActionModeDestroy: (() -> Unit)? = null,
    var rect: ComposeRect = ComposeRect.defaultRect(),
    var onCopyRequested: (() -> Unit)? = null,
    var onPasteRequested: (() -> Unit)? = null,
    var onCutRequested: (() -> Unit)? = null,
    var onSelectAllRequested: (() -> Unit)? = null,
) {
    /**
     * Adds a menu item to the action mode menu.
     *
     * @param menu The menu to add the item to.
     * @param item The predefined menu item option to add.
     */
    internal fun addMenuItem(menu: Menu, item: MenuItemOption) {
        menu.add(
            Menu.NONE,
            item.id,
            item.order,
            item.titleResource,
        ).apply {
            // Shown in the action bar only when there is space, otherwise in the overflow menu.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
    }

    /**
     * Synchronizes a menu item based on whether its callback exists.
     * Adds the item if callback exists but item doesn't, removes if callback is null but item exists.
     *
     * @param menu The menu to sync.
     * @param item The menu item option.
     * @param callback The callback determining whether the item should exist.
     */
    private fun syncMenuItem(menu: Menu, item: MenuItemOption, callback: (() -> Unit)?) {
        // Checks for the item first, so an option is never added twice and only an existing item
        // is removed.
        if (callback != null && menu.findItem(item.id) == null) {
            addMenuItem(menu, item)
        } else if (callback == null && menu.findItem(item.id) != null) {
            menu.removeItem(item.id)
        }
    }

    /**
     * Handles clicks on action mode menu items by dispatching to appropriate callbacks.
     *
     * @param mode The ActionMode being interacted with, or null.
     * @param item The MenuItem that was clicked.
     * @return True if the click was handled, false otherwise.
     */
    internal fun handleActionItemClick(mode: ActionMode?, item: MenuItem?): Boolean {
        // A null item throws NullPointerException. Ids other than the four options return false
        // and leave the mode open.
        when (item!!.itemId) {
            MenuItemOption.Copy.id -> {
                onCopyRequested?.invoke()
            }
            MenuItemOption.Paste.id -> {
                onPasteRequested?.invoke()
            }
            MenuItemOption.Cut.id -> {
                onCutRequested?.invoke()
            }
            MenuItemOption.SelectAll.id -> {
                onSelectAllRequested?.invoke()
            }
            else -> return false
        }
        // Finish the action mode when an option is selected
        mode?.finish()
        // Returns true even when the matching callback is null, because the id still matched.
        return true
    }

    /**
     * Populates the action mode menu during initial creation.
     * Populates the given menu with available actions based on current callbacks.
     *
     * @param mode The ActionMode to populate; must not be null.
     * @param menu The Menu to populate; must not be null.
     * @return Always true once the menu is populated.
     */
    internal fun populateMenu(mode: ActionMode?, menu: Menu?): Boolean {
        // A null menu or mode throws IllegalArgumentException, while prepareMenu returns false for
        // the same input.
        requireNotNull(menu)
        requireNotNull(mode)

        // Items are added in this sequence, but where they appear depends on each option's order
        // value.
        if (onCopyRequested != null) {
            addMenuItem(menu, MenuItemOption.Copy)
        }
        if (onPasteRequested != null) {
            addMenuItem(menu, MenuItemOption.Paste)
        }
        if (onCutRequested != null) {
            addMenuItem(menu, MenuItemOption.Cut)
        }
        if (onSelectAllRequested != null) {
            addMenuItem(menu, MenuItemOption.SelectAll)
        }
        return true
    }

    /**
     * Cleans up resources when the action mode is destroyed.
     */
    internal fun notifyActionModeDestroyed() {
        onActionModeDestroy?.invoke()
    }

    /**
     * Prepares the action mode menu when it's shown.
     * Prepares the menu for display, updating item visibility as needed.
     *
     * @param mode The ActionMode to prepare, or null.
     * @param menu The Menu to prepare, or null.
     * @return True if the menu is ready to be shown, false otherwise.
     */
    internal fun prepareMenu(mode: ActionMode?, menu: Menu?): Boolean {
        // Null arguments leave the menu untouched.
        if (mode == null || menu == null) return false
        // Re-syncs the items, so callbacks set or cleared after creation show up each time the
        // menu is prepared.
        updateMenuItems(menu)
        return true
    }

    /**
     * Updates the menu items based on current callback availability.
     *
     * @param menu The menu to update.
     */
    @VisibleForTesting
    internal fun updateMenuItems(menu: Menu) {
        // Call sequence does not matter here, because each item carries its own order value.
        syncMenuItem(menu, MenuItemOption.Copy, onCopyRequested)
        syncMenuItem(menu, MenuItemOption.Paste, onPasteRequested)
        syncMenuItem(menu, MenuItemOption.Cut, onCutRequested)
        syncMenuItem(menu, MenuItemOption.SelectAll, onSelectAllRequested)
    }
}
