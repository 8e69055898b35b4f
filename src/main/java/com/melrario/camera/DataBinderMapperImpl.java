/*
 * Resolves data-binding requests for this module's layouts. getDataBinder turns a layout resource
 * id into a small internal code through layoutIdToCode, checks the root view's tag, and builds the
 * matching binding class. getLayoutId does the reverse lookup, from a tag string to a resource id,
 * through LayoutTagLookup. convertBrIdToString names binding property ids through BrIdLookup. The
 * tables are filled in static initializers, and the shown methods only read them, so the tables
 * must stay in step: a layout missing from one of them either returns null or fails the tag check.
 */
package com.melrario.camera;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import binding.ActivityPosm2Binding;
import app.binding.ActivityPosmOnboardingBinding;
import app.binding.ActivityPosmOnboardingLandBinding;
import app.binding.CameraControlsBinding;
import app.binding.CameraViewBinding;
import app.binding.EmptyBindingImpl;
import app.binding.FragmentArCameraCoachingDialogBinding;
import app.binding.ImageViewerBindingImpl;
import app.binding.ItemSliderBindingImpl;
import app.binding.ListItemTemplateImageViewBinding;
import app.binding.ListItemViewImageBinding;
import app.binding.ProgressOverlayBinding;
import app.binding.PuzzleGalleryBinding;
import app.binding.PeldaTixSettingsBindingImpl;
import app.binding.PuzzleViewBindingImpl;
import app.binding.RollerItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes run from 1 to 15 and none repeats. Zero is kept free because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder reads 0 as an unknown layout.
   */
  public static final int LAYOUT_ACTIVITYBASEIMAGEVIEWER = 1;

  public static final int LAYOUT_ACTIVITYCAMERA = 2;

  public static final int LAYOUT_ACTIVITYIMAGESVIEWER = 3;

  public static final int LAYOUT_ACTIVITYPOSM = 4;

  public static final int LAYOUT_ACTIVITYPOSMONBOARDING = 5;

  public static final int LAYOUT_FRAGMENTARCAMERACOACHINGDIALOG = 6;

  public static final int LAYOUT_FRAGMENTCAMERA = 7;

  public static final int LAYOUT_FRAGMENTCAMERADIALOGSETTINGS = 8;

  public static final int LAYOUT_FRAGMENTITEMSLIDER = 9;

  public static final int LAYOUT_FRAGMENTPUZZLEVIEW = 10;

  public static final int LAYOUT_LISTITEMIMAGEROLLERVIEW = 11;

  public static final int LAYOUT_LISTITEMPUZZLEVIEW = 12;

  public static final int LAYOUT_LISTITEMTEMPLATEIMAGEVIEW = 13;

  public static final int LAYOUT_LISTITEMVIEWIMAGE = 14;

  public static final int LAYOUT_SCENEDIALOGPROGRESS = 15;

  /**
   * Keys are R.layout resource ids and values are the codes above. The capacity of 15 matches the
   * 15 entries put in the static block below.
   */
  public static final SparseIntArray layoutIdToCode = new SparseIntArray(15);

  static {
    layoutIdToCode.put(R.layout.activity_base_image_viewer, LAYOUT_ACTIVITYBASEIMAGEVIEWER);
    layoutIdToCode.put(R.layout.activity_camera, LAYOUT_ACTIVITYCAMERA);
    layoutIdToCode.put(R.layout.activity_images_viewer, LAYOUT_ACTIVITYIMAGESVIEWER);
    layoutIdToCode.put(R.layout.activity_posm, LAYOUT_ACTIVITYPOSM);
    layoutIdToCode.put(R.layout.activity_posm_onboarding, LAYOUT_ACTIVITYPOSMONBOARDING);
    layoutIdToCode.put(R.layout.fragment_ar_camera_coaching_dialog, LAYOUT_FRAGMENTARCAMERACOACHINGDIALOG);
    layoutIdToCode.put(R.layout.fragment_camera, LAYOUT_FRAGMENTCAMERA);
    layoutIdToCode.put(R.layout.fragment_camera_dialog_settings, LAYOUT_FRAGMENTCAMERADIALOGSETTINGS);
    layoutIdToCode.put(R.layout.fragment_item_slider, LAYOUT_FRAGMENTITEMSLIDER);
    layoutIdToCode.put(R.layout.fragment_puzzle_view, LAYOUT_FRAGMENTPUZZLEVIEW);
    layoutIdToCode.put(R.layout.list_item_image_roller_view, LAYOUT_LISTITEMIMAGEROLLERVIEW);
    layoutIdToCode.put(R.layout.list_item_puzzle_view, LAYOUT_LISTITEMPUZZLEVIEW);
    layoutIdToCode.put(R.layout.list_item_template_image_view, LAYOUT_LISTITEMTEMPLATEIMAGEVIEW);
    layoutIdToCode.put(R.layout.list_item_view_image, LAYOUT_LISTITEMVIEWIMAGE);
    layoutIdToCode.put(R.layout.scene_dialog_progress, LAYOUT_SCENEDIALOGPROGRESS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
    // For example, R.layout.fragment_camera gives 7, which reaches the LAYOUT_FRAGMENTCAMERA case
    // and builds CameraViewBinding. An id that is not in the table gives 0, skips this block and
    // falls through to the final return of null.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag throws here instead of returning null. So
      // only an unregistered layout id yields null from this method.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string for its layout. On any other value it throws
      // IllegalArgumentException that quotes the received tag, and no case falls through to the
      // next.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBASEIMAGEVIEWER: {
          if ("layout/activity_base_image_viewer_0".equals(tag)) {
            return new PuzzleGalleryBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_base_image_viewer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAMERA: {
          if ("layout/activity_camera_0".equals(tag)) {
            return new CameraControlsBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGESVIEWER: {
          if ("layout/activity_images_viewer_0".equals(tag)) {
            return new ImageViewerBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_images_viewer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOSM: {
          if ("layout/activity_posm_0".equals(tag)) {
            return new ActivityPosm2Binding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_posm is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPOSMONBOARDING: {
          // This is the only layout with two accepted tags. The landscape tag is checked first and
          // gets its own binding class, while the default tag gets another, so the binding type
          // depends on which resource folder inflated the view.
          if ("layout-land/activity_posm_onboarding_0".equals(tag)) {
            return new ActivityPosmOnboardingLandBinding(mapper, view);
          }
          if ("layout/activity_posm_onboarding_0".equals(tag)) {
            return new ActivityPosmOnboardingBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_posm_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTARCAMERACOACHINGDIALOG: {
          if ("layout/fragment_ar_camera_coaching_dialog_0".equals(tag)) {
            return new FragmentArCameraCoachingDialogBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ar_camera_coaching_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERA: {
          if ("layout/fragment_camera_0".equals(tag)) {
            return new CameraViewBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERADIALOGSETTINGS: {
          if ("layout/fragment_camera_dialog_settings_0".equals(tag)) {
            return new PeldaTixSettingsBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_dialog_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTITEMSLIDER: {
          if ("layout/fragment_item_slider_0".equals(tag)) {
            return new ItemSliderBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_item_slider is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPUZZLEVIEW: {
          if ("layout/fragment_puzzle_view_0".equals(tag)) {
            return new PuzzleViewBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for fragment_puzzle_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMIMAGEROLLERVIEW: {
          if ("layout/list_item_image_roller_view_0".equals(tag)) {
            return new RollerItemBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for list_item_image_roller_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMPUZZLEVIEW: {
          if ("layout/list_item_puzzle_view_0".equals(tag)) {
            return new EmptyBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for list_item_puzzle_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMTEMPLATEIMAGEVIEW: {
          if ("layout/list_item_template_image_view_0".equals(tag)) {
            return new ListItemTemplateImageViewBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for list_item_template_image_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMVIEWIMAGE: {
          if ("layout/list_item_view_image_0".equals(tag)) {
            return new ListItemViewImageBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for list_item_view_image is invalid. Received: " + tag);
        }
        case  LAYOUT_SCENEDIALOGPROGRESS: {
          if ("layout/scene_dialog_progress_0".equals(tag)) {
            return new ProgressOverlayBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for scene_dialog_progress is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutIdToCode has no entry for the id. Every matched code either returns
    // a binding or throws inside its case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for layouts in the table. A tagged first
      // view, or any unknown layout, still ends at the null return, because no binding is built
      // from a view array here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null tag, which is the same value getDataBinder treats as an unknown layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpCode = LayoutTagLookup.layoutIdsByTag.get(tag);
    // The null check guards the unboxing, so a tag that is not in the map yields 0 rather than a
    // NullPointerException. For example, both "layout-land/activity_posm_onboarding_0" and
    // "layout/activity_posm_onboarding_0" return R.layout.activity_posm_onboarding.
    return tmpCode == null ? 0 : tmpCode;
  }

  @Override
  public String convertBrIdToString(int branchId) {
    // SparseArray.get returns null for an id it does not hold. Only ids 0 and 1 give names; any
    // other id comes back as null.
    String tmpBrId = BrIdLookup.brIdNames.get(branchId);
    return tmpBrId;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single dependency added below. A new base adapters mapper
    // instance is created on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static final class LayoutTagLookup {
    /**
     * Keys are the exact tag strings that getDataBinder compares against. There are 16 entries for
     * 15 layouts because the onboarding layout has both a landscape tag and a default tag.
     */
    public static final HashMap<String, Integer> layoutIdsByTag = new HashMap<>(16);

    static {
      layoutIdsByTag.put("layout/activity_base_image_viewer_0", R.layout.activity_base_image_viewer);
      layoutIdsByTag.put("layout/activity_camera_0", R.layout.activity_camera);
      layoutIdsByTag.put("layout/activity_images_viewer_0", R.layout.activity_images_viewer);
      layoutIdsByTag.put("layout/activity_posm_0", R.layout.activity_posm);
      layoutIdsByTag.put("layout-land/activity_posm_onboarding_0", R.layout.activity_posm_onboarding);
      layoutIdsByTag.put("layout/activity_posm_onboarding_0", R.layout.activity_posm_onboarding);
      layoutIdsByTag.put("layout/fragment_ar_camera_coaching_dialog_0", R.layout.fragment_ar_camera_coaching_dialog);
      layoutIdsByTag.put("layout/fragment_camera_0", R.layout.fragment_camera);
      layoutIdsByTag.put("layout/fragment_camera_dialog_settings_0", R.layout.fragment_camera_dialog_settings);
      layoutIdsByTag.put("layout/fragment_item_slider_0", R.layout.fragment_item_slider);
      layoutIdsByTag.put("layout/fragment_puzzle_view_0", R.layout.fragment_puzzle_view);
      layoutIdsByTag.put("layout/list_item_image_roller_view_0", R.layout.list_item_image_roller_view);
      layoutIdsByTag.put("layout/list_item_puzzle_view_0", R.layout.list_item_puzzle_view);
      layoutIdsByTag.put("layout/list_item_template_image_view_0", R.layout.list_item_template_image_view);
      layoutIdsByTag.put("layout/list_item_view_image_0", R.layout.list_item_view_image);
      layoutIdsByTag.put("layout/scene_dialog_progress_0", R.layout.scene_dialog_progress);
    }
  }

  public static final class BrIdLookup {
    /**
     * Holds two names, "_all" at index 0 and "viewModel" at index 1. convertBrIdToString is the
     * only shown reader.
     */
    public static final SparseArray<String> brIdNames = new SparseArray<>(2);

    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "viewModel");
    }
  }
}
