/*
 * Abstract binding for the image viewer screen that exposes the toolbar, the title, counter, back,
 * share and posm controls, the pager and the roller as final fields. It also holds an
 * ImageViewerViewModel that subclasses take through setViewModel and use to drive those views. The
 * constructor only stores views the subclass has already pulled out of the inflated tree.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.melrario.camera.imageviewer.ImageViewerRoller;

import androidx.annotation.Nullable;

import imageviewer.ImageViewerViewModel;

public abstract class ImageViewerBinding extends ViewDataBinding {

    @Bindable
    public ImageViewerViewModel mViewModel;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView counterView;

    @NonNull
    public final ImageView shareButton;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView posmButton;

    @NonNull
    public final ImageViewerRoller imageRoller;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager2 imagePager;

    public ImageViewerBinding(Object _bindingComponent, View _root, TextView titleView,
                              ImageView backButton, TextView counterView, ImageView shareButton,
                              ConstraintLayout rootLayout, ImageView posmButton,
                              ImageViewerRoller imageRoller, Toolbar toolbar,
                              ViewPager2 imagePager) {
        // The 4 reserves listener slots for four observed LiveData fields, matching local ids 0 to
        // 3 used by the implementation.
        super(_bindingComponent, _root, 4);
        this.titleView = titleView;
        this.backButton = backButton;
        this.counterView = counterView;
        this.shareButton = shareButton;
        this.rootLayout = rootLayout;
        this.posmButton = posmButton;
        this.imageRoller = imageRoller;
        this.toolbar = toolbar;
        this.imagePager = imagePager;
    }

    public abstract void setViewModel(@Nullable ImageViewerViewModel viewModel);

}
