package receipttiles;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.ui.receipts.ReceiptSelectorCallbacks;

import java.lang.ref.WeakReference;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

import app.feed.decoration.TileViewHolder;

/**
 * Header of the receipt selector: title, subtitle and a button that clears the selection.
 */
public class ReceiptSelectorConfigurator extends TileViewHolderConfigurator {
    public WeakReference<ReceiptSelectorCallbacks> callbacksRef;

    public ReceiptSelectorConfigurator(ReceiptSelectorCallbacks callbacks) {
        this.callbacksRef = new WeakReference<>(callbacks);
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_selector_header_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        TextView titleView = holder.findTextView(R.id.tile_title);
        titleView.setText(tileInfo.title);
        titleView.setVisibility(TextUtils.isEmpty(tileInfo.title) ? View.GONE : View.VISIBLE);
        TextView subtitleView = holder.findTextView(R.id.tile_subtitle);
        subtitleView.setText(tileInfo.subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(tileInfo.subtitle) ? View.GONE : View.VISIBLE);
        // The clear button asks the selector screen to drop the current selection.
        holder.findView(R.id.tile_button).setOnClickListener(v -> {
            ReceiptSelectorCallbacks callbacks = callbacksRef.get();
            if (callbacks != null) {
                callbacks.onClearSelection();
            }
        });
    }
}
