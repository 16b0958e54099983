package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

/**
 * A UserSelectable the player can play. The start and play dates of the current playback are kept
 * for the statistics: start when it was asked for, play when it started to sound.
 */
public abstract class Playable implements UserSelectable {

    @Nullable
    private Date startDate;
    @Nullable
    private Date playDate;

    public abstract List<StreamWrapper> getUrls();

    public abstract boolean isSeekable();

    public void setStartDateToNow() {
        startDate = new Date();
        playDate = null;
    }

    public void setPlayDateToNow() {
        playDate = new Date();
    }

    @Nullable
    public Date getStartDate() {
        return startDate;
    }

    @Nullable
    public Date getPlayDate() {
        return playDate;
    }
}
