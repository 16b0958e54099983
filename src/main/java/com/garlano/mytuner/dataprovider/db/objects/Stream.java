/*
 * Reads catalogue stream rows through greenDAO and wraps each as a URLWrapper that also carries
 * the stream's id and its radio's id. get loads one row by id, while getForRadio filters on the
 * radio column and sorts by rank ascending. Radio builds its attempts from that list, so a lower
 * rank comes first in Radio.getUrls.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream of a radio, from the catalogue.
 */
public class Stream extends URLWrapper {

    private final long id;
    private final long radio;

    private Stream(GDAOStream dbStream) {
        // The row's address goes to URLWrapper, where StreamWrapper.getUrl reads it.
        super(dbStream.getUrl());
        this.id = dbStream.getId();
        this.radio = dbStream.getRadio();
    }

    /**
     * Returns null when no stream has this id.
     */
    @Nullable
    public static Stream get(DaoSession daoSession, long id) {
        GDAOStream item = daoSession.getGDAOStreamDao().load(id);
        return item != null ? new Stream(item) : null;
    }

    /**
     * The streams of a radio, in their rank order.
     */
    public static List<Stream> getForRadio(DaoSession daoSession, long radioId) {
        List<Stream> out = new ArrayList<>();
        // A radio with no streams gives an empty list, never null.
        for (GDAOStream item : daoSession.getGDAOStreamDao().queryBuilder()
                .where(GDAOStreamDao.Properties.Radio.eq(radioId))
                .orderAsc(GDAOStreamDao.Properties.Rank).list()) {
            out.add(new Stream(item));
        }
        return out;
    }

    public long getId() {
        return id;
    }

    public long getRadio() {
        return radio;
    }
}
