/*
 * Holds plain Gson-mapped request objects, each field tied to a snake_case JSON key by
 * @SerializedName: device registration, push-token registration, statistics sync, search and home.
 * The classes have no logic of their own, and values go in through the public fields.
 * SyncStatsBody carries lists of string-keyed maps, the same List<HashMap<String, Object>> shape
 * that the APIUtils readers build.
 */
package com.garlano.mytuner.dataprovider.api;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

class APIBody {

    public APIBody() {}

    public static class RegisterDeviceBody {
        @SerializedName("serial_number") public String mSerialNumber;
        @SerializedName("hardware_model") public String mHwModel;
        @SerializedName("os_version") public String mOsVersion;
        @SerializedName("app_codename") public String mAppCodename;
        @SerializedName("device_type") public String mDeviceType;
        /**
         * These are primitive ints, so an unset width or height is written as 0 rather than left
         * out. The String fields start as null.
         */
        @SerializedName("screen_width") public int mScreenWidth;
        @SerializedName("screen_height") public int mScreenHeight;
        @SerializedName("country_code") public String mCountryCode;
        @SerializedName("locale") public String mLocale;
        @SerializedName("app_version") public String mAppVersion;
    }

    public static class RegisterPushTokenBody {
        @SerializedName("push_token") public String mPushToken;
        @SerializedName("firebase_push_token") public String mFirebasePushToken;
        @SerializedName("app_codename") public String mAppCodename;
        @SerializedName("device_token") public String mDeviceToken;
    }

    public static class SyncStatsBody {
        @SerializedName("device_token") public String mDeviceToken;
        @SerializedName("app_codename") public String mAppCodename;
        @SerializedName("app_version") public String mAppVersion;
        @SerializedName("user_token") public String mUserToken;

        /**
         * Each list entry is one event, stored as a map from an APIBodyParams key to its value.
         * The five lists take the plays, songs, podcasts, app_usage and volume_changes key groups,
         * in that order.
         */
        @SerializedName("plays") public List<HashMap<String, Object>> mPlaybackStats;
        @SerializedName("songs") public List<HashMap<String, Object>> mSongStats;
        @SerializedName("podcasts") public List<HashMap<String, Object>> mPodcastStats;
        @SerializedName("app_usage") public List<HashMap<String, Object>> mUsageStats;
        @SerializedName("volume_changes") public List<HashMap<String, Object>> mVolumeChangeStats;
    }

    public static class SearchBody {
        @SerializedName("app_codename") public String mAppCodename;
        @SerializedName("country_code") public String mCountryCode;
        @SerializedName("locale") public String mLocale;
        @SerializedName("search_terms") public String mSearchTerms;
    }

    public static class HomeBody {
        @SerializedName("app_codename") public String mAppCodename;
        @SerializedName("device_token") public String mDeviceToken;
        @SerializedName("user_token") public String mUserToken;
        @SerializedName("country_code") public String mCountryCode;
        @SerializedName("locale") public String mLocale;
        @SerializedName("top_type") public String mTopType;
    }

}
