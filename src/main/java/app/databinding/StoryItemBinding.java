/*
 * Abstract binding for a story feed item layout that exposes its views as final fields. These are
 * the feed image and its card, title and subtitle texts, a viewed marker, a play icon, a save
 * checkbox, a gradient, three chain logo images and sponsor texts, inside a
 * UserEventConstraintLayout. It declares no bindable variables and no abstract setters, so it
 * serves only as typed view lookup. The static inflate and bind overloads resolve to
 * R.layout.story_item, supplying DataBindingUtil's default component when none is given.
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

import com.melmetro.app.R;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

import androidx.annotation.Nullable;

public abstract class StoryItemBinding extends androidx.databinding.ViewDataBinding {
  /**
   * The three chain logos, sponsorName1Logo, sponsorNameNoLogos and moreSponsors are all separate
   * views. This class only holds them and sets no visibility or content.
   */
  @NonNull
  public final ImageView chainLogo1;

  @NonNull
  public final ImageView chainLogo2;

  @NonNull
  public final ImageView chainLogo3;

  @NonNull
  public final ImageView feedImage;

  @NonNull
  public final CardView feedImageContainer;

  @NonNull
  public final SKTextView feedSubtitle;

  @NonNull
  public final SKTextView feedTitle;

  @NonNull
  public final ImageView isItemViewed;

  @NonNull
  public final SKTextView moreSponsors;

  @NonNull
  public final UserEventConstraintLayout parentConstraint;

  @NonNull
  public final ImageView playIcon;

  /**
   * Typed as CheckBox, so callers can read and set its checked state directly. The binding
   * attaches no listener.
   */
  @NonNull
  public final CheckBox saveFeedItem;

  @NonNull
  public final SKTextView sponsorName1Logo;

  @NonNull
  public final SKTextView sponsorNameNoLogos;

  @NonNull
  public final ImageView storyGradient;

  @NonNull
  public final LinearLayout subtitleSection;

  /**
   * _localFieldCount is passed straight through. With no variables declared here, the views are
   * the only state and are stored in parameter order.
   */
  public StoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView chainLogo1, ImageView chainLogo2, ImageView chainLogo3, ImageView feedImage,
      CardView feedImageContainer, SKTextView feedSubtitle, SKTextView feedTitle,
      ImageView isItemViewed, SKTextView moreSponsors, UserEventConstraintLayout parentConstraint,
      ImageView playIcon, CheckBox saveFeedItem, SKTextView sponsorName1Logo,
      SKTextView sponsorNameNoLogos, ImageView storyGradient, LinearLayout subtitleSection) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chainLogo1 = chainLogo1;
    this.chainLogo2 = chainLogo2;
    this.chainLogo3 = chainLogo3;
    this.feedImage = feedImage;
    this.feedImageContainer = feedImageContainer;
    this.feedSubtitle = feedSubtitle;
    this.feedTitle = feedTitle;
    this.isItemViewed = isItemViewed;
    this.moreSponsors = moreSponsors;
    this.parentConstraint = parentConstraint;
    this.playIcon = playIcon;
    this.saveFeedItem = saveFeedItem;
    this.sponsorName1Logo = sponsorName1Logo;
    this.sponsorNameNoLogos = sponsorNameNoLogos;
    this.storyGradient = storyGradient;
    this.subtitleSection = subtitleSection;
  }

  @NonNull
  public static StoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the component overload, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the tree to root. False uses root only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends in the library's inflateInternal with R.layout.story_item.
    return ViewDataBinding.inflateInternal(inflater, R.layout.story_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static StoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The result is detached, so the caller must add the root view to a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.story_item, null, false, component);
  }

  public static StoryItemBinding bind(@NonNull View view) {
    // Binds an existing story_item view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's result is cast to this type. The view must come from the story_item layout.
    return (StoryItemBinding)bind(component, view, R.layout.story_item);
  }
}
