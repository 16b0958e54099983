/*
 * Stores and reads playback statistics rows through greenDAO. Each instance is a read-only view
 * whose getters delegate to the wrapped row. The report helpers check the stream id, look up the
 * Stream to get its radio, stamp the wrapper's end date with now, format the start, end and play
 * dates for the server, and insert or replace one row. getAll and deleteAll read or clear the
 * whole table.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback event for an App stats information
 */
public class AppPlaybackEvent {

    /**
     * Never null when the instance comes from convertList, since null rows are skipped there.
     */
    private final GDAOAppPlaybackEvent mDbAppPlaybackEvent;

    private AppPlaybackEvent(GDAOAppPlaybackEvent dbAppPlaybackEvent) {
        this.mDbAppPlaybackEvent = dbAppPlaybackEvent;
    }

    public long getRadio() {
        return mDbAppPlaybackEvent.getRadio();
    }

    public String getStartDate() {
        return mDbAppPlaybackEvent.getStart_date();
    }

    public String getPlayDate() {
        return mDbAppPlaybackEvent.getPlay_date();
    }

    public String getEndDate() {
        return mDbAppPlaybackEvent.getEnd_date();
    }

    public boolean getSuccess() {
        return mDbAppPlaybackEvent.getSuccess();
    }

    public long getStream() {
        return mDbAppPlaybackEvent.getStream();
    }

    public boolean getMetadata() {
        return mDbAppPlaybackEvent.getMetadata();
    }

    public String getErrorDescription() {
        return mDbAppPlaybackEvent.getError_description();
    }

    public String getSource() {
        return mDbAppPlaybackEvent.getSource();
    }

    private static List<AppPlaybackEvent> convertList(List<GDAOAppPlaybackEvent> dbEvents) {
        // A null input yields null, not an empty list, so callers of getAll must check for null.
        if (dbEvents == null) return null;
        ArrayList<AppPlaybackEvent> out = new ArrayList<>();
        for (GDAOAppPlaybackEvent dbEvent : dbEvents) {
            if (dbEvent != null) {
                out.add(new AppPlaybackEvent(dbEvent));
            }
        }
        return out;
    }

    public static List<AppPlaybackEvent> getAll(DaoSession daoSession) {
        return convertList(daoSession.getGDAOAppPlaybackEventDao().loadAll());
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppPlaybackEventDao().deleteAll();
    }


    //  -------------------------------
    //  -------- Helpers

    public static void reportStreamError(@NonNull StreamWrapper streamWrapper, @NonNull DaoSession daoSession, String errorDomain, String errorDescription, String source) {
        // A stream id of -1 ends the call before anything is read or changed.
        long streamId = streamWrapper.getStreamId();
        // -1 means the wrapper has no stream id
        if (streamId == -1L) return;

        Stream stream = Stream.get(daoSession, streamId);
        // Only failed attempts whose stream exists in the database are recorded. The check comes
        // before setEndDateToNow, so an early return leaves the wrapper untouched.
        if (!streamWrapper.didFail() || stream == null) return;
        // Changes the caller's wrapper, so reporting twice moves the recorded end date.
        streamWrapper.setEndDateToNow();
        String startDate = DateTimeHelpers.formatDateToServer(streamWrapper.getStartDate());
        String endDate = DateTimeHelpers.formatDateToServer(streamWrapper.getEndDate());
        String playDate = DateTimeHelpers.formatDateToServer(streamWrapper.getPlayDate());
        GDAOAppPlaybackEvent playbackEvent = new GDAOAppPlaybackEvent();

        // The error code is always empty; only the domain and description come from the caller.
        playbackEvent.setError_code("");
        playbackEvent.setError_domain(errorDomain);
        playbackEvent.setError_description(errorDescription);
        playbackEvent.setStream(streamId);
        playbackEvent.setSuccess(false);
        playbackEvent.setRadio(stream.getRadio());
        playbackEvent.setStart_date(startDate);
        playbackEvent.setEnd_date(endDate);
        // When the formatted play date is empty, the start date is stored instead, so the column
        // always gets a date string.
        playbackEvent.setPlay_date(!playDate.equals("") ? playDate : startDate);
        playbackEvent.setMetadata(streamWrapper.hasMetadata());
        playbackEvent.setSource(source);

        daoSession.getGDAOAppPlaybackEventDao().insertOrReplace(playbackEvent);
    }

    /**
     * Same flow as reportStreamError, but without the didFail check, and with the error fields
     * blanked and success set to true.
     */
    public static void reportStreamSuccess(@NonNull StreamWrapper streamWrapper, @NonNull DaoSession daoSession, String source) {
        long streamId = streamWrapper.getStreamId();
        // -1 means the wrapper has no stream id
        if (streamId == -1L) return;

        Stream stream = Stream.get(daoSession, streamId);
        // Without the Stream row, no radio id is available, so nothing is stored.
        if (stream == null) return;
        streamWrapper.setEndDateToNow();
        String startDate = DateTimeHelpers.formatDateToServer(streamWrapper.getStartDate());
        String endDate = DateTimeHelpers.formatDateToServer(streamWrapper.getEndDate());
        String playDate = DateTimeHelpers.formatDateToServer(streamWrapper.getPlayDate());
        GDAOAppPlaybackEvent playbackEvent = new GDAOAppPlaybackEvent();
        playbackEvent.setError_code("");
        playbackEvent.setError_domain("");
        playbackEvent.setError_description("");
        playbackEvent.setStream(streamId);
        playbackEvent.setSuccess(true);
        playbackEvent.setRadio(stream.getRadio());
        playbackEvent.setStart_date(startDate);
        playbackEvent.setEnd_date(endDate);
        playbackEvent.setPlay_date(!playDate.equals("") ? playDate : startDate);
        playbackEvent.setMetadata(streamWrapper.hasMetadata());
        playbackEvent.setSource(source);

        daoSession.getGDAOAppPlaybackEventDao().insertOrReplace(playbackEvent);
    }
}
