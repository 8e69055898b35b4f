/*
 * Abstract binding for the puzzle view fragment that exposes its toggle button, root container,
 * expandable layout, rotate layout, scroll view and image RecyclerView as final fields, with no
 * bound variables. inflate builds it from the fragment_puzzle_view layout through the app-wide
 * default binding component. Since attachToParent is false, root only lends layout parameters and
 * the caller adds the view itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.melrario.camera.R;

import androidx.annotation.Nullable;

import net.cachapa.expandablelayout.ExpandableLayout;

public abstract class PuzzleViewBinding extends ViewDataBinding {

    @NonNull
    public final ImageView toggleButton;

    @NonNull
    public final ConstraintLayout containerLayout;

    @NonNull
    public final ExpandableLayout expandableLayout;

    @NonNull
    public final RotateLayout rotateLayout;

    @NonNull
    public final RecyclerView imageList;

    @NonNull
    public final ScrollView scrollView;

    public PuzzleViewBinding(Object _bindingComponent, View _root,
                             ImageView toggleButton,
                             ConstraintLayout containerLayout,
                             ExpandableLayout expandableLayout,
                             RotateLayout rotateLayout,
                             RecyclerView imageList,
                             ScrollView scrollView) {
        // Passes 0 observable fields; the view references below are fixed for the binding's
        // lifetime.
        super(_bindingComponent, _root, 0);
        this.toggleButton = toggleButton;
        this.containerLayout = containerLayout;
        this.expandableLayout = expandableLayout;
        this.rotateLayout = rotateLayout;
        this.imageList = imageList;
        this.scrollView = scrollView;
    }

    @NonNull
    public static PuzzleViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        DataBindingComponent bindingComponent = DataBindingUtil.getDefaultComponent();
        // The cast holds only if the layout's binding is this type or a subclass; otherwise a
        // ClassCastException is thrown.
        return (PuzzleViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_puzzle_view, root, false, bindingComponent);
    }
}
