/*
 * Fetches the metadata a remote HTTP service holds for a radio, signing every request with an
 * HMAC. init must run first: it stores the key bytes, builds an OkHttp client with a disk cache
 * and a network interceptor, and builds a Retrofit service that returns Guava futures parsed by
 * Gson. getMetadataForRadio blocks on that future and returns the first radio entry, or null. On
 * the way out, the interceptor reads the app codename query, the path with its query, and the
 * device-token header, signs them, and rewrites the headers. The key, client and service are
 * static state shared by all calls.
 */
package com.garlano.mytuner.dataprovider.api;

import android.content.Context;
import android.util.Base64;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Metadata API
 */
public class MetadataAPI {

    /**
     * Used only when the system property "metadataapi.base.url" is not set at init time.
     */
    private static final String METADATA_API_BASE_URL = "https://metadata-api.example/api/";
    /**
     * Upper bound for the blocking wait in getMetadataForRadio.
     */
    private static final int NETWORK_TIMEOUT_SECONDS = 30;

    /**
     * HTTP header to store the device token.
     */
    private static final String RETROFIT_HEADER_DEVICE_TOKEN = "X-DeviceToken";


    /**
     * Query for "app_codename" field
     */
    private static final String RETROFIT_QUERY_APP_CODENAME = "app_codename";

    /**
     * retrofit client object for the MyTuner API
     */
    private static MyTunerMetadataApiService sMyTunerMetadataApiService;

    /**
     * OKHttpClient object
     */
    private static OkHttpClient sHttpClient;

    // metadata key
    private static byte[] METADATA_HMAC_KEY;

    /**
     * Initialization of the metadata-api
     */
    public static void init(Context context, String metadataApiHmacKey) {

        // Must be set before any request is made, because calculateHmacHeader reads this field for
        // every signature; a null key string throws here.
        MetadataAPI.METADATA_HMAC_KEY = metadataApiHmacKey.getBytes(StandardCharsets.UTF_8);
        // A network interceptor runs only for requests that reach the network, so responses served
        // from the cache are not re-signed.
        sHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new AuthInterceptorMetadata())
                .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                .build();


        // The system property wins over the constant, which lets the base URL be swapped without a
        // code change.
        sMyTunerMetadataApiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("metadataapi.base.url", METADATA_API_BASE_URL))
                .client(sHttpClient)
                .addCallAdapterFactory(GuavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MyTunerMetadataApiService.class);
    }

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of HTTP cache under the app's cache directory.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;


    private static final String USER_AGENT = "myTuner - Android";

    /**
     * get application's metadata
     */
    public static APIResponse.RadioMetadata getMetadataForRadio(String appCodename, long idRadio, long timeStamp, String deviceToken) {
        // Returns null instead of throwing when init has not run yet.
        if (sMyTunerMetadataApiService == null || sHttpClient == null) {
            return null;
        }

        try {
            // The radio id is sent as text, e.g. 1234 becomes radio_ids=1234.
            ListenableFuture<APIResponse.Metadata> pendingResult = sMyTunerMetadataApiService.getMetadataForRadio(appCodename, idRadio + "", timeStamp, deviceToken);
            // Blocks the calling thread for up to 30 seconds.
            APIResponse.Metadata metadata = pendingResult.get(NETWORK_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            // Only a zero error code with at least one entry counts as a result, and any entries
            // after the first are ignored.
            if (metadata != null && metadata.mErrorCode == 0 && metadata.radiosMetadata != null && !metadata.radiosMetadata.isEmpty()) {
                return metadata.radiosMetadata.get(0);
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Only timeouts are logged. An interrupt is kept on the thread for the caller to see;
            // execution failures return null without any trace.
            if (e instanceof TimeoutException) {
                e.printStackTrace();
            } else if (e instanceof InterruptedException) {
                // Restores the interrupt flag that get() cleared, so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /**
     * Build the headers of the request.
     */
    public static class AuthInterceptorMetadata implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Null if the query is absent, which string concatenation later turns into "null" in
            // the payload.
            String appCodename = originalRequest.url().queryParameter(RETROFIT_QUERY_APP_CODENAME);
            // getFile gives the path plus the query string, e.g.
            // "/api/v1/metadata-api/apps/metadata?app_codename=a&radio_ids=5&time=9", so the
            // signature covers every query value.
            String requestPath = originalRequest.url().url().getFile();
            // Put there by the @Header parameter of the Retrofit interface and read back here only
            // to be signed.
            String deviceToken = originalRequest.header(RETROFIT_HEADER_DEVICE_TOKEN);

            String authHeader;
            try {
                authHeader = calculateHmacHeader(appCodename, deviceToken, requestPath);
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                // intercept may throw only IOException, so the checked crypto errors are wrapped
                // and the call fails like a network error.
                throw new IOException("Could not calculate HMAC for request: " + requestPath);
            }

            // The token travels inside the Authorization value, so its own header is removed
            // before sending.
            Request newRequest = originalRequest.newBuilder()
                    .removeHeader(RETROFIT_HEADER_DEVICE_TOKEN)
                    .header("User-Agent", USER_AGENT)
                    .header("Authorization", authHeader)
                    .header("Accept-Encoding", "gzip")
                    .build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Signs "codename:token:path" with HMAC-SHA256 and returns "HMAC codename:token:signature".
     * The 32-byte digest becomes 43 URL-safe Base64 characters, because padding and line breaks
     * are turned off.
     */
    private static String calculateHmacHeader(String appCodename, String deviceToken, String requestPath) throws NoSuchAlgorithmException, InvalidKeyException {
        String paramPayload = appCodename + ":" + deviceToken + ":" + requestPath;

        // A fresh Mac for each call, since a Mac instance holds state and requests can run on
        // several threads.
        Mac hmac = Mac.getInstance("HmacSHA256");
        Key key = new SecretKeySpec(METADATA_HMAC_KEY, hmac.getAlgorithm());
        hmac.init(key);

        byte[] encodedHmacData = Base64.encode(hmac.doFinal(paramPayload.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        String base64Header = new String(encodedHmacData, StandardCharsets.UTF_8);
        return "HMAC " + appCodename + ":" + deviceToken + ":" + base64Header;
    }

    /**
     * Retrofit interface of  metadata-api
     */
    public interface MyTunerMetadataApiService {

        /**
         * The device token given here becomes the X-DeviceToken header, which
         * AuthInterceptorMetadata consumes.
         */
        @GET("v1/metadata-api/apps/metadata")
        ListenableFuture<APIResponse.Metadata> getMetadataForRadio(@Query(RETROFIT_QUERY_APP_CODENAME) String appCodename, @Query("radio_ids") String idRadio, @Query("time") long timeStamp, @Header(RETROFIT_HEADER_DEVICE_TOKEN) String deviceToken);

    }
}
