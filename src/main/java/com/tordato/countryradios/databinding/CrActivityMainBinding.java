/*
 * Binds the main activity layout. inflate builds the view tree from cr_activity_main, and bind
 * looks up the banner container, bottom navigation bar and mini-player container, returning them
 * as typed fields alongside the root. Both inflate overloads end in bind, so the required-view
 * checks run whichever entry point is used. A missing view is reported as a NullPointerException
 * naming its resource.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.es.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class CrActivityMainBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final BottomNavigationView crBottombar;

  @NonNull
  public final FrameLayout crMiniplayerContainer;

  public CrActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull BottomNavigationView crBottombar,
      @NonNull FrameLayout crMiniplayerContainer) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.crBottombar = crBottombar;
    this.crMiniplayerContainer = crMiniplayerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * parameters from a parent.
   */
  @NonNull
  public static CrActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches by hand afterwards, so bind receives the layout's
    // own root rather than the parent.
    View root = inflater.inflate(R.layout.cr_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a lookup fails and the block is left, id still holds
    // the missing resource; lookups run banner, bottom bar, then mini-player.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.cr_bottombar;
      BottomNavigationView crBottombar = ViewBindings.findChildViewById(rootView, id);
      if (crBottombar == null) {
        break missingId;
      }

      id = R.id.cr_miniplayer_container;
      FrameLayout crMiniplayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (crMiniplayerContainer == null) {
        break missingId;
      }

      // The cast holds only if RelativeLayout is the layout's top element.
      return new CrActivityMainBinding((RelativeLayout) rootView, bannerContainer, crBottombar,
          crMiniplayerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
