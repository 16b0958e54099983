/*
 * A playable podcast episode built from an API response, carrying the parent podcast's id and
 * artwork. It exposes one stream built from its media URL, reports itself as seekable, and formats
 * its publish date lazily as its subtitle. Equality and hashing use only the media URL.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PodcastEpisode extends Playable {

    private static final String SIZE_REGEX = "\\d+x\\d+b";
    private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
    /**
     * Medium date style in the default locale, shared by all episodes.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

    private final long episodeId;
    @NonNull
    private final String title;
    private final long parsedDateSeconds;
    @NonNull
    private final String mediaUrl;
    private final long podcastId;
    @NonNull
    private final String artworkUrl;
    private String formattedPublishDate;

    /**
     * The artwork comes from the parent podcast, not from the API episode.
     */
    public PodcastEpisode(APIResponse.APIPodcastEpisode fromAPI, long podcastId, String podcastArtworkUrl) {
        this.episodeId = fromAPI.mId;
        this.title = fromAPI.mTitle;
        this.parsedDateSeconds = fromAPI.mParsedDateSeconds;
        this.mediaUrl = fromAPI.mMediaUrl;
        this.podcastId = podcastId;
        this.artworkUrl = podcastArtworkUrl;
    }


    @NonNull
    @Override
    public UserSelectedEntity.MediaType getSelectedEntityType() {
        // Episodes report the same media type as podcasts.
        return UserSelectedEntity.MediaType.PODCAST;
    }

    @NonNull
    @Override
    public String getImageURL() {
        // Same size rewrite as Podcast: any "NxMb" token becomes "400x400b".
        String resultFormat = String.format(Locale.US, SIZE_TARGET_FORMAT, 400);
        return artworkUrl != null ? artworkUrl.replaceAll(SIZE_REGEX, resultFormat) : "";
    }

    @NonNull
    @Override
    public String getTitle() {
        return this.title;
    }

    @NonNull
    @Override
    public String getSubTitle(@Nullable UserLocation userCurrentLocation) {
        // Formatted once and cached. The seconds are multiplied by 1000, because Date expects
        // milliseconds.
        if ( formattedPublishDate == null ) {
            formattedPublishDate = DATE_FORMAT.format(new Date(this.parsedDateSeconds * 1000));
        }
        return formattedPublishDate;
    }

    public long getPodcastId() {
        return podcastId;
    }

    public long getEpisodeId() {
        return episodeId;
    }

    @Override
    public long getObjectId() {
        return this.episodeId;
    }

    @Override
    public List<StreamWrapper> getUrls() {
        List<StreamWrapper> list = new ArrayList<StreamWrapper>();
        // Always exactly one stream, built from the episode's media URL.
        URLWrapper urlWrapper = new URLWrapper(mediaUrl);
        list.add(new StreamWrapper(urlWrapper));
        return list;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two episodes with the same media URL are equal even if their ids differ.
        return o instanceof PodcastEpisode && mediaUrl.equals(((PodcastEpisode) o).mediaUrl);
    }

    @Override
    public int hashCode() {
        // From the media URL, as equals compares it.
        return mediaUrl.hashCode();
    }

    @NonNull
    @Override
    public String getMediaID() {
        // E.g. episode 7 of podcast 42 gives "PodcastEpisode:7/Podcast:42".
        return PodcastEpisode.class.getSimpleName() + ":" + this.getObjectId() + "/" + Podcast.class.getSimpleName() + ":" + getPodcastId();
    }
}
