/*
 * Turns one URL into a Playlist off the UI thread and delivers it to a listener afterwards.
 * doInBackground passes the first URL to processUrl. processUrl opens a transport picked by the
 * URL's protocol and follows redirects by calling itself with a raised count. It then either reads
 * the response as a playlist or stores the URL as a single file. The result lands in mList,
 * written on the background thread and read by onPostExecute on the UI thread, and any exception
 * falls back to storing the URL itself.
 */
package com.garlano.player.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.transport.AbsTransport;
import com.garlano.player.transport.TransportFactory;

import java.net.URL;

public class DetermineActionTask extends AsyncTask<String, Void, Void> {

    /**
     * Redirect hops followed before giving up; the count starts at 0, so at most five redirects
     * are followed.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Set by whichever processUrl call ends the chain; stays null when no URL is passed, and the
     * listener then receives null.
     */
    private Playlist mList;
    private MusicRetrieverPreparedListener mListener;

    public DetermineActionTask(MusicRetrieverPreparedListener listener) {
        mListener = listener;
    }

    @Override
    public Void doInBackground(String... urls) {
        if (urls.length > 0) {
            processUrl(urls[0]);
        }
        return null;
    }

    private void processUrl(String url) {
        processUrl(url, 0);
    }

    private void processUrl(String url, int redirectCount) {
        AbsTransport transport = null;
        try {
            URL destinationUrl = new URL(url);
            transport = TransportFactory.getTransport(destinationUrl.getProtocol());
            transport.setURL(destinationUrl);
            transport.connect();

            String redirectLocation;
            // A null and an empty redirect location both count as no redirect.
            if ((redirectLocation = transport.getRedirectLocation()) != null && !redirectLocation.isEmpty()) {
                // handle redirect
                if (redirectCount < MAX_REDIRECTS) {
                    redirectCount++;
                    // The recursive call sets mList itself; this level's transport stays open
                    // until that call returns, because it is closed in finally.
                    processUrl(redirectLocation, redirectCount);
                } else {
                    // Example: the call reached after five hops has redirectCount 5, so 5 < 5
                    // fails and that URL is stored as a file instead of following a sixth
                    // redirect.
                    mList = MusicUtils.storeFile(url);
                }
            } else if (transport.isPotentialPlaylist()) {
                // may be a playlist
                mList = MusicUtils.getFilesInPlaylist(url, transport.getConnection());
            } else {
                // doesn't look like a playlist -> play it
                mList = MusicUtils.storeFile(url);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // can't get data from url... fallback, play it and
            // lazy fail
            mList = MusicUtils.storeFile(url);
        } finally {
            // Runs on every path, including exceptions from connect; transport is still null here
            // if URL parsing or the factory failed.
            AbsTransport.safeClose(transport);
            Log.e(getClass().getName(), "transport closed");
        }
    }

    @Override
    public void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground has finished, so mList is final here.
        mListener.onMusicRetrieverPrepared(mList);
    }

    public interface MusicRetrieverPreparedListener {
        void onMusicRetrieverPrepared(Playlist playlist);
    }
}
