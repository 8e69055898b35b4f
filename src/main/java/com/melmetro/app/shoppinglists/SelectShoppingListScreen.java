/*
 * Lets the user pick a target shopping list, either to move an existing entry into it or, in add
 * mode, to report the choice through a notification. init copies services and launch parameters
 * from ScreenGlobals and the params map. createScreen builds the list with an SLListController
 * whose selection callback updates targetShoppingListId, and onClick on the confirm button acts on
 * that target. The target starts equal to the entry's current list, so confirming without a new
 * pick changes nothing.
 */
package com.melmetro.app.shoppinglists;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;

public class SelectShoppingListScreen extends AppScreen implements INotificationObserver, android.view.View.OnClickListener {

    public static final String SHOPPING_LIST_SELECTED_EVENT = "SHOPPING_LIST_SELECTED_EVENT";
    public static final String SELECTED_SHOPPING_LIST_ID = "SELECTED_SHOPPING_LIST_ID";

    private ShoppingListDataSource shoppingListDataSource;
    private AlertViewFactory alertViewFactory;
    private NotificationCenter notificationCenter;
    private SLListController slListController;
    private UserAccount userAccount;

    private String shoppingListEntryId;
    private String selectedShoppingListId; // List the entry is moved from; null when not moving
    private String targetShoppingListId; // Active selected shopping List.
    private boolean isAddScreen;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        alertViewFactory = screenGlobals.alertFactory;
        notificationCenter = screenGlobals.notificationCenter;
        shoppingListDataSource = screenGlobals.shoppingListDataSource;
        userAccount = screenGlobals.userAccount;
        selectedShoppingListId = params.get("current_shopping_list_id");
        shoppingListEntryId = params.get("shopping_list_entry_id");
        targetShoppingListId = selectedShoppingListId;
        // Boolean.parseBoolean returns false for a missing value or any value other than "true",
        // so the screen is not in add mode unless the flag is given.
        isAddScreen = Boolean.parseBoolean(params.get("SELECT_SHOPPING_LIST_SCREEN_IS_ADD"));
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.select_shoppinglist_screen, viewGroup, false);

        // The title uses the move wording whenever a source list is given, even if the add flag is
        // also set; the confirm action depends only on isAddScreen.
        if (selectedShoppingListId != null) {
            setAppScreenTitle(R.string.shopping_lists_move_item_button_text);
        } else if (isAddScreen) {
            setAppScreenTitle(R.string.shopping_lists_add_to_list_button_text);
        } else {
            setAppScreenTitle(null);
        }

        // Picking a row only records its id; nothing is moved or reported until the confirm button
        // is pressed.
        slListController = new SLListController(notificationCenter, shoppingListDataSource, (ListView) mainView
                .findViewById(R.id.sl_list)) {
            @Override
            public void onSelect(ShoppingListDataSource.ShoppingListSummary selectedListSummary) {
                targetShoppingListId = selectedListSummary.shoppingListId;
            }
        };

        slListController.setShoppingListId(selectedShoppingListId);
        slListController.updateList();

        if (isAddScreen) {
            // Change add button to say "Add"
            SKButton confirmButton = (SKButton) mainView.findViewById(R.id.confirm_button);
            confirmButton.setButtonText(R.string.shopping_lists_common_add_button_text);
        }

        mainView.findViewById(R.id.confirm_button).setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationCenter.removeObserver(this);
    }

    @Override
    public void onNotification(String notificationEvent, HashMap<String, Object> eventArgs) {
    }

    @Override
    public void onClick(View v) {
        Integer id = (Integer) v.getId();

        if (id == R.id.confirm_button) {
            // Acts only on a real change: a null target (nothing picked when no source list was
            // given) or the same list as the source falls through to popScreen without touching
            // any data.
            if ((targetShoppingListId != null && !targetShoppingListId.equals(selectedShoppingListId))) {
                if (isAddScreen) {
                    // Notify event with selected list.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put(SELECTED_SHOPPING_LIST_ID, targetShoppingListId);
                    notificationCenter.notifyEvent(SHOPPING_LIST_SELECTED_EVENT, params);
                    // Returns before popScreen, so in add mode the screen stays open after the
                    // event is sent.
                    return;
                } else {
                    // Move item to a different list.
                    shoppingListDataSource.moveShoppingListEntry(selectedShoppingListId, targetShoppingListId, shoppingListEntryId);
                }
            }
            // Reached after a move or when there was nothing to do; in both cases the screen
            // closes.
            popScreen();
        }
    }
}
