/*
 * Holds the view pager, category label, parent layout and tab strip of the sponsored_carousel_item
 * layout, and creates the holder either by inflating that layout or by binding an existing view.
 * Each factory without a component argument forwards to the matching deprecated overload with
 * DataBindingUtil.getDefaultComponent(), and that overload casts the result of
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind. The class declares no variables or
 * observed fields, so it only exposes the four views for callers to fill, for example by giving
 * carouselViewPager an adapter and linking tabLayout to it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

public abstract class SponsoredCarouselItemBinding extends ViewDataBinding {
    @NonNull
    public final ViewPager2 carouselViewPager;
    @NonNull
    public final SKTextView categoryName;
    @NonNull
    public final UserEventConstraintLayout parentConstraint;
    @NonNull
    public final TabLayout tabLayout;

    /**
     * localFieldCount is passed to ViewDataBinding for sizing its observed-field table; the four
     * views arrive already resolved from the layout.
     */
    public SponsoredCarouselItemBinding(Object bindingComponent, View root, int localFieldCount, ViewPager2 carouselViewPager, SKTextView categoryName, UserEventConstraintLayout parentConstraint, TabLayout tabLayout) {
        super(bindingComponent, root, localFieldCount);
        this.carouselViewPager = carouselViewPager;
        this.categoryName = categoryName;
        this.parentConstraint = parentConstraint;
        this.tabLayout = tabLayout;
    }

    public static SponsoredCarouselItemBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SponsoredCarouselItemBinding bindWithComponent(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only for views inflated from R.layout.sponsored_carousel_item, since bind
        // chooses the binding type by that layout id.
        return (SponsoredCarouselItemBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.sponsored_carousel_item);
    }

    @NonNull
    public static SponsoredCarouselItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SponsoredCarouselItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SponsoredCarouselItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (SponsoredCarouselItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.sponsored_carousel_item, viewGroup, attachToRoot, bindingComponent);
    }

    @Deprecated
    @NonNull
    public static SponsoredCarouselItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the returned root is detached and gets no parent
        // layout params until the caller adds it to a container.
        return (SponsoredCarouselItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.sponsored_carousel_item, (ViewGroup) null, false, bindingComponent);
    }
}
