package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.melmetro.app.widget.SKTextView;

/**
 * Base binding for the scan-limit view (bby_scan_limit_view): the remaining-scans count and label,
 * the come-back-later group, a description and a footer divider. BestBuyScanBinding binds it.
 */
public abstract class BbyScanLimitBinding extends ViewDataBinding {
  @NonNull
  public final SKTextView bbyComeBackLaterText;

  @NonNull
  public final SKTextView bbyFirstSectionText;

  @NonNull
  public final SKTextView bestBuyScanDescriptionText;

  @NonNull
  public final SKTextView bestBuyScanLimitText;

  @NonNull
  public final ConstraintLayout bestBuyScanLimitView;

  @NonNull
  public final View divider;

  @NonNull
  public final SKTextView scanLimitCountText;

  @NonNull
  public final Group comeBackLaterGroup;

  @NonNull
  public final Group scanLimitGroup;

  @Bindable
  protected Integer bestBuyScanLimit;

  @Bindable
  protected Boolean showFooter;

  @Bindable
  protected String bestBuyScanDescription;

  protected BbyScanLimitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SKTextView bbyComeBackLaterText, SKTextView bbyFirstSectionText,
      SKTextView bestBuyScanDescriptionText, SKTextView bestBuyScanLimitText,
      ConstraintLayout bestBuyScanLimitView, View divider, SKTextView scanLimitCountText,
      Group comeBackLaterGroup, Group scanLimitGroup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bbyComeBackLaterText = bbyComeBackLaterText;
    this.bbyFirstSectionText = bbyFirstSectionText;
    this.bestBuyScanDescriptionText = bestBuyScanDescriptionText;
    this.bestBuyScanLimitText = bestBuyScanLimitText;
    this.bestBuyScanLimitView = bestBuyScanLimitView;
    this.divider = divider;
    this.scanLimitCountText = scanLimitCountText;
    this.comeBackLaterGroup = comeBackLaterGroup;
    this.scanLimitGroup = scanLimitGroup;
  }

  public abstract void setBestBuyScanLimit(@Nullable Integer bestBuyScanLimit);

  public abstract void setShowFooter(@Nullable Boolean showFooter);

  public abstract void setBestBuyScanDescription(@Nullable String bestBuyScanDescription);

}
