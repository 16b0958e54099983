/*
 * Builds catalogue stations from the greenDAO radio table together with their streams and presents
 * them through the UserSelectable and Playable contracts. get loads one row and pairs it with
 * Stream.getForRadio, so each Radio keeps the stream list it had at load time. getList calls get
 * once per id. getUrls turns that list into new StreamWrapper attempts on each call, so attempt
 * dates and flags are not shared between playbacks.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A station of the catalogue, with its streams.
 */
public class Radio extends Playable {

    private final long id;
    private final String name;
    private final String imageUrl;
    private final List<Stream> streams;

    private Radio(GDAORadio dbRadio, List<Stream> streams) {
        this.id = dbRadio.getId();
        this.name = dbRadio.getName();
        this.imageUrl = dbRadio.getImage_url();
        this.streams = streams;
    }

    /**
     * Returns null when no radio has this id.
     */
    @Nullable
    public static Radio get(DaoSession daoSession, long id) {
        GDAORadio item = daoSession.getGDAORadioDao().load(id);
        // Streams are queried only when the radio row exists, so an unknown id costs a single
        // lookup.
        return item != null ? new Radio(item, Stream.getForRadio(daoSession, id)) : null;
    }

    /**
     * The radios with these ids, in the order of the ids. Unknown ids are skipped.
     */
    public static List<Radio> getList(DaoSession daoSession, List<Long> ids) {
        List<Radio> out = new ArrayList<>();
        // Each id costs a row load plus a stream query, so three ids make six queries; a null id
        // fails when it is unboxed for get.
        for (Long id : ids) {
            Radio radio = get(daoSession, id);
            if (radio != null) out.add(radio);
        }
        return out;
    }

    @Override
    public long getObjectId() {
        return id;
    }

    @NonNull
    @Override
    public String getTitle() {
        // A missing name becomes "" to keep the NonNull contract.
        return name != null ? name : "";
    }

    @NonNull
    @Override
    public String getSubTitle(@Nullable UserLocation userCurrentLocation) {
        // Radios give no subtitle whatever the location, so a null location is accepted.
        return "";
    }

    @NonNull
    @Override
    public String getImageURL() {
        return imageUrl != null ? imageUrl : "";
    }

    @NonNull
    @Override
    public UserSelectedEntity.MediaType getSelectedEntityType() {
        return UserSelectedEntity.MediaType.RADIO;
    }

    @NonNull
    @Override
    public String getMediaID() {
        // For example "Radio:12".
        return Radio.class.getSimpleName() + ":" + id;
    }

    /**
     * A new attempt for each stream, best ranked first.
     */
    @Override
    public List<StreamWrapper> getUrls() {
        // New wrappers on each call, in the rank order of the streams.
        List<StreamWrapper> list = new ArrayList<>();
        for (Stream stream : streams) {
            list.add(new StreamWrapper(stream));
        }
        return list;
    }

    @Override
    public boolean isSeekable() {
        // Catalogue streams are never seekable.
        return false;
    }
}
