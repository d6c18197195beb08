/*
 * Turns a pressure reading in millibars into what the app, widget and altimeter views show: text
 * in the chosen units, a dial angle, trend arrows, weather and notification icons, and a
 * notification bitmap. setValue reloads settings and units, divides a correction coefficient out
 * of the reading and the trend reference, converts the reading and recomputes the arrows. Most
 * instance methods read fields that setValue or reloadSettings fills, so one of them must run
 * first. Static helpers format coordinates and chart time labels, and read the last stored
 * pressure.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.location.Location;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.zalnovio.xbalib.XBAUtility;

/**
 * Fields are public and mutable; settings, unitsManager and mFormatter stay null until
 * reloadSettings runs.
 */
public class PressurePresentationProvider {
    /**
     * Chooses the accuracy preference key in reloadSettings; altimeter also switches the dial
     * scale from the pressure range to the altitude range.
     */
    public enum ProviderType {
        app, widget, altimeter
    }
    public UnitsManager unitsManager;
    public final Context mContext;
    public SharedPreferences settings;
    public ProviderType mProviderType;
    /**
     * pMbars and prevMBars hold millibars after the correction coefficient is divided out;
     * pressValue is pMbars in the user's units.
     */
    public float pMbars;
    public float pressValue;
    public float prevMBars;
    public String mArrowSymbol = "";
    public int arrowId = R.drawable.arrow_eq;
    public DecimalFormat mFormatter;
    /**
     * mMinValue and mRange set the dial scale used by valueAngle and calcIconPosition;
     * reloadSettings keeps mRange non-zero.
     */
    public float mMinValue;
    public float mRange;
    /**
     * Indices 0 to 4 follow pressureUnits() (mmHg, inHg, mbar, atm, hPa, as in findIconId), and 5
     * and 6 are altitude units at 5 + mAltitudeUnits.
     */
    public static final int[] sNotifIconBgIds = {
            R.mipmap.base_mmhg,
            R.mipmap.base_inhg,
            R.mipmap.base_mbar,
            R.mipmap.base_atm,
            R.mipmap.base_hpa,
            R.mipmap.base_m,
            R.mipmap.base_ft,
    };

    public PressurePresentationProvider(Context context, ProviderType providerType) {
        mContext = context;
        mProviderType = providerType;
    }

    public void setType(ProviderType providerType) {
        mProviderType = providerType;
    }

    /**
     * Rebuilds the preferences and UnitsManager on each call, so a unit or accuracy change applies
     * on the next setValue.
     */
    public void reloadSettings() {
        settings = XBAUtility.getDefaultSharedPreferences(mContext);
        unitsManager = new UnitsManager(settings);

        int defaultAccuracy = unitsManager.pressureIndicatorPrecision();
        String key;

        switch (mProviderType) {
            case app:
                key = "indicatorAccuracy";
                break;
            case widget:
                key = "widgetAccuracy";
                break;
            default:
                key = "absAltimeterAccuracy";
        }

        // The accuracy is stored as a string preference, and the unit's default precision is
        // passed both as the missing-key value and as the parse fallback.
        int accuracy = XBAUtility.parseInt(settings.getString(key, Integer.toString(defaultAccuracy)), defaultAccuracy);
        mFormatter = new DecimalFormat("");
        mFormatter.setMaximumFractionDigits(accuracy);
        UnitsManager.PressureRange range;
        if (mProviderType == ProviderType.altimeter) {
            range = unitsManager.altitudeRange();
        } else {
            range = unitsManager.pressureRange();
        }
        mMinValue = range.minValue;
        // Scaling by 1.1 leaves a gap on the dial: with min 960 and max 1060, mRange is 110 and
        // 1060 maps to 16.2 + 360*100/110 = 343.5 degrees. Equal bounds give 1, which avoids
        // division by zero.
        mRange = range.maxValue == range.minValue ? 1.0f : 1.1f * (range.maxValue - range.minValue);
    }

    public void setValue(float mbars) {
        reloadSettings();

        pMbars = mbars;
        // The stored trend reference is what updateArrows compares the new reading against.
        prevMBars = PressureDataManager.pressureTrendValue(mContext);
        // Both values are divided so the trend comparison stays on one scale, e.g. a coefficient
        // of 1.02 turns 1020 into 1000; coefficients up to 1 leave readings unchanged.
        if (unitsManager.pressureFixCoeff > 1.0f) {
            pMbars /= unitsManager.pressureFixCoeff;
            prevMBars /= unitsManager.pressureFixCoeff;
        }
        pressValue = unitsManager.convertPressure(pMbars);
        // Must come after both pMbars and prevMBars are corrected.
        updateArrows();
    }

    public float mbars() {
        return pMbars;
    }
    
    /**
     * Converts pMbars again with the current units instead of reusing pressValue.
     */
    public String pressureValue() {
        return mFormatter.format(unitsManager.convertPressure(pMbars));
    }

    public String formatValue(float value) {
        return mFormatter.format(value);
    }

    /**
     * Example with min 960 and mRange 110: a value of 1015 gives 16.2 + 360*55/110 = 196.2
     * degrees.
     */
    public float valueAngle(float value) {
        return 16.2f + 360.0f * (value - mMinValue) / mRange;
    }

    /**
     * The widgetShowArrows preference defaults to true, and forceShow overrides it.
     */
    public String arrowSymbol(boolean forceShow) {
        if (settings.getBoolean("widgetShowArrows", true) || forceShow) {
            return mArrowSymbol;
        }
        return "";
    }

    /**
     * Builds a mipmap resource name from the converted value when it lies in the unit's band, e.g.
     * 1013.4 mbar with "mbar%.0f" gives "mbar1013". Units outside 0 to 4, or values outside the
     * band, return the trend arrow drawable.
     */
    public int findIconId() {
        String format = null;
        int iconId = arrowId;
        float value = unitsManager.convertPressure(pMbars);
        int units = unitsManager.pressureUnits();

        if (units == 0) { // mmHg
            if (value >= 710.0f && value <= 800.0f)
                format = "";
        } else if (units == 2) { // mbar
            if (value >= 960.0f && value <= 1040.0f)
                format = "mbar%.0f";
        } else if (units == 1) { // inHg
            if (value >= 28.7f && value <= 30.7f)
                format = "";
        } else if (units == 3) { // atm
            if (value >= 0.96f && value <= 1.03f) {
                format = "";
            }
        } else if (units == 4) { // hPa
            if (value >= 970.0f && value <= 1040.0f) {
                format = "";
            }
        }

        try {
            if (format != null) {
                String res_name = String.format(Locale.ROOT, format, value);
                // Dots are removed because resource names can't contain them.
                if (res_name.contains(".")) {
                    res_name = res_name.replace(".", "");
                }
                // getIdentifier returns 0 when no resource has that name.
                return mContext.getResources().getIdentifier(res_name,
                        "mipmap", mContext.getPackageName());
            }
        } catch (Exception e) {
            iconId = arrowId;
        }
        return iconId;
    }

    /**
     * Thresholds are midpoints between the configured limits; with the defaults, 975 mbar or less
     * is rain, up to 1005 is cloudy, and above that is sun. pMbars is compared in corrected
     * millibars, not display units.
     */
    public int findLargeIcon(boolean lightIcon) {
        float cloudyLimit = XBAUtility.parseFloat(settings
                .getString("pressureCloudyIcon", "990"), 990);
        float rainyLimit = XBAUtility.parseFloat(settings
                .getString("pressureRainyIcon", "960"), 960);

        if (pMbars <= rainyLimit + (cloudyLimit - rainyLimit) / 2) {
            if (lightIcon) {
                return R.drawable.rain_light;
            } else {
                return R.drawable.rain;
            }
        } else {
            float sunnyLimit = XBAUtility.parseFloat(settings
                    .getString("pressureSunnyIcon", "1020"), 1020);
            if (pMbars <= cloudyLimit + (sunnyLimit - cloudyLimit) / 2) {
                if (lightIcon) {
                    return R.drawable.cloudy_light;
                } else {
                    return R.drawable.cloudy;
                }
            } else {
                if (lightIcon) {
                    return R.drawable.sun_light;
                } else {
                    return R.drawable.sun;
                }
            }
        }
    }

    // Calculate icon position (0,0 coordinate) for the specified value and display position
    public void calcIconPosition(float press_value, Matrix workMatrix, float dim, float x, float y, float[] icon_xy) {
        // Same angle as valueAngle without its 16.2 offset, which is added in the rotation below.
        float vangle = 360.0f / mRange * (press_value - mMinValue);
        // icon_xy is both input and output: it starts as (x, y), is rotated, then shifted by dim
        // to give the icon's top-left corner.
        icon_xy[0] = x;
        icon_xy[1] = y;
        workMatrix.reset();
        workMatrix.setRotate(16.2f + vangle, x, x);
        workMatrix.mapPoints(icon_xy);
        icon_xy[0] -= dim;
        icon_xy[1] -= dim;
    }

    /**
     * Draws the value as white text over the background for the current units; reloadSettings must
     * have run first.
     */
    public Bitmap createPressureBitmap() {
        String formatString = "";
        float pval = pressValue;
        boolean showAltitude = settings.getBoolean("notifShowAltitude", false);

        int unitId = unitsManager.pressureUnits();
        if (showAltitude) {
            // Altitude backgrounds follow the pressure ones in sNotifIconBgIds
            unitId = 5 + unitsManager.mAltitudeUnits;
            // Altitude comes from the offset-adjusted pressure under the standard atmosphere; in a
            // non-zero altimeterMode the stored prevAltitude is subtracted to give a relative
            // height.
            float pmbars =  pMbars + unitsManager.pressureOffset();
            float altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pmbars);
            pval = unitsManager.convertAltitude(altitude);
            if (settings.getInt("altimeterMode", 0) != 0) {
                float base_altitude = settings.getFloat("prevAltitude", -1.0f);
                pval -= base_altitude;
            }
        } else if (unitId != 1) {
            formatString = unitId == 3 ? "" : "";
        }

        String pressStr = String.format(Locale.ROOT, formatString, pval);
        Bitmap srcBitmap = BitmapFactory.decodeResource(mContext.getResources(), sNotifIconBgIds[unitId]);
        // Resource bitmaps decode as immutable, so a mutable ARGB_8888 copy is needed for the
        // Canvas.
        Bitmap destBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(destBitmap);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        int baseHeight =72;
        textPaint.setTextSize(baseHeight);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(pressStr, 0, pressStr.length(), textBounds);
        // Measures at size 72, then rescales so the text fills the width or 80% of the height,
        // whichever is smaller: for a 96x96 bitmap and 144x52 bounds, scalex = 48 and scaley is
        // about 106, so the size becomes 48.
        float scalex = baseHeight * srcBitmap.getWidth() / (float)textBounds.width();
        float scaley = baseHeight * srcBitmap.getHeight() * 0.8f / textBounds.height();
        textPaint.setTextSize(Math.min(scalex, scaley)); //set height
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Centred horizontally with its baseline 40 pixels from the top.
        canvas.drawText(pressStr, canvas.getWidth() / 2.0f, 40, textPaint);

        return destBitmap;
    }

    public static String convertLatitude(double lat) {
        return convertCoordinate(lat, new char[] {});
    }
    public static String convertLongitude(double lon) {
        return convertCoordinate(lon, new char[] {});
    }

    /**
     * Returns emptyValue when prevPressure was never stored.
     */
    public static float prevValue(Context context, float emptyValue) {
        SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(context);
        return settings.getFloat("prevPressure", emptyValue);
    }

    /**
     * Returns one label per timestamp and fills only every step-th one, counted from the end so
     * the last always gets a label. With 8 times the step is 3, and drop runs from -7, so indices
     * 1, 4 and 7 are labelled. From 24 times on, the step is length/7 when minimal and length/5
     * otherwise.
     */
    public static String[] createLabels(long[] times, boolean minimal) {
        DateFormat df;
        df = new SimpleDateFormat("");

        boolean setTime = true;
        String hf = "";
        int step = times.length < 6 ? 1 : (times.length < 12 ? 3 : (times.length < 24 ? 4 : times.length / (minimal? 7 : 5)));
        int drop = 1 - times.length;

        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        String[] labels = new String[times.length];

        for(int i = 0; i < times.length; ++i, ++drop) {
            if (drop % step != 0) {
                labels[i] = "";
                continue;
            }
            calendar.setTimeInMillis(times[i]);
            // The first labelled time within the last 24 hours switches to the hf formatter, and
            // setTime keeps it for all later labels.
            if (now - times[i] < 24*3600*1000 && setTime) {
                df = new SimpleDateFormat(hf);
                setTime = false;
            }
            try {
                labels[i] = df.format(calendar.getTime());
            } catch (NullPointerException e) {
                labels[i] = "";
            }
        }
        return labels;
    }

    /**
     * latlon needs two entries: the first is used for positive coordinates, the second for zero or
     * negative ones. Location.convert gives degrees:minutes:seconds; the sign and both colons are
     * removed.
     */
    public static String convertCoordinate(double coord, char[] latlon) {
        String coordStr = Location.convert(coord, Location.FORMAT_SECONDS);
        coordStr = coordStr.replaceFirst("-", "")
                .replaceFirst(":", "")
                .replaceFirst(":", "");
        int pos = coordStr.indexOf(',');
        // Cuts at the first comma, so seconds written with a comma decimal separator lose their
        // fraction.
        if (pos > -1) {
            coordStr = coordStr.substring(0, pos);
        }
        return String.format("", coordStr, coord > 0 ? latlon[0] : latlon[1]);
    }

    /**
     * The arrow changes only when a reference exists (non-zero) and differs by more than 0.1 mbar,
     * e.g. 1012.0 to 1012.3 shows up.
     */
    public final void updateArrows() {
        mArrowSymbol = "";
        arrowId = R.drawable.arrow_eq;
        if (prevMBars != 0.0f && Math.abs(prevMBars - pMbars) > 0.1) {
            if (prevMBars > pMbars) {
                mArrowSymbol = "";
                arrowId = R.drawable.arrow_down;
            } else if (prevMBars < pMbars) {
                mArrowSymbol = "";
                arrowId = R.drawable.arrow_up;
            }
        }
    }
}
