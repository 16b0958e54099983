/*
 * Immutable podcast model that converts to and from the greenDAO row and serves the navigation,
 * selection and media-item interfaces. get, insertOrReplace and delete work on that row by id. The
 * image URL is rewritten to a 400-pixel size token on each call.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcast;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import java.util.Locale;

public class Podcast implements NavigationEntityItem, UserSelectable {

    private final long id;

    @NonNull
    private final String name;
    @Nullable
    private final String description;
    @NonNull
    private final String artistName;
    @NonNull
    private final String artworkUrl;

    public Podcast(long id, @NonNull String name, @Nullable String description, @NonNull String artist, @NonNull String imageUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.artistName = artist;
        this.artworkUrl = imageUrl;
    }

    /**
     * Builds the model from a stored row, mapping its name, artist, description and image URL
     * fields.
     */
    private Podcast(GDAOPodcast dbPodcast) {
        this.id = dbPodcast.getId();
        this.name = dbPodcast.getName();
        this.artistName = dbPodcast.getArtist();
        this.description = dbPodcast.getDescription();
        this.artworkUrl = dbPodcast.getImage_url();
    }

    private GDAOPodcast convertToDb() {
        // The argument order here, name then artist then description then image URL, must match
        // the GDAOPodcast constructor, or the columns are swapped.
        return new GDAOPodcast(this.id, this.name, this.artistName, this.description, this.artworkUrl);
    }

    public static Podcast get(DaoSession daoSession, long id) {
        GDAOPodcast item = daoSession.getGDAOPodcastDao().loadByRowId(id);
        // Null when no row has this id.
        return item != null ? new Podcast(item) : null;
    }

    public static void delete(DaoSession daoSession, long id) {
        daoSession.getGDAOPodcastDao().deleteByKey(id);
    }

    public static void insertOrReplace(DaoSession daoSession, Podcast podcast) {
        // A null podcast is ignored.
        if (podcast != null) {
            daoSession.getGDAOPodcastDao().insertOrReplace(podcast.convertToDb());
        }
    }

    public long getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @NonNull
    public String getArtist() {
        return artistName;
    }

    @NonNull
    public String getArtworkUrl() {
        return artworkUrl;
    }

    @Override
    public long getObjectId() {
        return this.getId();
    }

    @NonNull
    @Override
    public String getTitle() {
        return this.getName();
    }

    @NonNull
    @Override
    public String getSubTitle(@Nullable UserLocation userCurrentLocation) {
        return this.getArtist();
    }

    @NonNull
    @Override
    public String getImageURL() {
        // "%1$dx%1$db" with 400 gives "400x400b". Every match of "\d+x\d+b" is replaced, e.g.
        // ".../600x600bb.jpg" becomes ".../400x400bb.jpg".
        String resultFormat = String.format(Locale.US, SIZE_TARGET_FORMAT, 400);
        return artworkUrl != null ? artworkUrl.replaceAll(SIZE_REGEX, resultFormat) : "";
    }

    @NonNull
    @Override
    public UserSelectedEntity.MediaType getSelectedEntityType() {
        return UserSelectedEntity.MediaType.PODCAST;
    }

    //  ************* POJO

    @Override
    public int hashCode() {
        // The hash depends on the id alone.
        return Long.valueOf(id).hashCode();
    }

    //  ************* MediaItem

    @NonNull
    @Override
    public String getMediaID() {
        // E.g. id 42 gives "Podcast:42".
        return Podcast.class.getSimpleName() + ":" + this.getObjectId();
    }

    private static final String SIZE_REGEX = "\\d+x\\d+b";
    private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
}
