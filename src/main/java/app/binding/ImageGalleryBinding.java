/*
 * Holds two recycler views and a toolbar for a gallery layout, with no observed-field slots, as
 * the zero passed to the base constructor shows; PuzzleGalleryBinding supplies the views and binds
 * nothing to them.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ImageGalleryBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView imageRecyclerView;
    @NonNull
    public final RecyclerView puzzleRecyclerView;
    @NonNull
    public final Toolbar toolbar;

    public ImageGalleryBinding(Object component, View root,
        RecyclerView imageRecyclerView, RecyclerView puzzleRecyclerView,
        Toolbar toolbar) {
        super(component, root, 0);
        this.imageRecyclerView = imageRecyclerView;
        this.puzzleRecyclerView = puzzleRecyclerView;
        this.toolbar = toolbar;
    }
}
