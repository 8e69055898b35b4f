package com.melmetro.app.shoppinglists;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;

/**
 * Tracks one pending shopping list entry at a time and adds it either directly or after the user
 * picks a list; only the latest entry from addProductOrScanListEntry is kept in currentEntry.
 */
public class ListAddController implements INotificationObserver {
    // BECAUSE INTERESTED COMPONENTS LIKE TO REPORT ON THINGS ADDED VIA THIS. NOTIFY ON IT.
    public static final String LIST_ADD_CONTROLLER_ITEM_ADDED_EVENT = "LIST_ADD_CONTROLLER_ITEM_ADDED_EVENT";
    public static final String LIST_ADD_CONTROLLER_ADDED_ITEM_ID = "LIST_ADD_CONTROLLER_ADDED_ITEM_ID";

    private ShoppingListDataSource shoppingListDataSource;
    private URLDispatcher urlDispatcher;
    private AppActivityManager appActivityManager;
    private NotificationCenter notificationCenter;

    private ShoppingListEntry currentEntry;
    private HashSet<String> productIds;
    private HashSet<String> productFamilyIds;

    // PASSED TO SELECT SHOPPING LIST SCREEN TO NOTIFY THIS IS AN ADD ALTERNATE FLOW.
    public static final String SELECT_SHOPPING_LIST_SCREEN_IS_ADD = "SELECT_SHOPPING_LIST_SCREEN_IS_ADD";


    public ListAddController(ShoppingListDataSource shoppingListDataSource, URLDispatcher urlDispatcher,
                             AppActivityManager appActivityManager, NotificationCenter notificationCenter) {
        this.shoppingListDataSource = shoppingListDataSource;
        this.urlDispatcher = urlDispatcher;
        this.appActivityManager = appActivityManager;
        this.notificationCenter = notificationCenter;
        productIds = new HashSet<>();
        productFamilyIds = new HashSet<>();
        // Registered for the whole life of this controller; destroy() must be called to unregister
        // it, otherwise the notification center keeps calling onEvent on it.
        notificationCenter.addObserver(this, "SHOPPING_LIST_SELECTED_EVENT");
    }

    public void destroy() {
        // After destroy the id sets are null, so hasBeenAdded or a late add that reaches
        // productIds.add would throw.
        productIds = null;
        productFamilyIds = null;
        currentEntry = null;
        notificationCenter.removeObserver(this);
    }

    /**
     * A non-null productId wins even when a family id is also given, though adds record the family
     * id first, so an entry added by family id is only found here if productId is null.
     */
    public boolean hasBeenAdded(String productId, String productFamilyId) {
        if (productId != null) {
            return productIds.contains(productId);
        }
        return productFamilyIds.contains(productFamilyId);
    }

    // BUILDS THE ENTRY AND EITHER ASKS WHICH LIST TO ADD IT TO OR ADDS IT TO THE CURRENT LIST.
    public void addProductOrScanListEntry(String productId, String productFamilyId, String title) {

        // Read before the count check because the single-list path adds straight to the selected
        // list.
        String shoppingListId = shoppingListDataSource.getSelectedShoppingList().shoppingListId;
        ShoppingListEntry entry = new ShoppingListEntry();
        entry.productId = productId;
        entry.productFamilyId = productFamilyId;
        entry.title = title;
        entry.state = 1;
        // The temporary id lets the select-list screen refer to this entry before the server
        // assigns a real one.
        entry.shoppingListEntryId = "TempEntityId" + shoppingListDataSource.getUniqueNumericString();
        currentEntry = entry;

        // MORE THAN ONE LIST: LET THE USER PICK WHICH ONE TO ADD TO.
        if (shoppingListDataSource.getShoppingListCount() > 1) {
            // PUSH THE LIST SELECTION SCREEN
            HashMap<String, String> params = new HashMap<>();
            params.put("shopping_list_entry_id", entry.shoppingListEntryId);
            params.put(SELECT_SHOPPING_LIST_SCREEN_IS_ADD, Boolean.toString(true));
            PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, SelectShoppingListScreen.class, params);
            urlDispatcher.dispatchURL(pageId.skUrl(), params);
        } else {
            // JUST TRY ADDING IT TO THE CURRENT LIST.
            maybeAddEntryToList(entry, shoppingListId);
        }

    }

    // BECAUSE WE ONLY KNOW IF ADD SHOULD BE ATTEMPTED AFTER THE LIST HAS POSSIBLY BEEN SELECTED.
    private void maybeAddEntryToList(ShoppingListEntry entry, String shoppingListId) {
        // Without a current activity there is nowhere to show the dialog or pop a screen, so the
        // add is dropped silently.
        if (entry != null && appActivityManager.getCurrentActivity() != null) {
            boolean entryWithIdExists = false;
            // IF THE PRODUCT FAMILY ID EXISTS CHECK AGAINST PRODUCT FAMILY ID
            if (!StringUtils.isEmpty(entry.productFamilyId)) {
                ShoppingListEntry entryWithFamilyId = shoppingListDataSource.getShoppingListEntryWithProductFamilyId(shoppingListId, entry.productFamilyId);
                entryWithIdExists = entryWithFamilyId != null;

                // OTHERWISE CHECK AGAINST PRODUCT ID
            } else if (!StringUtils.isEmpty(entry.productId)) {
                ShoppingListEntry entryWithId = shoppingListDataSource.getShoppingListEntryWithProductId(shoppingListId, entry.productId);
                entryWithIdExists = entryWithId != null;
            }


            // IF ENTRY WITH SAME ID EXISTS, POP AN ALERT AND QUESTION USER IF THEY WANT TO ADD IT ANYWAY
            if (entryWithIdExists) {
                // The listener reads currentEntry when clicked, not this entry, so a newer add
                // before the click replaces what gets added.
                ItemExistsDialogClickListener clickListener = new ItemExistsDialogClickListener(shoppingListId);
                AlertDialog.Builder b = new AlertDialog.Builder(appActivityManager.getCurrentActivity());
                b.setMessage(R.string.shopping_lists_item_exists_title_text);
                b.setPositiveButton(R.string.shopping_lists_item_exists_add_another_text, clickListener);
                b.setNegativeButton(R.string.shopping_lists_item_exists_dont_add_text, clickListener);
                AlertDialog d = b.create();
                d.show();
            } else {
                // OK, ACTUALLY TRY ADDING IT
                addEntryToList(entry, shoppingListId);

                // CHECK CAN WE ALSO POP THE SELECTION SCREEN, DOES ONE EXIST.
                if (appActivityManager.getCurrentActivity().getTopScreen() instanceof SelectShoppingListScreen) {
                    appActivityManager.getCurrentActivity().getTopScreen().popScreen();
                }

            }
        }
    }

    // ADDS THE ENTRY (OR BUMPS THE QUANTITY OF AN EXISTING ONE) AND NOTIFIES OBSERVERS
    private void addEntryToList(ShoppingListEntry entry, String shoppingListId) {
        if (appActivityManager.getCurrentActivity() != null) {

            // IF THE PRODUCT FAMILY ID IS KNOWN THEN DO ALL SHENANIGANS WITH THAT
            if (!StringUtils.isEmpty(entry.productFamilyId)) {
                ShoppingListEntry storedEntry = shoppingListDataSource.getShoppingListEntryWithProductFamilyId(shoppingListId, entry.productFamilyId);
                // HAS ALREADY BEEN ADDED, SO JUST INCREASE QUANTITY
                if (storedEntry != null) {
                    // WAIT, NEED TO UN-CHECK THIS ITEM IF IT WAS CHECKED
                    if (storedEntry.state.intValue() == 2) {
                        shoppingListDataSource.toggleShoppingListEntryCompletion(shoppingListId, storedEntry.shoppingListEntryId, false);
                    }
                    // Example: a stored quantity of 3 becomes 4; the new entry itself is not
                    // stored on this path.
                    shoppingListDataSource.updateShoppingListEntryQuantity(shoppingListId, storedEntry.shoppingListEntryId, storedEntry.quantity.number + 1);
                } else {
                    // OTHERWISE ADD THIS ENTRY
                    shoppingListDataSource.addShoppingListEntry(shoppingListId, entry);
                    // The id is recorded only for new entries; a quantity bump leaves the set as
                    // it was.
                    productFamilyIds.add(entry.productFamilyId);
                }

                // SEND A NOTIFICATION THAT THIS ITEM HAS BEEN ADDED SO THAT CHECKS CAN BE UPDATED.
                HashMap<String, Object> params = new HashMap<>();
                // Observers get the family id when it is known, otherwise the product id, so they
                // must match against whichever id is sent.
                params.put(LIST_ADD_CONTROLLER_ADDED_ITEM_ID, entry.productFamilyId);
                notificationCenter.notifyEvent(LIST_ADD_CONTROLLER_ITEM_ADDED_EVENT, params);

                // OTHERWISE, WE WILL TRY AND USE PRODUCT ID
            } else if (!StringUtils.isEmpty(entry.productId)) {
                ShoppingListEntry storedEntry = shoppingListDataSource.getShoppingListEntryWithProductId(shoppingListId, entry.productId);
                // HAS ALREADY BEEN ADDED, SO JUST INCREASE QUANTITY
                if (storedEntry != null) {
                    // WAIT, NEED TO UN-CHECK ITEM IF IT WAS CHECKED
                    if (storedEntry.state.intValue() == 2) {
                        shoppingListDataSource.toggleShoppingListEntryCompletion(shoppingListId, storedEntry.shoppingListEntryId, false);
                    }
                    shoppingListDataSource.updateShoppingListEntryQuantity(shoppingListId, storedEntry.shoppingListEntryId, storedEntry.quantity.number + 1);
                } else {
                    // OTHERWISE ADD THIS ENTRY
                    shoppingListDataSource.addShoppingListEntry(shoppingListId, entry);
                    productIds.add(entry.productId);
                }

                // SEND A NOTIFICATION THAT THIS ITEM HAS BEEN ADDED SO THAT CHECKS CAN BE UPDATED.
                HashMap<String, Object> params = new HashMap<>();
                params.put(LIST_ADD_CONTROLLER_ADDED_ITEM_ID, entry.productId);
                notificationCenter.notifyEvent(LIST_ADD_CONTROLLER_ITEM_ADDED_EVENT, params);
            }

        }

    }

    @Override
    public void onNotification(String event, HashMap<String, Object> eventArgs) {
        switch (event) {
            case "SHOPPING_LIST_SELECTED_EVENT":
                String shoppingListId = (String) eventArgs.get("SELECTED_SHOPPING_LIST_ID");

                // currentEntry may be null if no add is pending; maybeAddEntryToList then does
                // nothing.
                maybeAddEntryToList(currentEntry, shoppingListId);
                break;
        }
    }


    public class ItemExistsDialogClickListener implements DialogInterface.OnClickListener {

        private String shoppingListId;

        public ItemExistsDialogClickListener(String shoppingListId) {
            this.shoppingListId = shoppingListId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (appActivityManager.getCurrentActivity() != null) {
                // Any other button, including negative, only dismisses and pops the picker.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // POSITIVE MEANS THEY WANT TO ADD THIS ENTRY REGARDLESS - SO DO IT
                    addEntryToList(currentEntry, shoppingListId);
                }

                dialog.dismiss();
                // CLEAN UP THIS SCREEN
                if (appActivityManager.getCurrentActivity().getTopScreen() instanceof SelectShoppingListScreen) {
                    appActivityManager.getCurrentActivity().getTopScreen().popScreen();
                }
            }

        }
    }

}
