package com.garlano.mytuner.dataprovider.db.objects;

/**
 * Where the user is, for subtitles that depend on it (for example a radio's local frequency).
 */
public class UserLocation {
}
