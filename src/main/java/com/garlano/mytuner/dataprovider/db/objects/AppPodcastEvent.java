/*
 * Keeps podcast playback statistics rows in greenDAO. Each instance copies the row's values at
 * construction, so later changes to the row do not show up. getAll turns every non-null row into
 * an instance. The two report methods format the episode's dates for the server and insert or
 * replace one row. A success needs both a start and a play date; an error needs only a start date.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPodcastEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Podcast event for an app stats information
 */
public class AppPodcastEvent {

    private Long mId;
    private Long mPodcastId;
    private Long mEpisodeId;
    private Long mTimePlayed;
    private String mStartDate;
    private String mPlayDate;
    private boolean mSuccess;

    /**
     * With a null row, every field stays null and mSuccess stays false.
     */
    private AppPodcastEvent(GDAOAppPodcastEvent dbAppPodcastEvent) {
        if (dbAppPodcastEvent != null) {
            mId = dbAppPodcastEvent.getId();
            mPodcastId = dbAppPodcastEvent.getPodcast();
            mEpisodeId = dbAppPodcastEvent.getEpisode();
            mTimePlayed = dbAppPodcastEvent.getTime_played();
            mStartDate = dbAppPodcastEvent.getStart_date();
            mPlayDate = dbAppPodcastEvent.getPlay_date();
            mSuccess = dbAppPodcastEvent.getSuccess();
        }
    }

    /**
     * Boxes the primitive flag, so the value is never null.
     */
    public Boolean getSuccess() {
        return mSuccess;
    }

    public Long getId() {
        return mId;
    }

    public Long getPodcastId() {
        return mPodcastId;
    }

    public Long getEpisodeId() {
        return mEpisodeId;
    }

    public Long getTimePlayed() {
        return mTimePlayed;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getPlayDate() {
        return mPlayDate;
    }

    /**
     * Returns an empty list, never null, when the DAO yields null.
     */
    public static List<AppPodcastEvent> getAll(DaoSession daoSession) {
        List<AppPodcastEvent> out = new ArrayList<>();
        List<GDAOAppPodcastEvent> dbEvents = daoSession.getGDAOAppPodcastEventDao().loadAll();
        if (dbEvents != null) {
            for (GDAOAppPodcastEvent dbEvent : dbEvents) {
                if (dbEvent != null) {
                    out.add(new AppPodcastEvent(dbEvent));
                }
            }
        }
        return out;
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppPodcastEventDao().deleteAll();
    }

    public static void reportPodcastSuccess(@NonNull PodcastEpisode episode, @NonNull DaoSession daoSession, long timePlayedMs) {
        String startDate = episode.getStartDate() != null ? DateTimeHelpers.formatDateToServer(episode.getStartDate()) : null;
        String playDate = episode.getPlayDate() != null ? DateTimeHelpers.formatDateToServer(episode.getPlayDate()) : null;

        // A success without both dates is dropped silently.
        if (startDate != null && playDate != null) {
            GDAOAppPodcastEvent dbPodcastEvent = new GDAOAppPodcastEvent();
            dbPodcastEvent.setPodcast(episode.getPodcastId());
            dbPodcastEvent.setEpisode(episode.getEpisodeId());
            // Stored in whole seconds, truncated, e.g. 90,500 ms becomes 90.
            dbPodcastEvent.setTime_played(timePlayedMs / 1000L);
            dbPodcastEvent.setStart_date(startDate);
            dbPodcastEvent.setPlay_date(playDate);
            dbPodcastEvent.setSuccess(true);
            daoSession.getGDAOAppPodcastEventDao().insertOrReplace(dbPodcastEvent);
        }
    }

    public static void reportPodcastError(@NonNull PodcastEpisode episode, @NonNull DaoSession daoSession) {
        String startDate = episode.getStartDate() != null ? DateTimeHelpers.formatDateToServer(episode.getStartDate()) : null;
        // Falls back to the start date when the episode has no play date.
        String playDate = episode.getPlayDate() != null ? DateTimeHelpers.formatDateToServer(episode.getPlayDate()) : startDate;
        // No time played is set for errors, so that column keeps whatever the new row defaults to.
        if (startDate != null) {
            GDAOAppPodcastEvent dbPodcastEvent = new GDAOAppPodcastEvent();
            dbPodcastEvent.setPodcast(episode.getPodcastId());
            dbPodcastEvent.setEpisode(episode.getEpisodeId());
            dbPodcastEvent.setSuccess(false);
            dbPodcastEvent.setStart_date(startDate);
            dbPodcastEvent.setPlay_date(playDate);
            daoSession.getGDAOAppPodcastEventDao().insertOrReplace(dbPodcastEvent);
        }
    }
}
