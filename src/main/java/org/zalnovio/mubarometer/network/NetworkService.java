package org.zalnovio.mubarometer.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import org.zalnovio.mubarometer.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The weather service that the network data source reads. Its base URL is the string resource
 * weather_service_url; init runs at application start.
 */
public class NetworkService {
    /**
     * These paths resolve against the base URL, which Retrofit requires to end in "/".
     */
    public interface WeatherApi {
        /**
         * Current weather at q, given as "latitude,longitude".
         */
        @GET("current.json")
        Call<JsonElement> weatherInfoByQuery(@Query("q") String q, @Query("key") String key);
    }

    /**
     * This stays null until init runs, and getInstance returns null before then.
     */
    private static NetworkService sInstance;

    private final WeatherApi mApi;

    private NetworkService(String baseUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mApi = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Responses reach the listeners on the main thread, as the screens expect.
                .callbackExecutor(mainHandler::post)
                .build()
                .create(WeatherApi.class);
    }

    public static synchronized void init(Context context) {
        // Later calls keep the first instance, so the URL resource is read once.
        if (sInstance == null) {
            sInstance = new NetworkService(context.getString(R.string.weather_service_url));
        }
    }

    public static synchronized NetworkService getInstance() {
        return sInstance;
    }

    public WeatherApi api() {
        return mApi;
    }
}
