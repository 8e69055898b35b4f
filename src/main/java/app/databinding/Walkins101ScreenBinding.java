/*
 * Holds the views of the walkins_101_screen layout and a slot for a CountdownBonusViewModel. The
 * views are a nested binding for the expanded countdown timer, three steps each with a header, a
 * description and an image, a banner with its title, a limit-reached container with two texts, a
 * button and two constraint Barriers. Static inflate and bind methods create the binding, adding
 * DataBindingUtil.getDefaultComponent() when no component is given and using
 * R.layout.walkins_101_screen throughout. setCountdownBonusViewModel is left to the concrete
 * subclass, and the getter returns whatever mCountdownBonusViewModel holds.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.store.CountdownBonusViewModel;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

public abstract class Walkins101ScreenBinding extends ViewDataBinding {

    /**
     * This is a binding object of its own, not a plain view, so the timer's views are reached
     * through its fields.
     */
    @NonNull
    public final CountdownTimerExpandedBinding countdownTimerExpanded;

    @NonNull
    public final SKTextView howToStep1Description;

    @NonNull
    public final SKTextView howToStep1Header;

    @NonNull
    public final ImageView howToStep1Image;

    @NonNull
    public final SKTextView howToStep2Description;

    @NonNull
    public final SKTextView howToStep2Header;

    @NonNull
    public final ImageView howToStep2Image;

    @NonNull
    public final SKTextView howToStep3Description;

    @NonNull
    public final SKTextView howToStep3Header;

    @NonNull
    public final ImageView howToStep3Image;

    @NonNull
    public final ImageView howToWalkInBanner;

    @NonNull
    public final SKTextView howToWalkinBannerTitle;

    @NonNull
    public final ConstraintLayout limitReachedContainer;

    @NonNull
    public final SKTextView limitReachedHeader;

    @NonNull
    public final SKTextView limitReachedSubheader;

    @NonNull
    public final SKButton russellButton;

    /**
     * Barriers only take part in constraint layout and draw nothing, but references to both are
     * still kept.
     */
    @NonNull
    public final Barrier step1Step2Barrier;

    @NonNull
    public final Barrier step2Step3Barrier;

    /**
     * Null until assigned; the getter returns it without checks.
     */
    @Bindable
    public CountdownBonusViewModel mCountdownBonusViewModel;

    /**
     * Arguments are matched by position to the fields, so this order must follow the field list.
     * _localFieldCount goes to ViewDataBinding unchanged.
     */
    public Walkins101ScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CountdownTimerExpandedBinding countdownTimerExpanded,
        SKTextView howToStep1Description, SKTextView howToStep1Header, ImageView howToStep1Image,
        SKTextView howToStep2Description, SKTextView howToStep2Header, ImageView howToStep2Image,
        SKTextView howToStep3Description, SKTextView howToStep3Header, ImageView howToStep3Image,
        ImageView howToWalkInBanner, SKTextView howToWalkinBannerTitle,
        ConstraintLayout limitReachedContainer, SKTextView limitReachedHeader,
        SKTextView limitReachedSubheader, SKButton russellButton, Barrier step1Step2Barrier,
        Barrier step2Step3Barrier) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countdownTimerExpanded = countdownTimerExpanded;
        this.howToStep1Description = howToStep1Description;
        this.howToStep1Header = howToStep1Header;
        this.howToStep1Image = howToStep1Image;
        this.howToStep2Description = howToStep2Description;
        this.howToStep2Header = howToStep2Header;
        this.howToStep2Image = howToStep2Image;
        this.howToStep3Description = howToStep3Description;
        this.howToStep3Header = howToStep3Header;
        this.howToStep3Image = howToStep3Image;
        this.howToWalkInBanner = howToWalkInBanner;
        this.howToWalkinBannerTitle = howToWalkinBannerTitle;
        this.limitReachedContainer = limitReachedContainer;
        this.limitReachedHeader = limitReachedHeader;
        this.limitReachedSubheader = limitReachedSubheader;
        this.russellButton = russellButton;
        this.step1Step2Barrier = step1Step2Barrier;
        this.step2Step3Barrier = step2Step3Barrier;
    }

    /**
     * Declared here with no body. Code holding only this base type can still pass a model, and the
     * subclass decides how it is applied.
     */
    public abstract void setCountdownBonusViewModel(@Nullable CountdownBonusViewModel viewModel);

    @Nullable
    public CountdownBonusViewModel getCountdownBonusViewModel() {
        return mCountdownBonusViewModel;
    }

    @NonNull
    public static Walkins101ScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the component overload, giving a view with no parent that is not attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static Walkins101ScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component and passes the parent and the attach choice on as given.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static Walkins101ScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout parameters, following
        // LayoutInflater rules.
        return ViewDataBinding.<Walkins101ScreenBinding>inflateInternal(inflater, R.layout.walkins_101_screen, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static Walkins101ScreenBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent and false leave the root view detached.
        return ViewDataBinding.<Walkins101ScreenBinding>inflateInternal(inflater, R.layout.walkins_101_screen, null, false, component);
    }

    public static Walkins101ScreenBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static Walkins101ScreenBinding bind(@NonNull View view, @Nullable Object component) {
        // ViewDataBinding.bind returns the base type, so the result is cast to this class for the
        // given layout id.
        return (Walkins101ScreenBinding)bind(component, view, R.layout.walkins_101_screen);
    }
}
