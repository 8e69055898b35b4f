/*
 * View binding for the provider setup layout, holding its root, a progress container and a web
 * view. inflate builds the view tree and hands it to bind, which looks up both required children
 * and fails with the missing view's resource name if either is absent.
 */
package com.microblink.digital.providersetup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.microblink.digital.R;

import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProviderSetupBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout progress;

  @NonNull
  public final WebView webView;

  public ProviderSetupBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout progress, @NonNull WebView webView) {
    this.root = root;
    this.progress = progress;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProviderSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProviderSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false and added by hand, so a parent only
    // supplies layout parameters unless attaching is asked for.
    View root = inflater.inflate(R.layout.fragment_provider_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProviderSetupBinding bind(@NonNull View rootView) {
    // Leaves the block for the error below as soon as a required child view is missing.
    int id;
    missingId: {
      // id holds the id of the lookup in progress, so after a break it names the view that was not
      // found.
      id = R.id.progress;
      ConstraintLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root itself is cast to ConstraintLayout, so bind requires the layout's root to be one.
      return new ProviderSetupBinding((ConstraintLayout) rootView, progress, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
