/*
 * Gives typed access to the views of the user_profile_summary layout: the user name and
 * membership-date texts, three stat blocks each with an amount, a label and clipart, and the
 * containers around them. It declares no bindable variables, and nothing here writes to the views.
 * The constructor receives every view from a subclass. The inflate and bind overloads resolve a
 * default binding component when none is given and pass this layout id to ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;

public abstract class UserProfileSummaryBinding extends ViewDataBinding {
  @NonNull
  public final ImageView clipartFriendsInvited;

  /**
   * Typed as a TextView while the other two cliparts are ImageViews, so code using it gets
   * TextView methods, not ImageView ones.
   */
  @NonNull
  public final TextView clipartLifetimeKicks;

  @NonNull
  public final ImageView clipartRedeemedKicks;

  @NonNull
  public final SKTextView inviteMoreFriends;

  @NonNull
  public final SKTextView lifetimeKicksAmount;

  @NonNull
  public final SKTextView lifetimeKicksLabel;

  /**
   * Typed only as View, so this binding fixes no particular widget class for it.
   */
  @NonNull
  public final View nameContainer;

  @NonNull
  public final SKTextView numFriendsInvitedLabel;

  @NonNull
  public final SKTextView numOfFriendsInvited;

  @NonNull
  public final SKTextView redeemedKicksAmount;

  @NonNull
  public final SKTextView redeemedKicksLabel;

  @NonNull
  public final SKTextView startMembershipDate;

  @NonNull
  public final SKTextView userName;

  /**
   * The summary container and the three stat containers are typed as ConstraintLayout, so callers
   * can use its methods on them without a cast.
   */
  @NonNull
  public final ConstraintLayout userSummaryContainer;

  @NonNull
  public final ConstraintLayout userSummaryFriendsInvited;

  @NonNull
  public final ConstraintLayout userSummaryLifetimeKicks;

  @NonNull
  public final ConstraintLayout userSummaryRedeemedKicks;

  /**
   * Stores each view as given; _localFieldCount goes to the superclass untouched.
   */
  public UserProfileSummaryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView clipartFriendsInvited, TextView clipartLifetimeKicks,
      ImageView clipartRedeemedKicks, SKTextView inviteMoreFriends, SKTextView lifetimeKicksAmount,
      SKTextView lifetimeKicksLabel, View nameContainer, SKTextView numFriendsInvitedLabel,
      SKTextView numOfFriendsInvited, SKTextView redeemedKicksAmount,
      SKTextView redeemedKicksLabel, SKTextView startMembershipDate, SKTextView userName,
      ConstraintLayout userSummaryContainer, ConstraintLayout userSummaryFriendsInvited,
      ConstraintLayout userSummaryLifetimeKicks, ConstraintLayout userSummaryRedeemedKicks) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clipartFriendsInvited = clipartFriendsInvited;
    this.clipartLifetimeKicks = clipartLifetimeKicks;
    this.clipartRedeemedKicks = clipartRedeemedKicks;
    this.inviteMoreFriends = inviteMoreFriends;
    this.lifetimeKicksAmount = lifetimeKicksAmount;
    this.lifetimeKicksLabel = lifetimeKicksLabel;
    this.nameContainer = nameContainer;
    this.numFriendsInvitedLabel = numFriendsInvitedLabel;
    this.numOfFriendsInvited = numOfFriendsInvited;
    this.redeemedKicksAmount = redeemedKicksAmount;
    this.redeemedKicksLabel = redeemedKicksLabel;
    this.startMembershipDate = startMembershipDate;
    this.userName = userName;
    this.userSummaryContainer = userSummaryContainer;
    this.userSummaryFriendsInvited = userSummaryFriendsInvited;
    this.userSummaryLifetimeKicks = userSummaryLifetimeKicks;
    this.userSummaryRedeemedKicks = userSummaryRedeemedKicks;
  }

  @NonNull
  public static UserProfileSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves the default component and goes through the two-argument overload, so the result has
    // no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UserProfileSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot on; with attachToRoot true the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UserProfileSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads are the ones that reach ViewDataBinding.inflateInternal; a
    // component passed here replaces DataBindingUtil's default.
    return ViewDataBinding.inflateInternal(inflater, R.layout.user_profile_summary, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static UserProfileSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.user_profile_summary, null, false, component);
  }

  public static UserProfileSummaryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UserProfileSummaryBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from user_profile_summary.
    return (UserProfileSummaryBinding)ViewDataBinding.bind(component, view, R.layout.user_profile_summary);
  }
}
