/*
 * Exposes the stored volume-change rows as read-only Event views and lets callers clear that
 * table. getAll wraps every row the DAO loads, in its load order, and deleteAll removes them all,
 * so a report reads with getAll before clearing with deleteAll.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppVolumeChangeEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Volume changes for an app stats information
 */
public class AppVolumeChange {

    public static class Event {

        private final GDAOAppVolumeChangeEvent mDbEvent;

        /**
         * Private: Events are made only by getAll, each over one loaded row.
         */
        private Event(GDAOAppVolumeChangeEvent dbEvent) {
            this.mDbEvent = dbEvent;
        }

        public String getStartDate() {
            return mDbEvent.getStart_date();
        }

        public int getStartVolume() {
            return mDbEvent.getStart_volume();
        }

        public int getEndVolume() {
            return mDbEvent.getEnd_volume();
        }
    }

    /**
     * Never null: empty when there are no events.
     */
    public static List<Event> getAll(DaoSession daoSession) {
        List<Event> out = new ArrayList<>();
        for (GDAOAppVolumeChangeEvent item : daoSession.getGDAOAppVolumeChangeEventDao().loadAll()) {
            out.add(new Event(item));
        }
        return out;
    }

    /**
     * Removes every row of the table, including rows stored after an earlier getAll.
     */
    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppVolumeChangeEventDao().deleteAll();
    }
}
