package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

/**
 * An item the user can pick from a list: a radio, a podcast or an episode.
 */
public interface UserSelectable {

    long getObjectId();

    @NonNull
    String getTitle();

    @NonNull
    String getSubTitle(@Nullable UserLocation userCurrentLocation);

    @NonNull
    String getImageURL();

    @NonNull
    UserSelectedEntity.MediaType getSelectedEntityType();

    /**
     * Unique among all items, for example "Radio:12".
     */
    @NonNull
    String getMediaID();
}
