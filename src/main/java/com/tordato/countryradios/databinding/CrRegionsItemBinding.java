/*
 * Binds a region list item. inflate builds cr_regions_item, and bind finds the arrow icon, the
 * stations-count text and the title text beneath a ConstraintLayout root. A missing child ends
 * binding with a NullPointerException naming the first absent resource, checked in the order
 * arrow, count, title.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.es.R;

public final class CrRegionsItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView regionArrowIcon;

  /**
   * A TextView, so any count shown here must be set as text by the caller.
   */
  @NonNull
  public final TextView regionStationsCount;

  @NonNull
  public final TextView regionTitle;

  public CrRegionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView regionArrowIcon, @NonNull TextView regionStationsCount,
      @NonNull TextView regionTitle) {
    this.rootView = rootView;
    this.regionArrowIcon = regionArrowIcon;
    this.regionStationsCount = regionStationsCount;
    this.regionTitle = regionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrRegionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only; attaching happens next and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.cr_regions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrRegionsItemBinding bind(@NonNull View rootView) {
    int id;
    // id always names the lookup in progress, so after a break it names the missing view.
    missingId: {
      id = R.id.region_arrow_icon;
      ImageView regionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (regionArrowIcon == null) {
        break missingId;
      }

      id = R.id.region_stations_count;
      TextView regionStationsCount = ViewBindings.findChildViewById(rootView, id);
      if (regionStationsCount == null) {
        break missingId;
      }

      id = R.id.region_title;
      TextView regionTitle = ViewBindings.findChildViewById(rootView, id);
      if (regionTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout.
      return new CrRegionsItemBinding((ConstraintLayout) rootView, regionArrowIcon,
          regionStationsCount, regionTitle);
    }
    // Reached only by leaving the block early, because a full match returns above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
