/*
 * Holds four view references for the ftue_lesson_pager_item layout: an image, a text view, and
 * left and right tap areas. It also holds two bindable variables, page data and an
 * FTUELessonViewModel. The static inflate and bind factories load or attach that layout through
 * ViewDataBinding and cast the result to this type. The abstract setters leave it to a subclass,
 * such as FtueLessonPagerItemBindingImpl, to push variable changes into the views.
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
import com.melmetro.app.ftue.FtuePageConstants.PageDataModel;
import com.melmetro.app.viewmodel.FTUELessonViewModel;
import com.melmetro.app.widget.SKTextView;

public abstract class FtueLessonPagerItemBinding extends ViewDataBinding {

  @Bindable
  public PageDataModel pageData;

  @Bindable
  public FTUELessonViewModel viewModel;

  @NonNull
  public final ImageView image;

  /**
   * leftTap and rightTap are plain Views, so their role here comes from the click listeners a
   * subclass attaches to them.
   */
  @NonNull
  public final View leftTap;

  @NonNull
  public final View rightTap;

  @NonNull
  public final SKTextView text;

  /**
   * Stores the views in parameter order: image, leftTap, rightTap, text. The subclass picks these
   * out of its mapped bindings array by index.
   */
  public FtueLessonPagerItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, View leftTap, View rightTap, SKTextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.leftTap = leftTap;
    this.rightTap = rightTap;
    this.text = text;
  }

  /**
   * Abstract; FtueLessonPagerItemBindingImpl implements it by marking the page data dirty and
   * requesting a rebind.
   */
  public abstract void setPageData(@androidx.annotation.Nullable com.melmetro.app.ftue.FtuePageConstants.PageDataModel pageData);

  @androidx.annotation.Nullable
  public com.melmetro.app.ftue.FtuePageConstants.PageDataModel getPageData() {
    return pageData;
  }

  public abstract void setViewModel(@androidx.annotation.Nullable FTUELessonViewModel viewModel);

  @androidx.annotation.Nullable
  public FTUELessonViewModel getViewModel() {
    return viewModel;
  }

  @NonNull
  public static FtueLessonPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates ftue_lesson_pager_item into root, attaching when attachToRoot is true, and casts the
   * result to this type.
   */
  @Deprecated
  @NonNull
  public static FtueLessonPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot,
      @androidx.annotation.Nullable Object component) {
    return (FtueLessonPagerItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ftue_lesson_pager_item, root, attachToRoot, component);
  }

  @NonNull
  public static FtueLessonPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FtueLessonPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable Object component) {
    return (FtueLessonPagerItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ftue_lesson_pager_item, null, false, component);
  }

  /**
   * Attaches to an existing view using the default component; the view must come from
   * ftue_lesson_pager_item.
   */
  public static FtueLessonPagerItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FtueLessonPagerItemBinding bind(@NonNull View view,
      @androidx.annotation.Nullable Object component) {
    return (FtueLessonPagerItemBinding) ViewDataBinding.bind(component, view, R.layout.ftue_lesson_pager_item);
  }
}
