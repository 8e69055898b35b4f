/*
 * Binding holder for the puzzle list item layout, with no view fields and no observed-field slots;
 * inflate creates it from list_item_puzzle_view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrario.camera.R;

import androidx.annotation.Nullable;

public abstract class PuzzleViewItemBinding extends ViewDataBinding {

    public PuzzleViewItemBinding(Object component, View root) {
        super(component, root, 0);
    }
    @NonNull
    public static PuzzleViewItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        // attachToRoot is false, so the parent only supplies layout parameters and the caller adds
        // the view.
        return inflateInternal(inflater, R.layout.list_item_puzzle_view, root, false, DataBindingUtil.getDefaultComponent());
    }
}
