/*
 * Wraps a Retrofit service over the content API in static methods that share two pieces of state
 * set by init: a private preferences file and the service. registerDevice stores the device token
 * there, and the home, geolocation, update and stats calls read it back, sending null before
 * registration. Typed calls go through call, which turns an HTTP failure, an empty body or a
 * nonzero error code into an IOException, and callOrNull, which turns that into null.
 * updateCatalogue instead reads the update as raw JSON and writes each section to the database
 * through writeItems or writeRadios, which bind values with execute.
 */
package com.garlano.mytuner.dataprovider.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import static com.garlano.mytuner.dataprovider.api.APIResponseKeys.*;

/**
 * Content API: device registration, catalogue update, search, home tabs, podcasts, geolocation and
 * the stats upload. Calls block, so they run off the main thread.
 */
public class API {

    /**
     * The service's relative paths are resolved against this; Retrofit rejects a base URL that
     * does not end with a slash.
     */
    private static final String API_BASE_URL = "https://content-api.example/api/";
    private static final String PREFERENCES_NAME = "mytuner_api";
    private static final String PREF_DEVICE_TOKEN = "device_token";
    /**
     * Server timestamp of the last applied update; while absent, 0 is sent, and it advances only
     * after a committed update.
     */
    private static final String PREF_UPDATE_TIMESTAMP = "update_timestamp";
    /**
     * Result types matched exactly in search2; results of any other type are dropped.
     */
    private static final String SEARCH_TYPE_RADIO = "radio";
    private static final String SEARCH_TYPE_PODCAST = "podcast";

    /**
     * Both stay null until init runs, so every other method needs init to have run first.
     */
    private static SharedPreferences sPreferences;
    private static MyTunerApiService sApiService;

    /**
     * The base URL is the "api.base.url" system property when set.
     */
    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sApiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", API_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyTunerApiService.class);
    }

    //
    // Device
    //-----------------------------------------------------------------------------------------------

    /**
     * Null until the device is registered.
     */
    @Nullable
    public static String getDeviceToken() {
        // Read from preferences at each call, so a token saved by registerDevice is used by the
        // next request.
        return sPreferences.getString(PREF_DEVICE_TOKEN, null);
    }

    /**
     * Registers the device and keeps the token it is given.
     */
    @SuppressLint("HardwareIds")
    public static boolean registerDevice(Context context, String appCodename, String countryCode, String locale, String appVersion) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        APIBody.RegisterDeviceBody body = new APIBody.RegisterDeviceBody();
        body.mSerialNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        body.mHwModel = Build.MODEL;
        body.mOsVersion = Build.VERSION.RELEASE;
        body.mAppCodename = appCodename;
        body.mDeviceType = "android";
        body.mScreenWidth = metrics.widthPixels;
        body.mScreenHeight = metrics.heightPixels;
        body.mCountryCode = countryCode;
        body.mLocale = locale;
        body.mAppVersion = appVersion;
        // A failed call, or a reply without a token, leaves any stored token in place and returns
        // false.
        APIResponse.RegisterDevice response = callOrNull(sApiService.registerDevice(body));
        if (response == null || response.mDeviceToken == null) return false;
        // apply updates the in-memory preferences at once, so getDeviceToken sees the new token
        // right away while the disk write finishes later.
        sPreferences.edit().putString(PREF_DEVICE_TOKEN, response.mDeviceToken).apply();
        return true;
    }

    //
    // Search
    //-----------------------------------------------------------------------------------------------

    public static class SearchResults {
        /**
         * Ids and podcasts are kept in the order the server listed them.
         */
        public final List<Long> stations = new ArrayList<>();
        public final List<APIResponse.APIPodcast> podcasts = new ArrayList<>();
    }

    /**
     * The ids of the matching stations and the matching podcasts. A blank text sends no request.
     */
    public static SearchResults search2(String text, String appCodename, String countryCode, String locale) throws IOException {
        SearchResults results = new SearchResults();
        // Only the emptiness test trims; the text itself is sent as typed.
        if (text.trim().isEmpty()) return results;
        APIBody.SearchBody body = new APIBody.SearchBody();
        body.mAppCodename = appCodename;
        body.mCountryCode = countryCode;
        body.mLocale = locale;
        body.mSearchTerms = text;
        // Unlike the other public calls, a failure here propagates as IOException instead of
        // becoming null.
        APIResponse.Search search = call(sApiService.search(body));
        // A reply without a result list gives empty results, the same as a blank text.
        if (search.mSearchResults == null) return results;
        for (APIResponse.SearchResult result : search.mSearchResults) {
            if (SEARCH_TYPE_RADIO.equals(result.mType)) {
                results.stations.add(result.mId);
            } else if (SEARCH_TYPE_PODCAST.equals(result.mType) && result.isValidPodcast()) {
                // Copies the four fields the podcast items use: id, name, artist and artwork URL.
                APIResponse.APIPodcast podcast = new APIResponse.APIPodcast();
                podcast.mId = result.mId;
                podcast.mName = result.mName;
                podcast.mArtistName = result.mArtistName;
                podcast.mArtworkUrl = result.mArtworkUrl;
                results.podcasts.add(podcast);
            }
        }
        return results;
    }

    /**
     * One list: the matching stations found in the catalogue, then the matching podcasts.
     */
    public static List<UserSelectable> searchSingle(DaoSession daoSession, String text, String appCodename, String countryCode, String locale) throws IOException {
        SearchResults results = search2(text, appCodename, countryCode, locale);
        // Stations come first, as Radio.getList returns them from the catalogue, then the podcasts
        // in server order; a search failure propagates from search2.
        List<UserSelectable> out = new ArrayList<>(Radio.getList(daoSession, results.stations));
        for (APIResponse.APIPodcast podcast : results.podcasts) {
            // Built the same way as the home-tab podcasts in GetRecommendedItemsUseCase, with null
            // as the third argument.
            out.add(new Podcast(podcast.mId, podcast.mName, null, podcast.mArtistName, podcast.mArtworkUrl));
        }
        return out;
    }

    //
    // Home, podcasts, geolocation (null when the call fails)
    //-----------------------------------------------------------------------------------------------

    @Nullable
    public static APIResponse.Home getHome(String appCodename, String countryCode, String locale, String topType) {
        APIBody.HomeBody body = new APIBody.HomeBody();
        body.mAppCodename = appCodename;
        // Null before registration; the body is sent with it all the same.
        body.mDeviceToken = getDeviceToken();
        body.mCountryCode = countryCode;
        body.mLocale = locale;
        body.mTopType = topType;
        return callOrNull(sApiService.home(body));
    }

    /**
     * Network errors, HTTP errors and nonzero error codes all come back as the same null, so
     * callers cannot tell them apart.
     */
    @Nullable
    public static APIResponse.PodcastTops getPodcastTops(String appCodename, String countryCode, String locale) {
        return callOrNull(sApiService.podcastTops(appCodename, countryCode, locale));
    }

    @Nullable
    public static APIResponse.PodcastInfo getPodcastInfo(long podcastId, String appCodename, String countryCode, String locale) {
        return callOrNull(sApiService.podcastInfo(podcastId, appCodename, countryCode, locale));
    }

    @Nullable
    public static APIResponse.PodcastEpisodes getPodcastEpisodes(long podcastId, String appCodename, String countryCode, String locale) {
        return callOrNull(sApiService.podcastEpisodes(podcastId, appCodename, countryCode, locale));
    }

    @Nullable
    public static APIResponse.Geolocation getGeolocation(String appCodename) {
        // A null token, before registration, is left out of the query by Retrofit.
        return callOrNull(sApiService.geolocation(appCodename, getDeviceToken()));
    }

    //
    // Stats
    //-----------------------------------------------------------------------------------------------

    /**
     * Uploads the stored events (built by APIUtils) and deletes them once the server accepted them.
     */
    public static boolean syncStats(DaoSession daoSession, String appCodename, String appVersion) {
        APIBody.SyncStatsBody body = new APIBody.SyncStatsBody();
        body.mDeviceToken = getDeviceToken();
        body.mAppCodename = appCodename;
        body.mAppVersion = appVersion;
        // Every stored event of each kind is read before the upload, and all of them travel in
        // this one request.
        body.mPlaybackStats = APIUtils.getAllPlaybackEvents(daoSession);
        body.mSongStats = APIUtils.getAllSongEvents(daoSession);
        body.mPodcastStats = APIUtils.getAllPodcastEvents(daoSession);
        body.mUsageStats = APIUtils.getAllUsageEvents(daoSession);
        body.mVolumeChangeStats = APIUtils.getAllVolumeChangeEvents(daoSession);
        // On failure nothing is deleted, so the same events are sent again by the next call.
        if (callOrNull(sApiService.syncStats(body)) == null) return false;
        AppPlaybackEvent.deleteAll(daoSession);
        AppSongEvent.deleteAll(daoSession);
        AppPodcastEvent.deleteAll(daoSession);
        AppUsageEvent.deleteAll(daoSession);
        AppVolumeChange.deleteAll(daoSession);
        return true;
    }

    //
    // Catalogue update
    //-----------------------------------------------------------------------------------------------

    /**
     * Asks for the changes since the timestamp of the last update and writes them with the
     * APIQueries statements, in one transaction. A full update replaces the whole catalogue; an
     * entry that is no longer enabled is removed.
     */
    public static boolean updateCatalogue(DaoSession daoSession, String appCodename, String countryCode) {
        JsonObject update;
        try {
            // The update is fetched as raw JSON rather than through call, so its error key is
            // checked by hand below.
            Response<JsonObject> response = sApiService.update(appCodename, getDeviceToken(), countryCode,
                    sPreferences.getLong(PREF_UPDATE_TIMESTAMP, 0L)).execute();
            // A non-2xx status leaves update null, which returns false; an IOException also
            // returns false, before the database is touched.
            update = response.isSuccessful() ? response.body() : null;
        } catch (IOException e) {
            return false;
        }
        // An error value other than 0 rejects the whole update; a missing error key counts as no
        // error.
        if (update == null || (update.has(KEY_UPDATE_ERROR) && update.get(KEY_UPDATE_ERROR).getAsInt() != 0)) {
            return false;
        }

        Database db = daoSession.getDatabase();
        // Everything from the full wipe to the last section commits together or not at all.
        db.beginTransaction();
        try {
            // The full flag may be a JSON boolean or a number; any nonzero number counts as true.
            if (update.has(KEY_UPDATE_IS_FULL) && toBoolean(update.get(KEY_UPDATE_IS_FULL).getAsJsonPrimitive())) {
                // A full update empties every catalogue table first, so entries the new data
                // leaves out do not survive it.
                db.execSQL(APIQueries.QUERY_DELETE_ALL_COUNTRIES);
                db.execSQL(APIQueries.QUERY_DELETE_ALL_STATES);
                db.execSQL(APIQueries.QUERY_DELETE_ALL_CITIES);
                db.execSQL(APIQueries.QUERY_DELETE_ALL_GENRES);
                db.execSQL(APIQueries.QUERY_DELETE_ALL_LISTS);
                db.execSQL(APIQueries.QUERY_DELETE_ALL_LIST_DETAILS);
                daoSession.getGDAORadioDao().deleteAll();
                daoSession.getGDAOStreamDao().deleteAll();
                daoSession.getGDAORadiosCitiesDao().deleteAll();
                daoSession.getGDAORadiosGenresDao().deleteAll();
            }
            // After the enabled key comes the id, which a disabled entry uses to delete its row;
            // the keys are bound to the statement's parameters in this order, so they must match
            // the APIQueries statement.
            writeItems(db, update, KEY_UPDATE_COUNTRIES, APIQueries.QUERY_INSERT_REPLACE_COUNTRY,
                    GDAOCountryDao.TABLENAME, KEY_UPDATE_COUNTRY_ENABLED, KEY_UPDATE_COUNTRY_ID,
                    KEY_UPDATE_COUNTRY_NAME, KEY_UPDATE_FLAG_URL, KEY_UPDATE_COUNTRY_CODE,
                    KEY_UPDATE_COUNTRY_USE_STATES, KEY_UPDATE_COUNTRY_SHOW);
            writeItems(db, update, KEY_UPDATE_STATES, APIQueries.QUERY_INSERT_REPLACE_STATE,
                    GDAOStateDao.TABLENAME, KEY_UPDATE_STATE_ENABLED, KEY_UPDATE_STATE_ID,
                    KEY_UPDATE_STATE_NAME, KEY_UPDATE_STATE_COUNTRY_ID);
            writeItems(db, update, KEY_UPDATE_CITIES, APIQueries.QUERY_INSERT_REPLACE_CITY,
                    GDAOCityDao.TABLENAME, KEY_UPDATE_CITY_ENABLED, KEY_UPDATE_CITY_ID,
                    KEY_UPDATE_CITY_NAME, KEY_UPDATE_CITY_STATE_ID, KEY_UPDATE_CITY_COUNTRY_ID,
                    KEY_UPDATE_CITY_LATITUDE, KEY_UPDATE_CITY_LONGITUDE);
            writeItems(db, update, KEY_UPDATE_GENRES, APIQueries.QUERY_INSERT_REPLACE_GENRE,
                    GDAOGenreDao.TABLENAME, KEY_UPDATE_GENRE_ENABLED, KEY_UPDATE_GENRE_ID, KEY_UPDATE_GENRE_NAME);
            // Radios go through writeRadios because each one nests arrays of streams, cities and
            // genres.
            writeRadios(db, update);
            // Global ops, lists and list details pass no table or enabled key, so writeItems
            // deletes none of their entries and only writes them.
            writeItems(db, update, KEY_UPDATE_GLOBAL_OPS, APIQueries.QUERY_UPDATE_GLOBAL_OP,
                    null, null, KEY_UPDATE_GLOBAL_OP_HIDDEN, KEY_UPDATE_GLOBAL_OP_NORD, KEY_UPDATE_GLOBAL_OP_ID);
            writeItems(db, update, KEY_UPDATE_LISTS, APIQueries.QUERY_INSERT_REPLACE_RADIO_LIST,
                    null, null, KEY_UPDATE_LIST_ID, KEY_UPDATE_LIST_NAME, KEY_UPDATE_LIST_RANK);
            writeItems(db, update, KEY_UPDATE_LISTS_DETAILS, APIQueries.QUERY_INSERT_REPLACE_RADIO_LIST_DETAIL,
                    null, null, KEY_UPDATE_LIST_DETAIL_LIST_ID, KEY_UPDATE_LIST_DETAIL_RADIO_ID, KEY_UPDATE_LIST_DETAIL_RANK);
            // Without this call endTransaction rolls the writes back; an exception thrown above
            // skips it and propagates out of this method.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Entities cached by the session may be stale now.
        daoSession.clear();
        // Reached only after the commit, so an update whose writes threw keeps the old timestamp
        // and the next call sends it again; a reply without a timestamp also keeps it.
        if (update.has(KEY_UPDATE_TIMESTAMP)) {
            sPreferences.edit().putLong(PREF_UPDATE_TIMESTAMP, update.get(KEY_UPDATE_TIMESTAMP).getAsLong()).apply();
        }
        return true;
    }

    /**
     * Writes each radio of the update with the four compiled statements below, reused across
     * radios; the radio's streams, cities and genres follow it and all carry its id.
     */
    private static void writeRadios(Database db, JsonObject update) {
        DatabaseStatement radios = db.compileStatement(APIQueries.QUERY_INSERT_REPLACE_RADIOS);
        DatabaseStatement streams = db.compileStatement(APIQueries.QUERY_INSERT_REPLACE_STREAM);
        DatabaseStatement cities = db.compileStatement(APIQueries.QUERY_INSERT_REPLACE_RADIOS_CITIES);
        DatabaseStatement genres = db.compileStatement(APIQueries.QUERY_INSERT_REPLACE_RADIOS_GENRES);
        for (JsonElement element : array(update, KEY_UPDATE_RADIOS)) {
            JsonObject radio = element.getAsJsonObject();
            JsonElement id = radio.get(KEY_UPDATE_RADIO_ID);
            // A disabled radio deletes only its row in the radio table, and its nested arrays are
            // not read.
            if (!isEnabled(radio, KEY_UPDATE_RADIO_ENABLED)) {
                deleteRow(db, GDAORadioDao.TABLENAME, id);
                continue;
            }
            // Bound in this order to the radio statement's parameters; a missing key binds null.
            execute(radios, id, radio.get(KEY_UPDATE_RADIO_NAME), radio.get(KEY_UPDATE_RADIO_NORD),
                    radio.get(KEY_UPDATE_RADIO_COUNTRY_ID), radio.get(KEY_UPDATE_RADIO_IMAGE_URL),
                    radio.get(KEY_UPDATE_RADIO_HAS_METADATA), radio.get(KEY_UPDATE_RADIO_HIDDEN),
                    radio.get(KEY_UPDATE_RADIO_IGNORE_METADATA), radio.get(KEY_UPDATE_RADIO_GEOLOCATION),
                    radio.get(KEY_UPDATE_RADIO_REGIONAL_SLUG), radio.get(KEY_UPDATE_RADIO_STATUS));
            for (JsonElement item : array(radio, KEY_UPDATE_RADIO_STREAMS_ARRAY)) {
                JsonObject stream = item.getAsJsonObject();
                // Stream rows: the stream id, then the radio id, quality, URL and order.
                execute(streams, stream.get(KEY_UPDATE_RADIO_STREAM_ID), id, stream.get(KEY_UPDATE_RADIO_STREAM_QUALITY),
                        stream.get(KEY_UPDATE_RADIO_STREAM_URL), stream.get(KEY_UPDATE_RADIO_STREAM_NORD));
            }
            for (JsonElement item : array(radio, KEY_UPDATE_RADIO_CITIES_ARRAY)) {
                JsonObject city = item.getAsJsonObject();
                // One row per city: the radio id, the city id and the frequency.
                execute(cities, id, city.get(KEY_UPDATE_RADIO_CITY_ID), city.get(KEY_UPDATE_RADIO_CITY_FREQUENCY));
            }
            for (JsonElement genre : array(radio, KEY_UPDATE_RADIO_GENRES_ARRAY)) {
                // Genres are bare ids, each bound with the radio id: for genres [3, 7] two rows
                // are written.
                execute(genres, id, genre);
            }
        }
    }

    /**
     * One statement per entry of the section, bound with the entry's values under the keys, in
     * order. With an enabled key, a disabled entry deletes the row with its id (the first key).
     */
    private static void writeItems(Database db, JsonObject update, String section, String sql,
                                   @Nullable String table, @Nullable String enabledKey, String... keys) {
        // Compiled once per section and reused for every entry.
        DatabaseStatement statement = db.compileStatement(sql);
        for (JsonElement element : array(update, section)) {
            JsonObject item = element.getAsJsonObject();
            // A missing or null enabled value counts as enabled, as isEnabled decides.
            if (enabledKey != null && !isEnabled(item, enabledKey)) {
                deleteRow(db, table, item.get(keys[0]));
                continue;
            }
            // A key absent from the entry leaves null in values, which execute binds as NULL.
            JsonElement[] values = new JsonElement[keys.length];
            for (int i = 0; i < keys.length; i++) {
                values[i] = item.get(keys[i]);
            }
            execute(statement, values);
        }
    }

    /**
     * A missing key or a non-array value gives an empty array, so that section writes nothing.
     */
    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /**
     * Absent or JSON null means enabled; otherwise true, or any nonzero number, means enabled.
     */
    private static boolean isEnabled(JsonObject item, String enabledKey) {
        JsonElement enabled = item.get(enabledKey);
        return enabled == null || enabled.isJsonNull() || toBoolean(enabled.getAsJsonPrimitive());
    }

    /**
     * Booleans are taken as they are, anything else goes through getAsInt, so 2 is true and 0
     * false; a non-numeric string throws NumberFormatException.
     */
    private static boolean toBoolean(JsonPrimitive value) {
        return value.isBoolean() ? value.getAsBoolean() : value.getAsInt() != 0;
    }

    private static void deleteRow(Database db, String table, JsonElement id) {
        // Deletes by the id column, reading the id with getAsLong, so both 42 and "42" delete row
        // 42.
        db.execSQL("DELETE FROM " + table + " WHERE id=?", new Object[]{id.getAsLong()});
    }

    /**
     * Booleans are bound as 0/1 and arrays as their values joined with ",".
     */
    private static void execute(DatabaseStatement statement, JsonElement... values) {
        // The statement is reused from row to row, so the previous row's bindings are cleared
        // first.
        statement.clearBindings();
        for (int i = 0; i < values.length; i++) {
            JsonElement value = values[i];
            // SQLite statement parameters are numbered from 1.
            int index = i + 1;
            if (value == null || value.isJsonNull()) {
                statement.bindNull(index);
            } else if (value.isJsonArray()) {
                // Each element goes through getAsString and the parts are joined: [3, 7] binds the
                // string "3,7".
                List<String> parts = new ArrayList<>();
                for (JsonElement part : value.getAsJsonArray()) parts.add(part.getAsString());
                statement.bindString(index, String.join(",", parts));
            } else {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    statement.bindLong(index, primitive.getAsBoolean() ? 1 : 0);
                } else if (primitive.isNumber() && primitive.getAsString().matches("-?\\d+")) {
                    statement.bindLong(index, primitive.getAsLong());
                } else if (primitive.isNumber()) {
                    statement.bindDouble(index, primitive.getAsDouble());
                } else {
                    // Strings bind as text, even when they hold only digits.
                    statement.bindString(index, primitive.getAsString());
                }
            }
        }
        // Runs once per row; a constraint failure throws and, inside updateCatalogue, aborts the
        // whole transaction.
        statement.execute();
    }

    //
    // Calls
    //-----------------------------------------------------------------------------------------------

    /**
     * The response of a call that succeeded with error code 0; otherwise an IOException.
     */
    private static <T extends APIResponse.BaseResponse> T call(Call<T> call) throws IOException {
        // Blocking; a network failure throws IOException straight from here.
        Response<T> response = call.execute();
        T body = response.body();
        // An HTTP failure, an empty body and a nonzero error code all fail alike; the message
        // carries the status code and any server message.
        if (!response.isSuccessful() || body == null || body.mErrorCode != 0) {
            throw new IOException("API call failed: " + response.code() + (body != null ? " " + body.mErrorMessage : ""));
        }
        return body;
    }

    @Nullable
    private static <T extends APIResponse.BaseResponse> T callOrNull(Call<T> call) {
        try {
            // Only IOException becomes null; other exceptions still propagate.
            return call(call);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Retrofit interface of the content API
     */
    interface MyTunerApiService {

        /**
         * Paths are relative to the base URL set in init; POST bodies are sent as JSON through the
         * Gson converter.
         */
        @POST("v1/devices/register")
        Call<APIResponse.RegisterDevice> registerDevice(@Body APIBody.RegisterDeviceBody body);

        /**
         * Returns the raw JSON object, which updateCatalogue reads key by key.
         */
        @GET("v1/update")
        Call<JsonObject> update(@Query("app_codename") String appCodename, @Query("device_token") String deviceToken,
                                @Query("country_code") String countryCode, @Query("timestamp") long timestamp);

        @POST("v1/search")
        Call<APIResponse.Search> search(@Body APIBody.SearchBody body);

        @POST("v1/home")
        Call<APIResponse.Home> home(@Body APIBody.HomeBody body);

        @GET("v1/podcasts/tops")
        Call<APIResponse.PodcastTops> podcastTops(@Query("app_codename") String appCodename,
                                                  @Query("country_code") String countryCode, @Query("locale") String locale);

        /**
         * The podcast id fills the {id} path segment.
         */
        @GET("v1/podcasts/{id}")
        Call<APIResponse.PodcastInfo> podcastInfo(@Path("id") long podcastId, @Query("app_codename") String appCodename,
                                                  @Query("country_code") String countryCode, @Query("locale") String locale);

        @GET("v1/podcasts/{id}/episodes")
        Call<APIResponse.PodcastEpisodes> podcastEpisodes(@Path("id") long podcastId, @Query("app_codename") String appCodename,
                                                          @Query("country_code") String countryCode, @Query("locale") String locale);

        @GET("v1/geolocation")
        Call<APIResponse.Geolocation> geolocation(@Query("app_codename") String appCodename, @Query("device_token") String deviceToken);

        @POST("v1/stats")
        Call<APIResponse.BaseResponse> syncStats(@Body APIBody.SyncStatsBody body);
    }
}
