/*
 * Records app session starts and ends as greenDAO rows and reads them back as read-only wrappers.
 * Each create call adds one row holding the session id, the date formatted for the server, and a
 * flag that is true for a start and false for an end.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Usage event for an app stats information
 */
public class AppUsageEvent {

    private final GDAOAppUsageEvent mDbAppUsageEvent;

    private AppUsageEvent(GDAOAppUsageEvent dbAppUsageEvent) {
        this.mDbAppUsageEvent = dbAppUsageEvent;
    }

    public long getId() {
        return mDbAppUsageEvent.getId();
    }

    public String getSessionId() {
        return mDbAppUsageEvent.getSession_id();
    }

    public String getDate() {
        return mDbAppUsageEvent.getDate();
    }

    public boolean getStartup() {
        return mDbAppUsageEvent.getStartup();
    }

    private static List<AppUsageEvent> convertList(List<GDAOAppUsageEvent> dbEvents) {
        // A null DAO result gives null, not an empty list; null rows are skipped.
        if (dbEvents == null) return null;
        ArrayList<AppUsageEvent> out = new ArrayList<>();
        for (GDAOAppUsageEvent dbEvent : dbEvents) {
            if (dbEvent != null) {
                out.add(new AppUsageEvent(dbEvent));
            }
        }
        return out;
    }

    public static List<AppUsageEvent> getAll(DaoSession daoSession) {
        return convertList(daoSession.getGDAOAppUsageEventDao().loadAll());
    }

    public static void createSessionStartupEvent(DaoSession daoSession, String sessionId, Date date) {
        GDAOAppUsageEvent dbEvent = new GDAOAppUsageEvent();
        // Concatenating with "" turns a null session id into the text "null" instead of storing
        // null.
        dbEvent.setSession_id(sessionId + "");
        dbEvent.setDate(DateTimeHelpers.formatDateToServer(date));
        dbEvent.setStartup(true);
        // A plain insert adds a new row on every call.
        daoSession.getGDAOAppUsageEventDao().insert(dbEvent);
    }

    public static void createSessionEndEvent(DaoSession daoSession, String sessionId, Date date) {
        GDAOAppUsageEvent dbEvent = new GDAOAppUsageEvent();
        dbEvent.setSession_id(sessionId + "");
        dbEvent.setDate(DateTimeHelpers.formatDateToServer(date));
        // A false startup flag is what marks this row as a session end.
        dbEvent.setStartup(false);
        daoSession.getGDAOAppUsageEventDao().insert(dbEvent);
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppUsageEventDao().deleteAll();
    }
}
