/*
 * Activity base class that applies the dialog style matching the stored theme preference, falling
 * back to the light-wood dialog style when the lookup fails.
 */
package org.zalnovio.mubarometer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.zalnovio.xbalib.XBAUtility;

@SuppressLint("Registered")
public class ThemeableDialog extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
		setTheme(ThemeManager.themeDialogId(prefs));		
	}
}
