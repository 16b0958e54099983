/*
 * Reads each kind of stored statistics event through its entity's static getAll on a DaoSession.
 * It turns every row into a HashMap keyed by APIBodyParams constants, matching the list shape in
 * APIBody.SyncStatsBody. Playback, song, podcast and volume events map one row to one map. Usage
 * events are first merged by session id, so each session yields one map holding its start and end
 * dates. Four of the five readers return null instead of an empty list when the table is empty.
 */
package com.garlano.mytuner.dataprovider.api;

import androidx.annotation.NonNull;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APIUtils {

    //
    // Get stats from DB
    //-----------------------------------------------------------------------------------------------

    public static List<HashMap<String, Object>> getAllPlaybackEvents(final DaoSession daoSession) {
        // Each getter value is stored as returned, nulls included, since HashMap accepts null
        // values. A null or empty table gives null, not an empty list.
        final List<AppPlaybackEvent> appPlaybackEvents = AppPlaybackEvent.getAll(daoSession);
        if (appPlaybackEvents == null || appPlaybackEvents.isEmpty()) {
            return null;
        }

        final List<HashMap<String, Object>> playbackStats = new ArrayList<>();
        for (AppPlaybackEvent appPlaybackEvent : appPlaybackEvents) {
            HashMap<String, Object> values = new HashMap<>();
            values.put(APIBodyParams.STATISTICS_PLAYS_RADIO_ID, appPlaybackEvent.getRadio());
            values.put(APIBodyParams.STATISTICS_PLAYS_STREAM_ID, appPlaybackEvent.getStream());
            values.put(APIBodyParams.STATISTICS_PLAYS_SUCCESS, appPlaybackEvent.getSuccess());
            values.put(APIBodyParams.STATISTICS_PLAYS_START_DATE, appPlaybackEvent.getStartDate());
            values.put(APIBodyParams.STATISTICS_PLAYS_END_DATE, appPlaybackEvent.getEndDate());
            // The play date goes under connecting_date, apart from the start_date and end_date
            // entries above.
            values.put(APIBodyParams.STATISTICS_PLAYS_PLAY_DATE, appPlaybackEvent.getPlayDate());
            values.put(APIBodyParams.STATISTICS_PLAYS_DESCRIPTION, appPlaybackEvent.getErrorDescription());
            // The has_metadata entry is filled from getMetadata.
            values.put(APIBodyParams.STATISTICS_PLAYS_HAS_METADATA, appPlaybackEvent.getMetadata());
            values.put(APIBodyParams.STATISTICS_PLAYS_SOURCE, appPlaybackEvent.getSource());
            playbackStats.add(values);
        }
        return playbackStats;
    }

    /**
     * Follows the same pattern as the playback reader: one map per row, and null when there are no
     * rows.
     */
    public static List<HashMap<String, Object>> getAllSongEvents(final DaoSession daoSession) {
        final List<AppSongEvent> appSongEvents = AppSongEvent.getAll(daoSession);
        if (appSongEvents == null || appSongEvents.isEmpty()) {
            return null;
        }

        final List<HashMap<String, Object>> songStats = new ArrayList<>();
        for (AppSongEvent appSongEvent : appSongEvents) {
            HashMap<String, Object> values = new HashMap<>();
            values.put(APIBodyParams.STATISTICS_SONG_RADIO_ID, appSongEvent.getRadio());
            values.put(APIBodyParams.STATISTICS_SONG_SONG_ID, appSongEvent.getSong());
            values.put(APIBodyParams.STATISTICS_SONG_START_DATE, appSongEvent.getStartDate());
            values.put(APIBodyParams.STATISTICS_SONG_END_DATE, appSongEvent.getEndDate());
            values.put(APIBodyParams.STATISTICS_SONG_WAS_ZAPPING, appSongEvent.getWasZapping());
            values.put(APIBodyParams.STATISTICS_SONG_METADATA, appSongEvent.getMetadata());
            values.put(APIBodyParams.STATISTICS_SONG_INCREASED_VOLUME, appSongEvent.hasIncreasedVolume());
            songStats.add(values);
        }
        return songStats;
    }

    public static List<HashMap<String, Object>> getAllPodcastEvents(final DaoSession daoSession) {
        final List<AppPodcastEvent> appPodcastEvents = AppPodcastEvent.getAll(daoSession);
        // Here only a null list returns null. An empty list runs the loop zero times and returns
        // an empty ArrayList, unlike the other readers.
        if (appPodcastEvents == null) {
            return null;
        }

        final List<HashMap<String, Object>> podcastStats = new ArrayList<>();
        for (AppPodcastEvent appPodcastEvent : appPodcastEvents) {
            HashMap<String, Object> values = new HashMap<>();
            values.put(APIBodyParams.STATISTICS_PODCASTS_PODCAST_ID, appPodcastEvent.getPodcastId());
            values.put(APIBodyParams.STATISTICS_PODCASTS_EPISODE_ID, appPodcastEvent.getEpisodeId());
            values.put(APIBodyParams.STATISTICS_PODCASTS_START_DATE, appPodcastEvent.getStartDate());
            values.put(APIBodyParams.STATISTICS_PODCASTS_PLAY_DATE, appPodcastEvent.getPlayDate());
            values.put(APIBodyParams.STATISTICS_PODCASTS_TIME_PLAYED, appPodcastEvent.getTimePlayed());
            values.put(APIBodyParams.STATISTICS_PODCASTS_SUCCESS, appPodcastEvent.getSuccess());
            podcastStats.add(values);
        }
        return podcastStats;
    }

    public static List<HashMap<String, Object>> getAllUsageEvents(final DaoSession daoSession) {
        final List<AppUsageEvent> appUsageEvents = AppUsageEvent.getAll(daoSession);
        // Maps each session id to the map being built for it. A later event of the same session
        // overwrites an earlier value under the same key, so the order in which getAll returns
        // events decides which start or end date remains.
        final HashMap<String, HashMap<String, Object>> groupedUsageStats = new HashMap<>();
        final List<HashMap<String, Object>> usageStats = new ArrayList<>();

        if (appUsageEvents == null || appUsageEvents.isEmpty()) {
            return null;
        }

        // Events of one session are merged into a single start/end entry
        for (AppUsageEvent appUsageEvent : appUsageEvents) {
            String sessionId = appUsageEvent.getSessionId();
            HashMap<String, Object> values =
                    (groupedUsageStats.containsKey(sessionId))
                            ? groupedUsageStats.get(sessionId) : new HashMap<>();
            if (appUsageEvent.getStartup()) {
                values.put(APIBodyParams.STATISTICS_USAGE_START_DATE, appUsageEvent.getDate());
            } else {
                // An end date of "0" is sent as an explicit null. For a session whose startup date
                // is "100" and end date is "0", the result is start_date "100" and end_date null.
                if (appUsageEvent.getDate().equals("0")) {
                    values.put(APIBodyParams.STATISTICS_USAGE_END_DATE, null);
                } else {
                    values.put(APIBodyParams.STATISTICS_USAGE_END_DATE, appUsageEvent.getDate());
                }
            }
            // Putting the map back matters only for a new session; for a known session it
            // re-stores the same map.
            groupedUsageStats.put(sessionId, values);
        }
        // Sessions without a startup event are dropped, because they lack a start_date key. For
        // example, a session with only an end event of "200" produces nothing. The output order
        // follows HashMap iteration, not event order.
        for (HashMap<String, Object> values : groupedUsageStats.values()) {
            if (values.containsKey(APIBodyParams.STATISTICS_USAGE_START_DATE)) {
                usageStats.add(values);
            }
        }
        // Returns an empty list, not null, when every session lacks a start.
        return usageStats;
    }

    /**
     * Calls isEmpty on getAll's result without a null check, so it relies on getAll returning a
     * list. An empty list gives null, and each event yields its start date plus its start and end
     * volume.
     */
    @SuppressWarnings("NullableProblems")
    public static List<HashMap<String, Object>> getAllVolumeChangeEvents(@NonNull final DaoSession daoSession) {
        final List<AppVolumeChange.Event> volumeChangeEvents = AppVolumeChange.getAll(daoSession);
        if (volumeChangeEvents.isEmpty()) return null;
        final List<HashMap<String, Object>> volumeStats = new ArrayList<>();
        for (AppVolumeChange.Event volumeChangeEvent : volumeChangeEvents) {
            HashMap<String, Object> values = new HashMap<>();
            values.put(APIBodyParams.STATISTICS_VOLUME_START_DATE, volumeChangeEvent.getStartDate());
            values.put(APIBodyParams.STATISTICS_VOLUME_START_VOLUME, volumeChangeEvent.getStartVolume());
            values.put(APIBodyParams.STATISTICS_VOLUME_END_VOLUME, volumeChangeEvent.getEndVolume());
            volumeStats.add(values);
        }
        return volumeStats;
    }
}
