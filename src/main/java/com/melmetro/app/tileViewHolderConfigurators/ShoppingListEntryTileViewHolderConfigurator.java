/*
 * Binds one shopping-list entry tile and handles its three tap targets. The row itself toggles
 * completion, the deal button is forwarded to an IListEntryCallback, and the more button opens an
 * options dialog to change quantity, rename, move or delete the entry. bindViewHolder sets the row
 * height from the collapsed flag, draws the title with quantity and strike-through, and attaches
 * one ButtonClickListener to all three views. Changes go to ShoppingListDataSource, keyed by the
 * list id found for the entry. The configurator keeps the current options dialog and naming dialog
 * in fields so dismissDialog can close them before another one opens.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.shoppinglists.SLNamingDialog;
import com.melmetro.app.shoppinglists.SLOptionsDialog;
import com.melmetro.app.shoppinglists.SelectShoppingListScreen;
import com.melmetro.app.shoppinglists.ShoppingListDataSource;
import com.melmetro.app.url.URLDispatcher;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ShoppingListEntry;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ShoppingListEntryTileViewHolderConfigurator extends TileViewHolderConfigurator {
    private AlertViewFactory alertViewFactory;
    private ShoppingListDataSource shoppingListDataSource;
    private URLDispatcher urlDispatcher;
    private IListEntryCallback listener;
    private SLOptionsDialog optionDialog;
    private SLNamingDialog namingDialog;
    /**
     * Held weakly so the configurator does not keep the screen alive; renaming is skipped once the
     * screen is gone.
     */
    private WeakReference<AppScreen> appScreenRef;

    public interface IListEntryCallback {
        public void onToggleCompleted(int adapterPosition, ShoppingListEntry shoppingListEntry, View view);

        public void onClickDealButton(int adapterPosition, ShoppingListEntry shoppingListEntry, View view);
    }

    /**
     * One instance is created per bind and shared by the row, deal and more buttons, which are
     * told apart by the clicked view's id. The list id is looked up once at construction, and a
     * null id or any cleared reference makes every click a no-op.
     */
    public static class ButtonClickListener implements View.OnClickListener {
        private WeakReference<ShoppingListEntryTileViewHolderConfigurator> configuratorRef;
        private WeakReference<TileViewHolder> viewHolderRef;
        private WeakReference<ShoppingListEntry> shoppingListEntryRef;
        private String shoppingListId;
        /**
         * Quantity to save when the options dialog closes. It is shared between the dialog's
         * dismiss and the picker row handler, and null means there is nothing to save.
         */
        private Double quantity;

        public ButtonClickListener(final ShoppingListEntryTileViewHolderConfigurator configurator, final TileViewHolder viewHolder, final ShoppingListEntry shoppingListEntry) {
            this.shoppingListEntryRef = new WeakReference<>(shoppingListEntry);
            this.viewHolderRef = new WeakReference<>(viewHolder);
            this.configuratorRef = new WeakReference<>(configurator);
            this.shoppingListId = configurator.shoppingListDataSource.getShoppingListIdFromEntry(shoppingListEntry);
        }

        @Override
        public void onClick(View v) {
            final ShoppingListEntry shoppingListEntry = shoppingListEntryRef.get();
            final ShoppingListEntryTileViewHolderConfigurator configurator = configuratorRef.get();
            final TileViewHolder viewHolder = viewHolderRef.get();
            if (shoppingListEntry == null || configurator == null || viewHolder == null || shoppingListId == null) {
                return;
            }
            final Integer id = v.getId();
            if (id == R.id.show_deal_button) {
                if (configurator.listener != null) {
                    configurator.listener.onClickDealButton(viewHolder.getAdapterPosition(), shoppingListEntry, v);
                }
            } else if (id == R.id.more_button) {
                final ArrayList<SLOptionsDialog.RowData> optionsList = configurator.getEntryDialogOptionList();
                // Offer a quantity picker only for entries with a positive quantity.
                quantity = null;
                if (shoppingListEntry.quantity != null && shoppingListEntry.quantity.number != null && shoppingListEntry.quantity.number > 0) {
                    optionsList.add(0, new SLOptionsDialog.RowData(R.string.shopping_lists_edit_quantity_button_text, SLOptionsDialog.RowType.QUANTITY_PICKER, shoppingListEntry.quantity.number));
                    quantity = shoppingListEntry.quantity.number;
                }
                // Closes any dialog already open first, so the field refers to only the newest
                // options dialog.
                configurator.dismissDialog();
                configurator.optionDialog = new SLOptionsDialog(v, optionsList, null) {
                    @Override
                    public void onClick(View v, SLOptionsDialog.RowData rowData, HashMap<String, Object> optionParams) {
                        onDialogItemClick(v, rowData, optionParams);
                    }

                    @Override
                    public void dismiss() {
                        // Dismissing by any path, including dismissDialog, saves the recorded
                        // quantity, even when it was not changed.
                        super.dismiss();
                        final ShoppingListEntry _shoppingListEntry = shoppingListEntryRef.get();
                        final ShoppingListEntryTileViewHolderConfigurator _configurator = configuratorRef.get();
                        // Save the item quantity if one is set.
                        if (_shoppingListEntry == null || _configurator == null || quantity == null) return;
                        _configurator.shoppingListDataSource.updateShoppingListEntryQuantity(shoppingListId, _shoppingListEntry.shoppingListEntryId, quantity);
                    }
                };
                configurator.optionDialog.show();
            } else {
                // Reaching here means the row itself was tapped, and the new completion state is
                // the opposite of the checkbox's selection. This branch does not change the
                // checkbox; it is only set in updateComplete during binding.
                final View checkBox = v.findViewById(R.id.check_box);
                if (checkBox != null) {
                    boolean complete = !checkBox.isSelected();
                    final ShoppingListDataSource shoppingListDataSource = configurator.shoppingListDataSource;
                    shoppingListDataSource.toggleShoppingListEntryCompletion(shoppingListId, shoppingListEntry.shoppingListEntryId, complete);
                    if (configurator.listener != null) {
                        configurator.listener.onToggleCompleted(viewHolder.getAdapterPosition(), shoppingListEntry, v);
                    }
                }
            }
        }

        /**
         * Runs for each row the options dialog reports. The picker row only records a value for
         * dismiss to save, while the other rows act at once.
         */
        private void onDialogItemClick(View v, SLOptionsDialog.RowData rowData, HashMap<String, Object> optionParams) {
            final ShoppingListEntryTileViewHolderConfigurator configurator = configuratorRef.get();
            if (configurator == null) return;
            final ShoppingListDataSource shoppingListDataSource = configurator.shoppingListDataSource;
            final ShoppingListEntry shoppingListEntry = shoppingListEntryRef.get();
            if (shoppingListDataSource == null || shoppingListEntry == null) return;
            if (rowData.resId == R.string.shopping_lists_edit_quantity_button_text) {
                // The picker row starts with the entry's quantity, and rowStatus is taken as the
                // value to save.
                quantity = rowData.rowStatus;
            }
            else if (rowData.resId == R.string.shopping_lists_edit_item_button_text) {
                // Closing the options dialog first also saves any pending quantity before the
                // naming dialog opens.
                configurator.dismissDialog();
                if (configurator.appScreenRef != null && configurator.appScreenRef.get() != null) {
                    configurator.namingDialog = new SLNamingDialog(null, configurator.appScreenRef.get().getView(), shoppingListEntry.title) {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.confirm_button) {
                                // Only the confirm button saves the new title; any click closes
                                // the dialog.
                                shoppingListDataSource.updateShoppingListEntryTitle(shoppingListId, shoppingListEntry.shoppingListEntryId, getCurrentText());
                            }
                            dismiss();
                        }

                        @Override
                        protected int getHintTextResId() {
                            return R.string.shopping_lists_edit_item_button_text;
                        }

                        @Override
                        protected int getConfirmButtonTextResId() {
                            return R.string.shopping_lists_edit_list_entry;
                        }
                    };
                    configurator.namingDialog.show();
                }
            }
            else if (rowData.resId == R.string.shopping_lists_move_item_button_text) {
                // The move screen receives the current list id and entry id both in its page
                // identifier and as dispatch parameters.
                HashMap<String, String> params = new HashMap<>();
                params.put("current_shopping_list_id", shoppingListId);
                params.put("shopping_list_entry_id", shoppingListEntry.shoppingListEntryId);
                PageIdentifierV2 pageId = new PageIdentifierV2(DetailsActivity.class, SelectShoppingListScreen.class, params);
                configurator.urlDispatcher.dispatchURL(pageId.skUrl(), params);
            }
            else if (rowData.resId == R.string.shopping_lists_delete_item_button_text) {
                final AlertViewFactory factory = configurator.alertViewFactory;
                // Asks for confirmation; only the positive button deletes, and the cancel button
                // has no listener.
                factory.showCustomAlert(factory.getString(R.string.common_alert_oops),
                        factory.getString(R.string.shopping_lists_delete_item_alert_text),
                        true,
                        factory.getString(R.string.shopping_lists_common_delete_confirm_button_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                configurator.shoppingListDataSource.deleteShoppingListEntry(shoppingListId, shoppingListEntry.shoppingListEntryId);
                            }
                        },
                        factory.getString(R.string.shopping_lists_common_delete_cancel_button_text),
                        null, null, null);
            }
        }
    }

    /**
     * The data source is used by every ButtonClickListener constructor, so each bind depends on
     * it.
     */
    public ShoppingListEntryTileViewHolderConfigurator(AlertViewFactory alertViewFactory, ShoppingListDataSource shoppingListDataSource, URLDispatcher urlDispatcher, AppScreen appScreen) {
        this.alertViewFactory = alertViewFactory;
        this.shoppingListDataSource = shoppingListDataSource;
        this.urlDispatcher = urlDispatcher;
        this.appScreenRef = new WeakReference<>(appScreen);
    }

    public void setClickListener(IListEntryCallback listener) {
        this.listener = listener;
    }

    /**
     * Dismissing the options dialog runs its dismiss override, which saves a pending quantity.
     */
    public void dismissDialog() {
        if (optionDialog != null && optionDialog.isShowing()) optionDialog.dismiss();
        if (namingDialog != null && namingDialog.isShowing()) namingDialog.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.shoppinglist_entry_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);
        if (tileInfo instanceof ClientExtendedTileInfoV2) {
            ClientExtendedTileInfoV2 extendedTileInfo = (ClientExtendedTileInfoV2) tileInfo;
            final ShoppingListEntry shoppingListEntry = extendedTileInfo.shoppingListEntry;
            final ButtonClickListener clickListener = new ButtonClickListener(this, viewHolder, shoppingListEntry);
            // Entries of a collapsed category stay bound but get zero height; the layout params
            // object is changed in place.
            viewHolder.itemView.getLayoutParams().height = extendedTileInfo.isCollapsed ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            this.updateQuantity(viewHolder.itemView, shoppingListEntry);
            // A state of 2 is drawn as completed and any other value as open; the entry and its
            // state must be non-null here.
            this.updateComplete(viewHolder.itemView, shoppingListEntry.state.intValue() == 2);
            viewHolder.itemView.setOnClickListener(clickListener);
            final View dealButton = viewHolder.findView(R.id.show_deal_button);
            dealButton.setOnClickListener(clickListener);
            final View moreButton = viewHolder.findView(R.id.more_button);
            moreButton.setOnClickListener(clickListener);
        }
    }

    /**
     * A null quantity or a quantity of 1 or less shows the bare title. Above 1, the whole number
     * is appended in gray: title "Milk" with 3.0 gives "Milk  (3)", with the span running from
     * index 4 to 9 over "  (3)". A quantity of 2.5 shows as 2 because intValue truncates.
     */
    private void updateQuantity(View itemView, ShoppingListEntry shoppingListEntry) {
        final TextView textView = (TextView) itemView.findViewById(R.id.title_text);
        if (shoppingListEntry.quantity == null || shoppingListEntry.quantity.number == null || shoppingListEntry.quantity.number <= 1) {
            textView.setText(shoppingListEntry.title);
        } else {
            final Context context = textView.getContext();
            final String text = shoppingListEntry.title + "  (" + shoppingListEntry.quantity.number.intValue() + ")";
            final SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_181_186_195)), shoppingListEntry.title.length(), text.length(), 0);
            textView.setText(builder);
        }
    }

    /**
     * Both branches set the flag explicitly, so a recycled view never keeps another entry's
     * strike-through; the bit operations leave other paint flags unchanged.
     */
    private void updateComplete(View itemView, boolean isComplete) {
        final TextView textView = (TextView) itemView.findViewById(R.id.title_text);
        if (textView != null) {
            if (isComplete) {
                textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        final View checkBox = itemView.findViewById(R.id.check_box);
        if (checkBox != null) {
            checkBox.setSelected(isComplete);
        }
    }

    /**
     * Returns a new list on each call, since the caller inserts a quantity row at index 0 and a
     * shared list would gain one row per opening. The rows are ordered edit, move, delete.
     */
    protected ArrayList<SLOptionsDialog.RowData> getEntryDialogOptionList() {
        ArrayList<SLOptionsDialog.RowData> optionsList = new ArrayList<SLOptionsDialog.RowData>();
        optionsList.add(new SLOptionsDialog.RowData(R.string.shopping_lists_edit_item_button_text, SLOptionsDialog.RowType.TEXT));
        optionsList.add(new SLOptionsDialog.RowData(R.string.shopping_lists_move_item_button_text, SLOptionsDialog.RowType.TEXT));
        optionsList.add(new SLOptionsDialog.RowData(R.string.shopping_lists_delete_item_button_text, SLOptionsDialog.RowType.TEXT));
        return optionsList;
    }
}
