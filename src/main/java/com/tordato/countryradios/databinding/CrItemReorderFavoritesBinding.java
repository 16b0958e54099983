/*
 * Binds one row of the favourites reorder list: a CardView holding delete and drag-handle images,
 * an icon, and title and subtitle texts in a title container. inflate builds the row from
 * cr_item_reorder_favorites and hands it to bind, which fills the fields only if all six child
 * views are found. Each inflate call creates a new view tree, so each row gets its own binding.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.es.R;

public final class CrItemReorderFavoritesBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  /**
   * Typed as AppCompatImageView, unlike the other images, so the view found under delete must be
   * of that class or assigning it throws ClassCastException.
   */
  @NonNull
  public final AppCompatImageView delete;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleContainer;

  public CrItemReorderFavoritesBinding(@NonNull CardView rootView,
      @NonNull AppCompatImageView delete, @NonNull ImageView dragHandle, @NonNull ImageView icon,
      @NonNull TextView subtitle, @NonNull TextView title, @NonNull LinearLayout titleContainer) {
    this.rootView = rootView;
    this.delete = delete;
    this.dragHandle = dragHandle;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CrItemReorderFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout parameters can be generated; attaching is left to the next
    // step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cr_item_reorder_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrItemReorderFavoritesBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a failed lookup exits the block with id naming the
    // missing view; the order is delete, drag_handle, icon, subtitle, title, title_container.
    missingId: {
      id = R.id.delete;
      AppCompatImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // The root must be a CardView or this cast throws, since bind checks only the children.
      return new CrItemReorderFavoritesBinding((CardView) rootView, delete, dragHandle, icon,
          subtitle, title, titleContainer);
    }
    // Example: a layout lacking title_container passes the first five lookups and then throws with
    // that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
