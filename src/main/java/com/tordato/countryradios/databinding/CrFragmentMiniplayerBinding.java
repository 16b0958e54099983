/*
 * Binds the mini-player layout. inflate creates the view tree from cr_fragment_miniplayer and
 * passes its root to bind. bind collects the fav, more, play and pro buttons, the play-wrapper
 * image, and the title and subtitle texts into typed fields. The root is exposed twice, as
 * rootView and as crPlayer. Lookups run in a fixed order and stop at the first view not found,
 * whose resource name goes into a NullPointerException.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.es.R;

public final class CrFragmentMiniplayerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root itself rather than by an id lookup.
   */
  @NonNull
  public final FrameLayout crPlayer;

  @NonNull
  public final ImageButton ibIconFav;

  @NonNull
  public final ImageButton ibIconMore;

  @NonNull
  public final ImageButton ibIconPlay;

  @NonNull
  public final ImageView ibIconPlayWrapper;

  @NonNull
  public final ImageButton ibIconPro;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  public CrFragmentMiniplayerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout crPlayer, @NonNull ImageButton ibIconFav, @NonNull ImageButton ibIconMore,
      @NonNull ImageButton ibIconPlay, @NonNull ImageView ibIconPlayWrapper,
      @NonNull ImageButton ibIconPro, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.crPlayer = crPlayer;
    this.ibIconFav = ibIconFav;
    this.ibIconMore = ibIconMore;
    this.ibIconPlay = ibIconPlay;
    this.ibIconPlayWrapper = ibIconPlayWrapper;
    this.ibIconPro = ibIconPro;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added to parent only when asked, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.cr_fragment_miniplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentMiniplayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException rather than the missing-view message.
      FrameLayout crPlayer = (FrameLayout) rootView;

      // Example: if tv_subtitle is absent, the five earlier lookups succeed and id is
      // R.id.tv_subtitle when the block is left. The exception then names that resource, and
      // tv_title is never searched.
      id = R.id.ib_icon_fav;
      ImageButton ibIconFav = ViewBindings.findChildViewById(rootView, id);
      if (ibIconFav == null) {
        break missingId;
      }

      id = R.id.ib_icon_more;
      ImageButton ibIconMore = ViewBindings.findChildViewById(rootView, id);
      if (ibIconMore == null) {
        break missingId;
      }

      id = R.id.ib_icon_play;
      ImageButton ibIconPlay = ViewBindings.findChildViewById(rootView, id);
      if (ibIconPlay == null) {
        break missingId;
      }

      id = R.id.ib_icon_play_wrapper;
      ImageView ibIconPlayWrapper = ViewBindings.findChildViewById(rootView, id);
      if (ibIconPlayWrapper == null) {
        break missingId;
      }

      id = R.id.ib_icon_pro;
      ImageButton ibIconPro = ViewBindings.findChildViewById(rootView, id);
      if (ibIconPro == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new CrFragmentMiniplayerBinding((FrameLayout) rootView, crPlayer, ibIconFav, ibIconMore,
          ibIconPlay, ibIconPlayWrapper, ibIconPro, tvSubtitle, tvTitle);
    }
    // getResourceName turns the int id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
