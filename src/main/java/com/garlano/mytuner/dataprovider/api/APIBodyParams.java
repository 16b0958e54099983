/*
 * Names the JSON keys used inside each per-event statistics map, grouped by the list the map
 * belongs to. The APIUtils readers use these constants as HashMap keys, one map per stored event.
 * Changing a value here changes the key that the event is sent under.
 */
package com.garlano.mytuner.dataprovider.api;

public class APIBodyParams {

    // plays
    public static final String STATISTICS_PLAYS_RADIO_ID = "radio_id";
    public static final String STATISTICS_PLAYS_STREAM_ID = "stream_id";
    public static final String STATISTICS_PLAYS_SUCCESS = "success";
    /**
     * The play date goes out under connecting_date, which is the same string the podcast group
     * uses for its play date. The start_date and end_date entries below are separate keys in the
     * same map.
     */
    public static final String STATISTICS_PLAYS_PLAY_DATE = "connecting_date";
    public static final String STATISTICS_PLAYS_DESCRIPTION = "error_description";
    public static final String STATISTICS_PLAYS_HAS_METADATA = "has_metadata";
    public static final String STATISTICS_PLAYS_SOURCE = "source";

    public static final String STATISTICS_PLAYS_START_DATE = "start_date";
    public static final String STATISTICS_PLAYS_END_DATE = "end_date";

    // songs
    public static final String STATISTICS_SONG_SONG_ID = "song_id";
    /**
     * This has the same string as STATISTICS_PLAYS_RADIO_ID. They do not clash, because song
     * events and play events fill separate maps. start_date is shared the same way by every group.
     */
    public static final String STATISTICS_SONG_RADIO_ID = "radio_id";
    public static final String STATISTICS_SONG_METADATA = "metadata";
    public static final String STATISTICS_SONG_WAS_ZAPPING = "was_zapping";
    public static final String STATISTICS_SONG_INCREASED_VOLUME = "increased_volume";

    public static final String STATISTICS_SONG_START_DATE = "start_date";
    public static final String STATISTICS_SONG_END_DATE = "end_date";

    // app_usage
    public static final String STATISTICS_USAGE_START_DATE = "start_date";
    public static final String STATISTICS_USAGE_END_DATE = "end_date";

    // podcasts
    public static final String STATISTICS_PODCASTS_PODCAST_ID = "podcast_id";
    public static final String STATISTICS_PODCASTS_EPISODE_ID = "episode_id";
    public static final String STATISTICS_PODCASTS_PLAY_DATE = "connecting_date";
    public static final String STATISTICS_PODCASTS_SUCCESS = "success";
    public static final String STATISTICS_PODCASTS_TIME_PLAYED = "time_played";

    /**
     * Podcast maps get a start_date but, unlike plays and songs, no end_date key.
     */
    public static final String STATISTICS_PODCASTS_START_DATE = "start_date";

    // volume_changes
    public static final String STATISTICS_VOLUME_START_VOLUME = "start_volume";
    public static final String STATISTICS_VOLUME_END_VOLUME = "end_volume";

    /**
     * Volume-change maps have only this one date key, next to the start and end volume.
     */
    public static final String STATISTICS_VOLUME_START_DATE = "start_date";

}
