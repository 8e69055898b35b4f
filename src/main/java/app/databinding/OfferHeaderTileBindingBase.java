package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.viewmodel.OfferHeaderViewModel;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.SKViewPager;
import com.melmetro.app.widget.UserEventFrameLayout;

/**
 * Base binding for the offer header tile (offer_header_tile): category, expiration and product
 * name texts, the product image pager with its container and paging indicator, and a loading
 * spinner. OfferHeaderTileBinding binds it to an OfferHeaderViewModel.
 */
public abstract class OfferHeaderTileBindingBase extends ViewDataBinding {
  @NonNull
  public final SKTextView categoryText;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final SKTextView expirationText;

  @NonNull
  public final UserEventFrameLayout productImageContainer;

  @NonNull
  public final RelativeLayout productImagePagingIndicator;

  @NonNull
  public final SKViewPager productImageScrollView;

  @NonNull
  public final SKTextView productNameText;

  @Bindable
  protected OfferHeaderViewModel viewModel;

  protected OfferHeaderTileBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView categoryText, ProgressBar loadingSpinner, SKTextView expirationText,
      UserEventFrameLayout productImageContainer, RelativeLayout productImagePagingIndicator,
      SKViewPager productImageScrollView, SKTextView productNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryText = categoryText;
    this.loadingSpinner = loadingSpinner;
    this.expirationText = expirationText;
    this.productImageContainer = productImageContainer;
    this.productImagePagingIndicator = productImagePagingIndicator;
    this.productImageScrollView = productImageScrollView;
    this.productNameText = productNameText;
  }

  public abstract void setViewModel(@Nullable OfferHeaderViewModel viewModel);
}
