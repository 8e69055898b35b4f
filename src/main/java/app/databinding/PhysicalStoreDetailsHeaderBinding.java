/*
 * Holds typed references to the store header's three views and three bindable values: the address
 * text, the chain name text and the screen's view model. The setters are abstract, and the object
 * that supplies them is produced by inflateInternal or bind for
 * R.layout.physical_store_details_header_layout. The getters here only read the public fields.
 * Each factory without a component argument passes DataBindingUtil.getDefaultComponent() to the
 * overload that takes one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.viewmodel.PhysicalStoreDetailsScreenViewModel;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

public abstract class PhysicalStoreDetailsHeaderBinding extends ViewDataBinding {

    // variables
    @Bindable
    public String addressText;
    @Bindable
    public String chainNameText;
    @Bindable
    public PhysicalStoreDetailsScreenViewModel viewModel;
    // views
    @NonNull
    public final SKTextView address;
    @NonNull
    public final SKTextView chainName;
    @NonNull
    public final ImageView locationButton;

    /**
     * Only the three views are stored here; the bindable fields stay null until assigned.
     */
    public PhysicalStoreDetailsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , SKTextView address
        , SKTextView chainName
        , ImageView locationButton
    ) {
        // Must come first so that ViewDataBinding holds the root and the component before the
        // views are used.
        super(_bindingComponent, _root, _localFieldCount);
        this.address = address;
        this.chainName = chainName;
        this.locationButton = locationButton;
    }
    public abstract void setAddressText(@Nullable String addressText);

    /**
     * Returns the field directly, so it is null until addressText has been assigned.
     */
    @Nullable
    public String getAddressText() {
        return addressText;
    }
    public abstract void setChainNameText(@Nullable String chainNameText);

    /**
     * Same read-back rule, for the chain name.
     */
    @Nullable
    public String getChainNameText() {
        return chainNameText;
    }
    public abstract void setViewModel(@Nullable PhysicalStoreDetailsScreenViewModel viewModel);

    /**
     * Likewise returns null until the viewModel field is set.
     */
    @Nullable
    public PhysicalStoreDetailsScreenViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static PhysicalStoreDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * root supplies layout parameters for the inflated root; attachToRoot decides whether the tree
     * is also added to it.
     */
    @NonNull
    public static PhysicalStoreDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    @NonNull
    public static PhysicalStoreDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast relies on the binding created for this layout id being a subclass of this type.
        return (PhysicalStoreDetailsHeaderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.physical_store_details_header_layout, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static PhysicalStoreDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent and no attach, so the returned root gets no layout parameters from a parent
        // until it is added to one.
        return (PhysicalStoreDetailsHeaderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.physical_store_details_header_layout,
                    null, false, component);
    }
    /**
     * Attaches to a view already inflated from physical_store_details_header_layout, using the
     * default component.
     */
    public static PhysicalStoreDetailsHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PhysicalStoreDetailsHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        return (PhysicalStoreDetailsHeaderBinding) ViewDataBinding.bind(component, view, R.layout.physical_store_details_header_layout);
    }

}
