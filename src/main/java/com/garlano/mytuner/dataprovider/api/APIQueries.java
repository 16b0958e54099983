/*
 * Keeps the SQL text for loading reference data into local SQLite tables. Six of the tables have a
 * DELETE with no WHERE clause, which empties the whole table. Every table has an INSERT OR REPLACE
 * whose ? placeholders are bound by position, in the order of its column list. When an insert hits
 * a unique or primary key conflict, INSERT OR REPLACE removes the conflicting row and stores the
 * new one instead of failing.
 */
package com.garlano.mytuner.dataprovider.api;

public class APIQueries {

    //
    // Related to CITIES
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_DELETE_ALL_CITIES = "DELETE FROM city";

    /**
     * Six values are bound as id, name, state, country, latitude, longitude. Because binding is
     * positional, a swapped pair lands in the wrong columns.
     */
    public static final String QUERY_INSERT_REPLACE_CITY =
            "INSERT OR REPLACE INTO city "
                    + "(id, name, state, country, latitude, longitude) VALUES (?,?,?,?,?,?)";

    //
    // Related to COUNTRIES
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_DELETE_ALL_COUNTRIES = "DELETE FROM country";

    /**
     * Six values. The country code goes into a column named code, whereas the update payload key
     * in APIResponseKeys is country_code.
     */
    public static final String QUERY_INSERT_REPLACE_COUNTRY =
            "INSERT OR REPLACE INTO country "
                    + "(id, name, flag_url, code, use_states, show_in_list) VALUES (?,?,?,?,?,?)";

    //
    // Related to GENRES
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_DELETE_ALL_GENRES = "DELETE FROM genre";

    /**
     * Two values, id then name.
     */
    public static final String QUERY_INSERT_REPLACE_GENRE =
            "INSERT OR REPLACE INTO genre (id, name) VALUES (?,?)";

    //
    // Related to LISTS
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_DELETE_ALL_LISTS = "DELETE FROM radio_list";
    public static final String QUERY_DELETE_ALL_LIST_DETAILS = "DELETE FROM radio_list_detail";

    public static final String QUERY_INSERT_REPLACE_RADIO_LIST =
            "INSERT OR REPLACE INTO radio_list"
                    + " (id, name, rank) VALUES"
                    + " (?,?,?)";

    /**
     * Bind the list id first, then the radio id, then the rank. The column is named radio_list
     * even though the payload key is radio_app_list_id.
     */
    public static final String QUERY_INSERT_REPLACE_RADIO_LIST_DETAIL =
            "INSERT OR REPLACE INTO radio_list_detail"
                    + " (radio_list, radio, rank) VALUES"
                    + " (?,?,?)";

    //
    // Related to RADIOS
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_INSERT_REPLACE_RADIOS =
            "INSERT OR REPLACE INTO radio"
                    + " (id, name, ord, country, image_url, has_metadata, hidden, ignore_metadata, geolocation_codes, regional_slug, status) VALUES"
                    + " (?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Three values per row: radio id, city id and frequency.
     */
    public static final String QUERY_INSERT_REPLACE_RADIOS_CITIES =
            "INSERT OR REPLACE INTO radios_cities(radio, city, frequency) VALUES(?, ?, ?)";

    /**
     * Two values per row: radio id, then genre id.
     */
    public static final String QUERY_INSERT_REPLACE_RADIOS_GENRES =
            "INSERT OR REPLACE INTO radios_genres(radio, genre) VALUES(?, ?)";

    /**
     * A plain UPDATE. It changes only rows that already exist and does nothing for an unknown id.
     * Bind order is hidden, ord, id, with id last.
     */
    public static final String QUERY_UPDATE_GLOBAL_OP =
            "UPDATE radio SET hidden=(?),ord=(?) WHERE id=(?)";

    //
    // Related to STATES
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_DELETE_ALL_STATES = "DELETE FROM state";

    /**
     * Three values: id, name and country.
     */
    public static final String QUERY_INSERT_REPLACE_STATE =
            "INSERT OR REPLACE INTO state"
                    + " (id, name, country) VALUES"
                    + " (?,?,?)";

    //
    // Related to STREAMS
    //-----------------------------------------------------------------------------------------------
    public static final String QUERY_INSERT_REPLACE_STREAM =
            "INSERT OR REPLACE INTO stream(id, radio, quality, url, rank) VALUES(?, ?, ?, ?, ?)";

}
