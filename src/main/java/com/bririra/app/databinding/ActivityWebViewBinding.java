/*
 * Gives typed access to the views of the activity_web_view layout. inflate builds the view tree
 * and hands it to bind, which looks up each required child by id and stops at the first one
 * missing. Callers then use the public final fields, such as webView, swipeRefresh, progressBar
 * and the error-state views, instead of looking views up themselves. getRoot returns the
 * LinearLayout at the top of the layout.
 */
package com.bririra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.bririra.app.R;

public final class ActivityWebViewBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so a layout with a different root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton errorActionButton;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final TextView errorTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView webView;

  private ActivityWebViewBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton errorActionButton, @NonNull TextView errorMessage,
      @NonNull LinearLayout errorState, @NonNull TextView errorTitle,
      @NonNull ProgressBar progressBar, @NonNull MaterialButton retryButton,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.errorActionButton = errorActionButton;
    this.errorMessage = errorMessage;
    this.errorState = errorState;
    this.errorTitle = errorTitle;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is not attached to anything and takes no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, and the root is added by hand when asked, so the
    // returned binding always wraps the layout's own root. attachToParent true requires a non-null
    // parent, otherwise addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up. When the labelled block is left early, it therefore
    // names the view that was not found.
    int id;
    // Every lookup breaks out of this block on null. Reaching the return means all nine views were
    // found.
    missingId: {
      id = R.id.errorActionButton;
      MaterialButton errorActionButton = ViewBindings.findChildViewById(rootView, id);
      if (errorActionButton == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.errorState;
      LinearLayout errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }

      id = R.id.errorTitle;
      TextView errorTitle = ViewBindings.findChildViewById(rootView, id);
      if (errorTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityWebViewBinding((LinearLayout) rootView, errorActionButton, errorMessage,
          errorState, errorTitle, progressBar, retryButton, swipeRefresh, toolbar, webView);
    }
    // The message names the resource in package:type/entry form, for example
    // "com.bririra.app:id/webView" when the web view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
