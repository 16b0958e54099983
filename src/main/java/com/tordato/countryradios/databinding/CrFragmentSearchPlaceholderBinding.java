/*
 * Binds the search placeholder layout by looking up its search text, search button and button
 * wrapper under a FrameLayout root. Only bind is offered, so the caller must already hold the
 * inflated view tree.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.es.R;

public final class CrFragmentSearchPlaceholderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Typed as TextView, so callers get only TextView methods on it.
   */
  @NonNull
  public final TextView etSearch;

  @NonNull
  public final ImageButton ibSearch;

  @NonNull
  public final FrameLayout searchButtonsWrapper;

  public CrFragmentSearchPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView etSearch, @NonNull ImageButton ibSearch,
      @NonNull FrameLayout searchButtonsWrapper) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ibSearch = ibSearch;
    this.searchButtonsWrapper = searchButtonsWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentSearchPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order et_search, ib_search, search_buttons_wrapper; the first one not found
    // leaves the block with id naming it for the exception.
    missingId: {
      id = R.id.et_search;
      TextView etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ib_search;
      ImageButton ibSearch = ViewBindings.findChildViewById(rootView, id);
      if (ibSearch == null) {
        break missingId;
      }

      id = R.id.search_buttons_wrapper;
      FrameLayout searchButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (searchButtonsWrapper == null) {
        break missingId;
      }

      // The cast assumes the bound root is a FrameLayout; only the children were checked above.
      return new CrFragmentSearchPlaceholderBinding((FrameLayout) rootView, etSearch, ibSearch,
          searchButtonsWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
