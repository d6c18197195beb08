/*
 * An EditTextPreference that keeps a pressure value in millibars but shows and edits it in the
 * pressure unit picked in the app's default shared preferences. The constructors read that unit
 * into a UnitsManager and take ignoreFormat and defaultValue from the layout attributes.
 * getSummary and onClick turn the stored text into the display unit with convertPressure. The
 * dialog's OK button turns the typed value back with convertPressureToMBar before it sets text.
 */
package org.zalnovio.mubarometer.prefsexts

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference

import java.util.Locale

import org.zalnovio.mubarometer.UnitsManager
import org.zalnovio.xbalib.XBAUtility

class PressureEditTextPreferenceCompat : EditTextPreference {
    private val mDefaultFormat = "%f"
    private var mDefaultValue = ""
    private var mIgnoreFormat = false
    private lateinit var mUnitsManager: UnitsManager

    private fun commonInit(context: Context, attrs: AttributeSet?) {
        val preferences = XBAUtility.getDefaultSharedPreferences(context)
        mUnitsManager = UnitsManager()
        mUnitsManager.setPressureUnits(preferences)
        if (attrs != null) {
            // These attributes are looked up in the app's own namespace, not the android one, so
            // the layout XML must declare that namespace for them to be found.
            mIgnoreFormat = attrs.getAttributeBooleanValue(MUBAROMETER_NAMESPACE, "ignoreFormat", false)
            val result: String? = attrs.getAttributeValue(MUBAROMETER_NAMESPACE, "defaultValue")
            mDefaultValue = result ?: ""
        }
    }

    // The summary is a format pattern taking the converted value and the unit suffix
    override fun getSummary(): CharSequence {
        var s = text
        // When nothing has been stored yet, the layout default is shown instead.
        if (TextUtils.isEmpty(s)) s = mDefaultValue

        val ret = "${super.getSummary()}"
        // s can't be null here because mDefaultValue is a non-null String, so the !! only narrows
        // the type.
        return String.format(ret, convertPressure(s!!), context.getString(mUnitsManager.pressureSuffixId()))
    }

    fun convertPressure(pressure: String?): String {
        var p = pressure

        if (TextUtils.isEmpty(p)) p = mDefaultValue
        try {
            // With ignoreFormat set, the plain "%f" pattern is used instead of the unit's own
            // precision.
            val format: String = if (mIgnoreFormat) mDefaultFormat else mUnitsManager.pressureScaleFormat()
            // Locale.ROOT keeps a dot as the decimal separator, so the shown text can be read back
            // by toFloat in convertPressureToMBar.
            return String.format(Locale.ROOT, format, mUnitsManager.convertPressure(p!!.toFloat()))
        } catch (e: Exception) {
            return mDefaultValue
        }
    }

    /**
     * Reverses convertPressure so that the persisted text is always in millibars whatever unit was
     * entered. An empty field stores the default, which is already in millibars.
     */
    fun convertPressureToMBar(pressure: String): String {
        if (TextUtils.isEmpty(pressure)) return mDefaultValue
        try {
            // The result is the Float's own toString form, which is what convertPressure later
            // parses again.
            return mUnitsManager.convertPressureToMBar(pressure.toFloat()).toString()
        } catch (e: Exception) {
            return mDefaultValue
        }
    }

    override fun onClick() {
        val editText = EditText(context)
        editText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // The field starts with the stored millibar value shown in the current unit.
        editText.setText(convertPressure(text))
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                InputType.TYPE_NUMBER_FLAG_SIGNED
        editText.filters = arrayOf<InputFilter>(RealNumbersInputFilter())

        // A new dialog is built on each click. OK sets text, which persists the converted value.
        // Cancel leaves it unchanged.
        AlertDialog.Builder(context).setTitle(dialogTitle).setView(editText)
                .setPositiveButton(android.R.string.ok) { _, _ -> text = convertPressureToMBar(editText.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> }.create().show()
    }

    companion object {
        private const val MUBAROMETER_NAMESPACE = "http://mubarometer.zalnovio.org"
    }

    /**
     * Every constructor calls commonInit, so the lateinit mUnitsManager is set before getSummary
     * can run.
     */
    constructor(context: Context) : super(context) {
        commonInit(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        commonInit(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        commonInit(context, attrs)
    }

}
