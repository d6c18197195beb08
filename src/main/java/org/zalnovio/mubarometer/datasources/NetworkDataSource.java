/*
 * Fetches current pressure and temperature from a weather web service for a set latitude and
 * longitude and passes them to the value listener. setCoords must run before start. start then
 * checks for a network connection, builds a query through NetworkService and enqueues it to run
 * asynchronously. The callback hands the response to processResponse, which parses the JSON
 * through parseBody and, when a second listener is present, also reports the place name and
 * country. Errors are reported with code 0 and a short message, and stop cancels the latest
 * request.
 */
package org.zalnovio.mubarometer.datasources;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

import org.zalnovio.mubarometer.Utils;
import org.zalnovio.mubarometer.network.NetworkService;
import org.zalnovio.xbalib.XBAUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkDataSource extends DataSource
{
    public final String mAppId = "YOUR_API_KEY";

    /**
     * Stays NOT_SET until setCoords runs; start refuses to send a query in that mode.
     */
    public enum Mode
    {
        NOT_SET, COORDS
    }

    public interface NetworkDataListener
    {
        void onExtValueChanged(double lat, double lon, String city, String country);
    }

    /**
     * Null when the two-argument constructor is used, and then the location block of the response
     * is not read.
     */
    public final NetworkDataListener mNetworkValueListener;

    public Mode mMode = Mode.NOT_SET;


    public double mLat;
    public double mLong;
    /**
     * Holds the latest request so stop can cancel it; null until startWithCoord runs.
     */
    public Call mCall = null;


    public NetworkDataSource(Context ctx, DataListener value_listener)
    {
        this(ctx, value_listener, null);
    }

    public NetworkDataSource(Context ctx,
                             DataListener value_listener,
                             NetworkDataListener network_listener)
    {
        super(ctx, value_listener);
        mNetworkValueListener = network_listener;
    }

    @Override
    public void start()
    {
        // Checks run in order: mode, then network availability, then the query. Each failed check
        // reports one error and sends no request.
        if (mMode == Mode.NOT_SET)
        {
            mValueListener.onError(0, "Not Setup");
            return;
        }
        if (!Utils.isNetworkAvailable(mContext))
        {
            mValueListener.onError(0, "No Internet");
            return;
        }

        if (mMode == Mode.COORDS)
        {
            startWithCoord(mLat, mLong);
            return;
        }
        mValueListener.onError(0, "Not Setup");
    }

    @Override
    public void stop(Context ctx)
    {
        if (mCall != null)
        {
            try
            {
                mCall.cancel();
            }
            catch (Exception exc)
            {
                XBAUtility.logException(mContext, exc, null);
            }
        }
    }

    public void setCoords(double lat, double lon)
    {
        mLat = lat;
        mLong = lon;
        mMode = Mode.COORDS;
    }

    public void startWithCoord(double lat, double lon)
    {
        setCoords(lat, lon);

        // A null Locale makes String.format apply no localization, so the decimal separator stays
        // a dot. For example, 51.5 and -0.12 give "51.500000,-0.120000".
        String q = String.format((Locale) null, "%f,%f", lat, lon);

        // The new call replaces mCall, so stop cancels only the most recent request.
        mCall = NetworkService.getInstance().api().weatherInfoByQuery(q, mAppId);
        enqueue();
    }

    public final void parseBody(JsonObject root)
    {
        if (mValueListener != null)
        {
            // Temperature defaults to 0 and pressure to standard atmosphere 1013.25 hPa; a missing
            // or unparsable field is reported as an error instead of a value.
            JsonObject cur = root.getAsJsonObject("current");

            double temp = 0.0;
            double pressure = 1013.25;

            try
            {
                temp = cur.getAsJsonPrimitive("temp_c").getAsDouble();
                // pressure_in is used when present and converted; otherwise pressure_mb is taken
                // as already in hPa. For example, 29.92 inHg × 33.8638 ≈ 1013.2 hPa. A missing
                // temp_c or current object throws inside the try and becomes an error.
                JsonPrimitive e = cur.getAsJsonPrimitive("pressure_in");
                if (e != null)
                {
                    // inHg to hPa
                    pressure = cur.getAsJsonPrimitive("pressure_in").getAsDouble();
                    pressure *= 33.8638;
                }
                else
                {
                    pressure = cur.getAsJsonPrimitive("pressure_mb").getAsDouble();
                }
                mValueListener.onValueChanged(pressure, temp);
            }
            catch (Exception ignored)
            {
                mValueListener.onError(0, "Unknown error");
            }
        }

        if (mNetworkValueListener != null)
        {
            // This block is outside any try here, so a missing location object throws up to
            // processResponse, which logs it and reports an error. Missing fields become empty
            // strings; for example, only a name of Paris gives "Paris, ".
            JsonObject loc = root.getAsJsonObject("location");

            JsonPrimitive jp = loc.getAsJsonPrimitive("name");
            String city = (jp == null) ? "" : jp.getAsString();

            jp = loc.getAsJsonPrimitive("region");
            String region = (jp == null) ? "" : jp.getAsString();

            String cityAndRegion = String.format("%s, %s", city, region);

            jp = loc.getAsJsonPrimitive("country");
            String country = (jp != null) ? jp.getAsString() : "";

            // Reports the requested coordinates, not any that the service returned.
            mNetworkValueListener.onExtValueChanged(mLat, mLong, cityAndRegion, country);
        }
    }

    /**
     * Only a non-null body with HTTP 200 is parsed; any other response sends the HTTP status
     * message as the error text. The body is cast to JsonElement, so the API call has to produce
     * one.
     */
    public final void processResponse(Response response)
    {

        JsonElement body = (JsonElement) response.body();

        if ((body != null) && (response.code() == 200))
        {
            try
            {
                parseBody(body.getAsJsonObject());
                return;
            }
            catch (Exception e)
            {
                XBAUtility.logException(mContext, e, null);
                if (mValueListener != null)
                {
                    mValueListener.onError(0, "Unknown error");
                }
                return;
            }
        }
        if (mValueListener != null)
        {
            mValueListener.onError(0, response.message());
        }
    }


    public final void processFailure(Throwable t)
    {
        // The throwable is not inspected, so every failure that reaches this point gives the same
        // generic error.
        if (mValueListener != null)
        {
            mValueListener.onError(0, "Unknown error");
        }
    }

    public final void enqueue()
    {
        // Does nothing when no call has been built yet.
        if (mCall != null)
        {
            mCall.enqueue(new Callback()
            {
                @Override
                public void onResponse(Call call, Response response)
                {
                    processResponse(response);
                }

                @Override
                public void onFailure(Call call, Throwable t)
                {
                    // A call cancelled by stop also ends up here. Such failures are dropped, so
                    // stopping produces no error.
                    if (!call.isCanceled())
                    {
                        processFailure(t);
                    }
                }
            });
        }
    }
}
