/*
 * Wraps each stored song-event row in a read-only view and offers bulk read and bulk delete
 * through the greenDAO session. getAll loads every row of the table and wraps the rows one by one,
 * and deleteAll empties the whole table, so a caller that reports the events reads them with
 * getAll before clearing them with deleteAll.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Song event for an app stats information
 */
public class AppSongEvent {

    /**
     * The loaded row is held, not copied, so every getter reads straight from it.
     */
    private final GDAOAppSongEvent mDbAppSongEvent;

    private AppSongEvent(GDAOAppSongEvent dbAppSongEvent) {
        this.mDbAppSongEvent = dbAppSongEvent;
    }

    public long getRadio() {
        return mDbAppSongEvent.getRadio();
    }

    /**
     * Unlike getRadio, the song id stays a boxed Long, so callers must allow for a null value.
     */
    public Long getSong() {
        return mDbAppSongEvent.getSong();
    }

    public String getStartDate() {
        return mDbAppSongEvent.getStart_date();
    }

    public String getEndDate() {
        return mDbAppSongEvent.getEnd_date();
    }

    public boolean getWasZapping() {
        return mDbAppSongEvent.getWas_zapping();
    }

    public String getMetadata() {
        return mDbAppSongEvent.getMetadata();
    }

    public boolean hasIncreasedVolume() {
        return mDbAppSongEvent.getIncreased_volume();
    }

    /**
     * Loads every row at once; an empty table gives an empty list, never null.
     */
    public static List<AppSongEvent> getAll(DaoSession daoSession) {
        List<AppSongEvent> out = new ArrayList<>();
        for (GDAOAppSongEvent item : daoSession.getGDAOAppSongEventDao().loadAll()) {
            out.add(new AppSongEvent(item));
        }
        return out;
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppSongEventDao().deleteAll();
    }
}
