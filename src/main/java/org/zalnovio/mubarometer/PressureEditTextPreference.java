/*
 * Edits a pressure preference in the user's chosen units while keeping the stored value in hPa.
 * When the dialog opens, the text already in the field is converted to display units. On a
 * positive close, the entered text is converted back to hPa before the base class saves it. The
 * summary shows the stored value converted to display units. Each conversion first reloads the
 * "pressureUnits" preference into the shared UnitsManager, so results follow the current setting.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

public class PressureEditTextPreference extends EditTextPreference {
   SharedPreferences mSettings;
   UnitsManager mUnitsManager;

   /**
    * Each constructor calls commonInit after super, so mSettings and mUnitsManager exist before
    * any dialog or summary call uses them.
    */
   public PressureEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      commonInit(context);
   }

   public PressureEditTextPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      commonInit(context);
   }

   public PressureEditTextPreference(Context context) {
      super(context);
      commonInit(context);
   }

   @Override
   protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
      super.onAddEditTextToDialogView(dialogView, editText);
      // Turns the field's stored hPa text into display units. If that text does not parse, the
      // hint is shown instead.
      editText.setText(convertPressure(editText.getText().toString()));
   }

   @Override
   protected void onDialogClosed(boolean positiveResult) {
      if (positiveResult) {
         // convert to hPa before committing to the sharedPreferences
         EditText editText = getEditText();
         // The field text is replaced before super.onDialogClosed, so the base class saves the hPa
         // string rather than the value the user typed in display units.
         editText.setText(convertPressureToMBar(editText.getText().toString()));
      }
      super.onDialogClosed(positiveResult);
   }

   @Override
   public CharSequence getSummary() {
      // set the units from the preferences
      mUnitsManager.setUnits(Integer.parseInt(mSettings.getString("pressureUnits", "0")), 0, 0, 0, 0, false);

      String val = super.getText();
      // fall back to the hint when nothing is stored
      if (TextUtils.isEmpty(val)) {
         val = (String) this.getEditText().getHint();
      }
      // The summary resource serves as a format string that takes the converted value and then the
      // unit suffix.
      return String.format(super.getSummary().toString(), convertPressure(val), getContext().getString(mUnitsManager.pressureSuffixId()));
   }

   private void commonInit(Context context) {
      mSettings = PreferenceManager.getDefaultSharedPreferences(context);
      mUnitsManager = new UnitsManager();
   }

   private String convertPressure(String pressure) {
      String result;
      // Integer.parseInt runs outside the try block, so only failures in parsing or converting the
      // pressure fall back to the hint.
      mUnitsManager.setUnits(Integer.parseInt(mSettings.getString("pressureUnits", "0")), 0, 0, 0, 0, false);

      try {
         float fVal = Float.parseFloat(pressure);
         fVal = mUnitsManager.convertPressure(fVal);
         // Locale.ROOT keeps a '.' as decimal point, so Float.parseFloat reads the text back.
         result = String.format(Locale.ROOT, mUnitsManager.pressureScaleFormat(), fVal);
      } catch (Exception e) {
         // Any parse or conversion failure, including null or empty input, returns the hint text.
         result = (String) this.getEditText().getHint();
      }

      return result;
   }

   private String convertPressureToMBar(String pressure) {
      String result;

      // fall back to the hint when the field is empty
      if (TextUtils.isEmpty(pressure)) {
         pressure = (String) this.getEditText().getHint();
      }

      mUnitsManager.setUnits(Integer.parseInt(mSettings.getString("pressureUnits", "0")), 0, 0, 0, 0, false);

      try {
         // store pressure in hPa
         float fVal = Float.parseFloat(pressure);
         fVal = mUnitsManager.convertPressureToMBar(fVal);
         // Float.toString skips the display format, so for example 1013.25 is saved as "1013.25".
         result = Float.toString(fVal);
      } catch (Exception e) {
         // If the hint itself is not numeric, the hint text is returned unchanged and saved as is.
         result = (String) this.getEditText().getHint();
      }

      return result;
   }
}
