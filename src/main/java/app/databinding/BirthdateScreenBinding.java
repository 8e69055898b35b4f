/*
 * Declares typed view handles and one bindable view-model slot for the birthdate screen layout. It
 * also offers factory methods that either inflate that layout or attach to a view that is already
 * inflated. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.moburst_birthdate_screen, and the object returned from there is cast to this type and
 * carries the setViewModel implementation. The view fields are final and filled once by the
 * constructor, so they can be read as soon as inflate or bind returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.R;
import com.melmetro.app.launch.MoburstBirthdateViewModel;
import com.melmetro.app.widget.SKTextView;

import androidx.annotation.Nullable;

/**
 * Abstract because change tracking and executeBindings belong to a concrete subclass; this type
 * only holds the view references and the variable.
 */
public abstract class BirthdateScreenBinding extends ViewDataBinding {

    // variables
    @Bindable
    public MoburstBirthdateViewModel viewModel;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.Barrier barrier;
    @NonNull
    public final com.melmetro.app.widget.SKEditText dayEditText;
    @NonNull
    public final SKTextView dayErrorLabel;
    @NonNull
    public final SKTextView dayLabel;
    @NonNull
    public final android.widget.ProgressBar loading;
    @NonNull
    public final com.melmetro.app.widget.SKEditText monthEditText;
    @NonNull
    public final SKTextView monthErrorLabel;
    @NonNull
    public final SKTextView monthLabel;
    @NonNull
    public final com.melmetro.app.widget.SKButton nextButton;
    @NonNull
    public final com.melmetro.app.widget.MultiScreenProgressBar progress;
    @NonNull
    public final SKTextView subtitle;
    @NonNull
    public final SKTextView title;
    @NonNull
    public final com.melmetro.app.widget.SKEditText yearEditText;
    @NonNull
    public final SKTextView yearErrorLabel;
    @NonNull
    public final SKTextView yearLabel;

    /**
     * _localFieldCount goes straight to ViewDataBinding and sizes its table of observed fields;
     * the fifteen views are stored one-to-one in the order they are declared.
     */
    public BirthdateScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.Barrier barrier
        , com.melmetro.app.widget.SKEditText dayEditText
        , SKTextView dayErrorLabel
        , SKTextView dayLabel
        , android.widget.ProgressBar loading
        , com.melmetro.app.widget.SKEditText monthEditText
        , SKTextView monthErrorLabel
        , SKTextView monthLabel
        , com.melmetro.app.widget.SKButton nextButton
        , com.melmetro.app.widget.MultiScreenProgressBar progress
        , SKTextView subtitle
        , SKTextView title
        , com.melmetro.app.widget.SKEditText yearEditText
        , SKTextView yearErrorLabel
        , SKTextView yearLabel
    ) {
        // Must run first, so that ViewDataBinding holds the root and the component before any view
        // field is used.
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.dayEditText = dayEditText;
        this.dayErrorLabel = dayErrorLabel;
        this.dayLabel = dayLabel;
        this.loading = loading;
        this.monthEditText = monthEditText;
        this.monthErrorLabel = monthErrorLabel;
        this.monthLabel = monthLabel;
        this.nextButton = nextButton;
        this.progress = progress;
        this.subtitle = subtitle;
        this.title = title;
        this.yearEditText = yearEditText;
        this.yearErrorLabel = yearErrorLabel;
        this.yearLabel = yearLabel;
    }
    public abstract void setViewModel(@Nullable MoburstBirthdateViewModel viewModel);

    /**
     * Reads the viewModel field directly, so it returns null until that field has been assigned.
     */
    @Nullable
    public MoburstBirthdateViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Simplest path: it uses the default component and no parent, so the returned root is attached
     * to nothing.
     */
    @NonNull
    public static BirthdateScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * With a non-null root and attachToRoot false, the parent only supplies layout parameters;
     * with attachToRoot true the inflated tree is also added to root.
     */
    @NonNull
    public static BirthdateScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    @NonNull
    public static BirthdateScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast relies on the binding created for this layout id being a subclass of this type.
        return (BirthdateScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.moburst_birthdate_screen, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static BirthdateScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (BirthdateScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.moburst_birthdate_screen,
                    null, false, component);
    }
    /**
     * Attaches to a view tree already inflated from moburst_birthdate_screen, passed as its root,
     * using the default component.
     */
    public static BirthdateScreenBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BirthdateScreenBinding bind(@NonNull View view, @Nullable Object component) {
        return (BirthdateScreenBinding) ViewDataBinding.bind(component, view, R.layout.moburst_birthdate_screen);
    }

}
