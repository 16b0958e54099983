package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * One attempt of the player at one address, with what the statistics report about it: when it
 * started, began to play and ended, and whether it played and had metadata.
 */
public class StreamWrapper {

    private final URLWrapper urlWrapper;
    private boolean didPlay;
    private boolean hasMetadata;
    @Nullable
    private Date startDate;
    @Nullable
    private Date playDate;
    @Nullable
    private Date endDate;

    public StreamWrapper(URLWrapper urlWrapper) {
        this.urlWrapper = urlWrapper;
    }

    public String getUrl() {
        return urlWrapper.getUrl();
    }

    /**
     * The catalogue id of the stream, or -1 for an address that is no catalogue stream.
     */
    public long getStreamId() {
        return urlWrapper instanceof Stream ? ((Stream) urlWrapper).getId() : -1L;
    }

    /**
     * An attempt that started and never played.
     */
    public boolean didFail() {
        return startDate != null && !didPlay;
    }

    public boolean didPlay() {
        return didPlay;
    }

    public void setDidPlay(boolean didPlay) {
        this.didPlay = didPlay;
    }

    public boolean hasMetadata() {
        return hasMetadata;
    }

    public void setHasMetadata(boolean hasMetadata) {
        this.hasMetadata = hasMetadata;
    }

    public void setStartDateToNow() {
        startDate = new Date();
    }

    public void setPlayDateToNow() {
        playDate = new Date();
    }

    public void setEndDateToNow() {
        endDate = new Date();
    }

    @Nullable
    public Date getStartDate() {
        return startDate;
    }

    @Nullable
    public Date getPlayDate() {
        return playDate;
    }

    @Nullable
    public Date getEndDate() {
        return endDate;
    }
}
