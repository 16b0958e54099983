package com.garlano.mytuner.dataprovider.db.objects;

/**
 * An address the player can open.
 */
public class URLWrapper {

    private final String url;

    public URLWrapper(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
