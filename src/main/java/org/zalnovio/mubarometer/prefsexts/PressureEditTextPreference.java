/*
 * Lets the user edit a pressure setting in the unit chosen in the default shared preferences,
 * converting through UnitsManager both ways. When the dialog opens, the stored text is converted
 * to display units and put in the edit box. On a positive close, the typed value goes back through
 * convertPressureToMBar before the base class saves it. The summary shows the stored value
 * converted again, followed by the unit suffix. Each conversion first reloads the unit choice from
 * settings, and unparseable input falls back to the edit box hint.
 */
package org.zalnovio.mubarometer.prefsexts;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import org.zalnovio.mubarometer.UnitsManager;

public class PressureEditTextPreference extends EditTextPreference {
    public SharedPreferences mSettings;
    public UnitsManager mUnitsManager;
    public boolean mIgnoreFormat = false;

    public PressureEditTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The ignoreFormat flag comes from the app's own XML namespace and defaults to false. When
        // it is true, display values print with plain %f instead of the unit's scale format.
        commonInit(context, attrs.getAttributeBooleanValue("http://mubarometer.zalnovio.org", "ignoreFormat", false));
    }

    public PressureEditTextPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        commonInit(context, attrs.getAttributeBooleanValue("http://mubarometer.zalnovio.org", "ignoreFormat", false));

    }

    public PressureEditTextPreference(Context context)
    {
        super(context);
        commonInit(context, false);
    }

    public final void commonInit(Context context, boolean ignoreFormat)
    {
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        mIgnoreFormat = ignoreFormat;
        mUnitsManager = new UnitsManager();
    }

    @Override
    public void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        editText.setText(convertPressure(editText.getText().toString()));
    }

    public final String convertPressure(String value){
        mUnitsManager.setPressureUnits(mSettings);
        String retValue;
        try {
            // Locale.ROOT keeps a dot as the decimal separator, so the shown text can later go
            // through Float.parseFloat in convertPressureToMBar.
            retValue = String.format(Locale.ROOT,
                    mIgnoreFormat ? "%f" : mUnitsManager.pressureScaleFormat(),
                    mUnitsManager.convertPressure(Float.parseFloat(value)));
        } catch (Exception ignored) {
            // Empty or non-numeric text makes parseFloat throw, so the hint is shown instead.
            retValue = (String) getEditText().getHint();
        }
        return retValue;
    }

    public final String convertPressureToMBar(String value){
        if (TextUtils.isEmpty(value)) {
            value = (String) getEditText().getHint();
        }

        mUnitsManager.setPressureUnits(mSettings);
        String retValue;
        try {
            retValue = Float.toString(mUnitsManager.convertPressureToMBar(Float.parseFloat(value)));
        } catch (Exception ignored) {
            retValue = (String) getEditText().getHint();
        }
        return retValue;
    }

    @Override
    public CharSequence getSummary() {
        mUnitsManager.setPressureUnits(mSettings);

        String text = super.getText();

        if (TextUtils.isEmpty(text)) {
            text = (String) getEditText().getHint();
        }

        // The summary set in XML acts as a format template with two string arguments: the
        // converted value, then the unit suffix.
        return String.format(super.getSummary().toString(),
                convertPressure(text),
                this.getContext().getString(mUnitsManager.pressureSuffixId()));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            EditText edTxt = getEditText();
            // This runs before super because the base class reads this edit box when it saves;
            // otherwise the value would be stored in display units.
            edTxt.setText(convertPressureToMBar(edTxt.getText().toString()));
        }
        super.onDialogClosed(positiveResult);
    }


}
