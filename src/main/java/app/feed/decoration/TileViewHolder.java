/*
 * Holds one feed tile's view together with its data and an optional data binding. On construction
 * it walks the whole view tree once, indexing every view that has an id under a ViewKey built from
 * that id. The find methods then look views up in that index instead of searching the tree. Views
 * added after construction are only found if registerViews is run on them. The typed finders cast
 * the lookup result, so asking for the wrong type throws ClassCastException, and an id that was
 * never indexed returns null.
 */
package app.feed.decoration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.adapter.ViewKey;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;

/**
 * ViewHolder for a feed tile.  It contains tile data and an easy way to access views using view IDs.
 */
public class TileViewHolder extends RecyclerView.ViewHolder {
    public HashMap<ViewKey, View> viewsById = new HashMap<>();
    /**
     * Null when the holder was built from a plain View.
     */
    public ViewDataBinding binding;
    public TileInfoV2 tileInfo;

    public TileViewHolder(View itemView) {
        super(itemView);
        registerViews(itemView);
    }

    public TileViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        registerViews(binding.getRoot());
    }

    /**
     * The cast is unchecked, so a wrong type argument fails with ClassCastException where the
     * caller uses the result, not here.
     */
    public <T extends ViewDataBinding> T getBinding() {
        return (T) binding;
    }

    public FrameLayout findFrameLayout(int id) {
        return (FrameLayout) findView(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findView(id);
    }

    public UserEventImageView findUserEventImageView(int id) {
        return (UserEventImageView) findView(id);
    }

    public SKButton findButton(int id) {
        return (SKButton) findView(id);
    }

    public TextView findTextView(int id) {
        return (TextView) findView(id);
    }

    public View findView(int id) {
        return viewsById.get(new ViewKey(id));
    }

    // Indexes the view and all of its descendants by their ids.
    public final void registerViews(View root) {
        int id = root.getId();
        // Views without an id are not indexed, but their children are still walked below.
        if (id != View.NO_ID) {
            viewsById.put(new ViewKey(id), root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                registerViews(viewGroup.getChildAt(i));
            }
        }
    }

    public void setTileInfo(TileInfoV2 tileInfo) {
        this.tileInfo = tileInfo;
    }

    public TileInfoV2 getTileInfo() {
        return tileInfo;
    }
}
