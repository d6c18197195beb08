/*
 * A dialog preference that stores a time of day as one Int of minutes since midnight and edits it
 * with the platform TimePickerDialog. mHour and mMinute hold the current value. Each setTime path
 * updates them, persists the combined Int and notifies dependents and listeners. onSetInitialValue
 * loads the stored or default time when the preference is attached. onClick opens the picker at
 * the current hour and minute and refreshes the summary once a time is set.
 */
package org.zalnovio.mubarometer.prefsexts

import android.app.TimePickerDialog
import android.content.Context
import android.content.res.TypedArray
import android.text.format.DateFormat
import android.util.AttributeSet

import androidx.preference.DialogPreference

import java.util.Calendar

class TimePreferenceCompat : DialogPreference {
    private var mHour: Int = 0
    private var mMinute: Int = 0
    private val DEFAULT_TIME = 0

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        commonInit()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        commonInit()
    }

    private fun commonInit() {
        val res = context.resources
        positiveButtonText = res.getString(android.R.string.ok)
        negativeButtonText = res.getString(android.R.string.cancel)
    }

    override fun onClick() {
        // The picker uses a 24-hour clock only when the device is set to 24-hour format.
        val t = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, h, m -> setTime(h, m); updateSummary() }, mHour, mMinute, DateFormat.is24HourFormat(context))
        t.setTitle(dialogTitle)
        t.show()
    }

    // Time is stored as minutes since midnight
    fun toInt(hour: Int, minute: Int): Int {
        return hour * 60 + minute
    }

    private fun parseInt(time: Int) {
        // For example, 615 gives hour 10 and minute 15.
        mHour = time / 60
        mMinute = time % 60
    }

    private fun persistTime() {
        persistInt(toInt(mHour, mMinute))
        // Dependent preferences are re-evaluated each time a new time is persisted.
        notifyDependencyChange(shouldDisableDependents())
        notifyChanged()
    }

    fun setTime(time: Int) {
        parseInt(time)
        persistTime()
    }

    fun setTime(hour: Int, minute: Int) {
        mHour = hour
        mMinute = minute
        persistTime()
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        // A missing or unreadable default attribute gives 0, which is midnight.
        return a.getInteger(index, DEFAULT_TIME)
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        var time = DEFAULT_TIME
        // With no default, the stored value is used when restoring, else midnight. A non-Int
        // default is ignored in the same way.
        if (defaultValue == null) {
            if (restoreValue) time = getPersistedInt(DEFAULT_TIME)
        } else if (defaultValue is Int) {
            time = if (restoreValue) getPersistedInt(defaultValue) else defaultValue
        } else {
            if (restoreValue) time = getPersistedInt(DEFAULT_TIME)
        }
        // The loaded value is also written back, because setTime always persists.
        setTime(time)
        updateSummary()
    }

    private fun updateSummary() {
        val df = DateFormat.getTimeFormat(context)
        val c = Calendar.getInstance()
        // Only the hour and minute of today's Calendar are replaced, then formatted in the
        // locale's time format.
        c.set(Calendar.HOUR_OF_DAY, mHour)
        c.set(Calendar.MINUTE, mMinute)
        summary = df.format(c.time)
    }
}
