/*
 * Holds the views of one quick kicks list item and gives static inflate and bind entry points for
 * the quick_kicks_item layout; it declares no bindable variable. Every entry point without a
 * component argument passes DataBindingUtil.getDefaultComponent() to an overload that calls
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.quick_kicks_item.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public abstract class QuickKicksItemBinding extends ViewDataBinding {

    @NonNull
    public final ImageView feedImage;

    @NonNull
    public final CardView feedImageContainer;

    @NonNull
    public final SKTextView feedSubtitle;

    @NonNull
    public final SKTextView feedTitle;

    @NonNull
    public final SKTextView overlayFeedTitle;

    @NonNull
    public final UserEventConstraintLayout parentConstraint;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final CheckBox saveFeedItem;

    @NonNull
    public final LinearLayout subtitleSection;

    /**
     * Stores the views found in the inflated item, such as the image, the titles, the play icon
     * and the save CheckBox, in final fields. Callers reach them directly without a lookup.
     */
    public QuickKicksItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView feedImage, CardView feedImageContainer, SKTextView feedSubtitle,
        SKTextView feedTitle, SKTextView overlayFeedTitle,
        UserEventConstraintLayout parentConstraint, ImageView playIcon, CheckBox saveFeedItem,
        LinearLayout subtitleSection) {
        super(_bindingComponent, _root, _localFieldCount);
        this.feedImage = feedImage;
        this.feedImageContainer = feedImageContainer;
        this.feedSubtitle = feedSubtitle;
        this.feedTitle = feedTitle;
        this.overlayFeedTitle = overlayFeedTitle;
        this.parentConstraint = parentConstraint;
        this.playIcon = playIcon;
        this.saveFeedItem = saveFeedItem;
        this.subtitleSection = subtitleSection;
    }

    @NonNull
    public static QuickKicksItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the component overload, which inflates with a null parent and false for
        // attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static QuickKicksItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds only the default component; the parent and the attach choice are passed on as
        // given.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static QuickKicksItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root still supplies layout parameters for the item's root view,
        // which matters when the item is placed in a list.
        return ViewDataBinding.<QuickKicksItemBinding>inflateInternal(inflater, R.layout.quick_kicks_item, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static QuickKicksItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent is given, so the root view gets no layout parameters from a container.
        return ViewDataBinding.<QuickKicksItemBinding>inflateInternal(inflater, R.layout.quick_kicks_item, null, false, component);
    }

    public static QuickKicksItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static QuickKicksItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the base binding that ViewDataBinding.bind returns for this layout id.
        return (QuickKicksItemBinding)bind(component, view, R.layout.quick_kicks_item);
    }
}
