/*
 * Declares the Gson models that JSON replies are read into: one class per reply, plus the item
 * classes nested inside them. Each top-level reply extends BaseResponse, so it can carry an error
 * code and message beside its payload; item classes such as SearchResult or RadioMetadata do not.
 * When a key is absent, Gson leaves primitives at 0 or false and objects at null. A few item
 * classes add small checks that decide whether a parsed entry is usable.
 */
package com.garlano.mytuner.dataprovider.api;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class APIResponse {

    public static class BaseResponse {
        /**
         * Reads 0 when the reply has no error_code key. The same key appears as KEY_UPDATE_ERROR
         * in APIResponseKeys.
         */
        @SerializedName("error_code") public int mErrorCode;
        @SerializedName("error_message") public String mErrorMessage;
    }

    public static class Geolocation extends BaseResponse {
        @SerializedName("country_code") public String mCountryCode;
        @SerializedName("latitude") public double mLatitude;
        @SerializedName("longitude") public double mLongitude;
        /**
         * A JSON array of strings, or null when the key is absent.
         */
        @SerializedName("geolocation_codes") public String[] mCodes;
    }

    public static class RegisterDevice extends BaseResponse {
        @SerializedName("device_token") public String mDeviceToken;
    }

    // ===== SEARCH =====
    public static class Search extends BaseResponse {
        @SerializedName("search_results") public List<SearchResult> mSearchResults;
    }

    // == Object to get search results from API ==
    public static class SearchResult {
        @SerializedName("id") public long mId;
        @SerializedName("type") public String mType;
        @SerializedName("name") public String mName;
        @SerializedName("artist_name") public String mArtistName;
        @SerializedName("artwork_url") public String mArtworkUrl;

        public boolean isValidPodcast() {
            // Only the name is checked, and a null or empty name fails. Type, id and artwork are
            // not looked at, so a result of any type with a name passes.
            return mName != null && !mName.isEmpty(); // TODO: add more format validation?
        }
    }
    // ===========================

    // ===== HOME =====
    public static class Home extends BaseResponse {
        @SerializedName("tabs") public List<HomeTab> mTabs;
    }

    // == Object to get home tabs from API ==
    public static class HomeTab {
        @SerializedName("key") public String mKey;
        @SerializedName("name") public String mName;
        @SerializedName("list") public List<HomeTabItem> mTabItems;
    }

    // == Object to get home tab item from API ==
    public static class HomeTabItem {
        /**
         * A boxed Long, so an item without a radio key reads null rather than 0. In any one item,
         * the radio id and the podcast may each be null.
         */
        @SerializedName("radio") public Long mRadioId;
        @SerializedName("podcast") public APIPodcast mPodcast;
    }
    // ================


    // === PODCAST TOPS ===
    public static class PodcastTops extends BaseResponse {
        @SerializedName("tops") public List<APIPodcast> mPodcasts;
    }

    // == Object to get podcast information from API ==
    public static class APIPodcast {
        @SerializedName("podcast_id") public long mId;
        @SerializedName("name") public String mName;
        @SerializedName("artist_name") public String mArtistName;
        @SerializedName("artwork_url") public String mArtworkUrl;
        @SerializedName("position") public int mPosition;
    }

    // == PODCAST INFO ===
    public static class PodcastInfo extends BaseResponse {
        @SerializedName("podcast") public APIPodcastInfo mPodcast;
    }

    // == Object to get podcast information from API ==
    public static class APIPodcastInfo {
        @SerializedName("podcast_id") public long mId;
        @SerializedName("name") public String mName;
        @SerializedName("artist_name") public String mArtistName;
        @SerializedName("description") public String mDescription;
        @SerializedName("artwork_url") public String mArtworkUrl;
        @SerializedName("position") public int mPosition;
    }

    // == PODCAST EPISODES ===
    public static class PodcastEpisodes extends BaseResponse {
        @SerializedName("episodes") public List<APIPodcastEpisode> mEpisodes;
    }

    // == Object to get podcast episode information from API ==
    public static class APIPodcastEpisode {
        @SerializedName("id") public Long mId;
        /**
         * The ranking is a primitive and reads 0 when absent, while the id and the parsed date are
         * boxed and read null.
         */
        @SerializedName("rank") public long mRanking;
        @SerializedName("title") public String mTitle;
        @SerializedName("media_url") public String mMediaUrl;
        @SerializedName("parsed_date") public Long mParsedDateSeconds;
    }

    // ===== METADATA =====
    public static class Metadata extends BaseResponse {
        /**
         * Starts as an empty list. Gson builds the object through its no-argument constructor, so
         * a reply without radios_metadata keeps the empty list instead of null.
         */
        @SerializedName("radios_metadata") public List<RadioMetadata> radiosMetadata = new ArrayList<>();
    }

    // == Object to store metadata information from the radio ==
    public static class RadioMetadata {
        /**
         * The radio id is an int here, while HomeTabItem holds its radio id as a Long.
         */
        @SerializedName("radio_id") public int radioId;
        @SerializedName("metadata") public String metadata;


        @SerializedName("no_metadata_available") public boolean noMetadataAvailable;

        // iTunes-based codes
        @SerializedName("track_name") public String trackName;
        @SerializedName("artist_name") public String artistName;
        @SerializedName("itunes_song_id") public Long itunesSongId;
        @SerializedName("artwork_url_large") public String artworkUrlLarge;
        @SerializedName("artwork_url_small") public String artworkUrlSmall;
        @SerializedName("preview_url") public String previewUrl;

        /**
         * True only when the flag is false and metadata has text. For example, flag false with
         * metadata "" gives false, and flag true with any text also gives false.
         */
        public boolean isPlayingMusic() {
            return !noMetadataAvailable && metadata != null && !metadata.isEmpty();
        }

        /**
         * Requires the song id, track, artist, large artwork and preview URL. The small artwork
         * URL may be null, and the raw metadata string is not consulted.
         */
        public boolean isValid() {
            return itunesSongId != null
                    && trackName != null
                    && artistName != null
                    && artworkUrlLarge != null
                    && previewUrl != null;
        }

        /**
         * Reports only the flag, the artist and the track; null fields print as null. Locale.US
         * keeps the output the same whatever the device locale.
         */
        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.US, "noMetadataAvailable => %s; artist => %s; "
                    + "=> track => %s", noMetadataAvailable, artistName, trackName);
        }

    }
}
