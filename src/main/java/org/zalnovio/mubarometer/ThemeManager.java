/*
 * Maps the stored "theme" preference to an activity style, background drawable, dialog style,
 * notification colours and graph colours. Every lookup goes through themeIndex, which reads the
 * preference as a string with "2" as its default. The resulting index selects from the parallel
 * arrays below. Each public lookup other than themeIndex catches any exception, such as an index
 * past the end of an array, and falls back to the light-wood or index-0 choice, or to false for
 * isDarkSimpleTheme.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.zalnovio.xbalib.XBAUtility;

public abstract class ThemeManager {
	/**
	 * Indexed by themeIndex; entry i here, in sThemeBackgroundIds and in sThemeDialogIds describe
	 * the same theme, so all three must keep the same order and length.
	 */
	static public final int sThemeIds[] = {
		R.style.LightWoodTheme, 
		R.style.DarkWoodTheme,
		R.style.DarkSimpleTheme
	};

	static public final int sThemeBackgroundIds[] = {
		R.drawable.light_wood_rep_bg, 
		R.drawable.dark_wood_rep_bg,
		R.drawable.black_rect
    };
	
	static public final int sThemeDialogIds[] = {
		R.style.LightWoodNoTitleDialog,
		R.style.DarkWoodNoTitleDialog,
		R.style.DarkSimpleNoTitleDialog
	};

	static public class NotificationPalette {
		public int backgroundColor;
		public int textColor;
		public int timestampColor;
		public int plotColor;
		public boolean isDark;

		public NotificationPalette(int bg, int t, int ts, int p, boolean dark) {
			backgroundColor = bg;
			textColor = t;
			timestampColor = ts;
			plotColor = p;
			isDark =dark;
		}
	}

	/**
	 * There are only two entries: index 0 for the light theme and index 1 shared by every other
	 * theme index.
	 */
	static public final NotificationPalette sNotificationPalette[] = {
			new NotificationPalette(Color.WHITE, Color.BLACK, 0xff0000aa,
					Color.DKGRAY, false),
			new NotificationPalette(0xff303030, Color.WHITE, 0xff7777ff,
					Color.LTGRAY, true), };

	static public class GraphPalette {
		public int mAxisColor;
		public int mGridColor;
		public int mBgColor;
		public boolean mIsSimpleBackground;

		public GraphPalette(int axisColor, int gridColor, int bgColor,
				boolean isSimple) {
			mAxisColor = axisColor;
			mGridColor = gridColor;
			mBgColor = bgColor;
			mIsSimpleBackground = isSimple;
		}
	}

	/**
	 * Index 1 is used only for theme 2, the dark simple theme; every other theme gets index 0.
	 */
	static public final GraphPalette sGraphPalette[] = {
			new GraphPalette(Color.BLACK, Color.DKGRAY, Color.BLACK, false),
			new GraphPalette(Color.LTGRAY, Color.GRAY, Color.BLACK, true), };
	
	/**
	 * Unlike the other lookups, a failure here is logged. Example: a stored theme of "5" gives
	 * index 5, the array access throws, and the light-wood style is returned.
	 */
	static public int themeId(Context context, SharedPreferences prefs) {
		try {
			int theme = themeIndex(prefs);
			return sThemeIds[theme];
		} catch (Exception e) {
			XBAUtility.logException(context, e, null);
			return R.style.LightWoodTheme;
		}
	}

	static public int themeBackgroundId(SharedPreferences prefs) {
		try {
			int theme = themeIndex(prefs);
			return sThemeBackgroundIds[theme];
		} catch (Exception e) {
			return R.drawable.light_wood_rep_bg;
		}
	}
	
	static public int themeDialogId(SharedPreferences prefs) {
		try {
			int theme = themeIndex(prefs);
			return sThemeDialogIds[theme];
		} catch (Exception e) {
			return R.style.LightWoodNoTitleDialog;
		}
	}

	static public boolean isDarkSimpleTheme(SharedPreferences prefs) {
		try {
			if (themeIndex(prefs) == 2)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	static public NotificationPalette notificationPalette(
			SharedPreferences prefs) {
		try {
			int index = 0;
			// When "useThemeForPlot" is false the index stays 0, so notifications keep the light
			// palette whatever the theme.
			if (prefs.getBoolean("useThemeForPlot", true))
				index = themeIndex(prefs);
			if (index == 0)
				return sNotificationPalette[0];
			else
				return sNotificationPalette[1];
		} catch (Exception e) {
			return sNotificationPalette[0];
		}
	}

	static public GraphPalette graphPalette(SharedPreferences prefs) {
		try {
			int themeIndex = themeIndex(prefs);
			if (themeIndex == 2)
				return sGraphPalette[1];
			else
				return sGraphPalette[0];
		} catch (Exception e) {
			return sGraphPalette[0];
		}
	}
	
	static public int themeIndex(SharedPreferences prefs) {
		return XBAUtility.parseInt(prefs.getString("theme", "2"), 2);
	}
}
