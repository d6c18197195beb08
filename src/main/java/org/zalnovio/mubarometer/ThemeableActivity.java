package org.zalnovio.mubarometer;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.zalnovio.xbalib.XBAUtility;

/**
 * Base of the app's AppCompat screens: applies the theme chosen in the preferences and shows the
 * custom background image in the view whose id the subclass puts in mBackgroundImageId.
 */
public abstract class ThemeableActivity extends AppCompatActivity {
    /**
     * Id of the screen's background ImageView, or 0 for none. Subclasses set it before
     * super.onCreate.
     */
    public int mBackgroundImageId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate so the decor and the first inflated
        // views pick it up.
        setTheme(ThemeManager.themeId(this, prefs));
        // With force false, the opt-out style sets only the attributes the chosen theme leaves
        // unset.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        // The window background follows the same theme preference as the theme itself.
        getWindow().setBackgroundDrawableResource(ThemeManager.themeBackgroundId(prefs));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so a background chosen in the settings shows on return.
        Utils.applyBackgroundSettings(this, mBackgroundImageId);
    }

    /**
     * Not called from onCreate here; each screen calls it itself.
     */
    public void setupEdgeToEdge() {
        Utils.setupEdgeToEdge(this);
    }
}
