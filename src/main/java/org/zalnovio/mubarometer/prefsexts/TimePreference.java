/*
 * Stores a time of day as one int of minutes since midnight and edits it in a TimePicker dialog.
 * onCreateDialogView builds the picker, and onBindDialogView then seeds it from mHour and mMinute,
 * so creation must come first. Both setTime paths update mHour and mMinute, persist the packed int
 * and notify dependents. Their callers then refresh the summary in the device's time format.
 */
package org.zalnovio.mubarometer.prefsexts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePreference extends DialogPreference {
    public int mHour = 0;
    public int mMinute = 0;
    public TimePicker picker = null;
    /**
     * Midnight, used when nothing is persisted or given in XML.
     */
    public final int DEFAULT_TIME = 0;

    public TimePreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        commonInit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimePreference(Context ctxt, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(ctxt, attrs, defStyleAttr, defStyleRes);
        commonInit();
    }

    public final void commonInit() {
        Resources resources = this.getContext().getResources();
        setPositiveButtonText(resources.getString(android.R.string.ok));
        setNegativeButtonText(resources.getString(android.R.string.cancel));
    }

    @Override
    public void onBindDialogView(View v) {
        super.onBindDialogView(v);
        picker.setCurrentHour(mHour);
        picker.setCurrentMinute(mMinute);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateDialogView() {
        Context context = getContext();
        picker = new TimePicker(context);
        // Follows the system 12/24-hour setting so the picker matches the summary built by
        // updateSummary.
        picker.setIs24HourView(DateFormat.is24HourFormat(context));
        return (picker);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int hour = picker.getCurrentHour();
            int minute = picker.getCurrentMinute();

            // A change listener may veto the packed value; if it returns false, nothing is saved
            // and the summary stays unchanged.
            if (callChangeListener(toInt(hour, minute))) {
                setTime(hour, minute);
                updateSummary();
            }
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getInteger(index, DEFAULT_TIME));
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Stays 0 (midnight) when there is no default and nothing is restored.
        int time = 0;

        if (defaultValue == null) {
            if (restoreValue) {
                time = getPersistedInt(DEFAULT_TIME);
            }
        } else if (defaultValue instanceof Integer) {
            Integer tm = (Integer) defaultValue;
            time = restoreValue ? getPersistedInt(tm) : tm;
        } else if (restoreValue)
            time = getPersistedInt(DEFAULT_TIME);

        // setTime persists even when not restoring, so the chosen default is written to storage
        // here.
        setTime(time);
        updateSummary();
    }

    public final void parseInt(int time) {
        // Example: 450 gives hour 7 and minute 30, and toInt(7, 30) packs it back to 60*7+30 =
        // 450.
        mHour = time / 60;
        mMinute = time % 60;
    }

    public final void persistTime() {
        persistInt(toInt(mHour, mMinute));
        // Notify dependents that the value of this preference changed
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    public final void setTime(int time) {
        parseInt(time);
        persistTime();
    }

    public final void setTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        persistTime();
    }

    public final int toInt(int hour, int minute) {
        return 60 * hour + minute;
    }

    public final void updateSummary() {
        // Only the hour and minute are set on the current calendar; the formatter applies the
        // context's locale and 12/24-hour setting.
        java.text.DateFormat fmt = DateFormat.getTimeFormat(getContext());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        setSummary(fmt.format(cal.getTime()));
    }
}
