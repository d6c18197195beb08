/*
 * Shows a dialog of location details taken from the launching intent's "keyLocationInfo" string
 * list. The activity finishes at once when there is no intent or no list. List entries pair with
 * rowIds and textIds by index: entry i fills textIds[i], and a null entry hides rowIds[i].
 */
package org.zalnovio.mubarometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class LocationInfoActivity extends ThemeableDialog {
    public static final int[] rowIds = {
            R.id.rowLatitude,
            R.id.rowLongitude,
            R.id.rowLIAltitude,
            R.id.rowProvider,
            R.id.rowSatellites
    };

    public static final int[] textIds = {
            R.id.textLatitude,
            R.id.textLongitude,
            R.id.textLIAltitude,
            R.id.textProvider,
            R.id.textSatellites
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.location_info);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        ArrayList<String> locationInfo = intent.getStringArrayListExtra("keyLocationInfo");
        if (locationInfo == null) {
            finish();
            return;
        }

        // The list must hold at least rowIds.length entries, in the same order as rowIds.
        for (int i = 0; i < rowIds.length; i++) {
            String data = locationInfo.get(i);

            if (data == null)
                findViewById(rowIds[i]).setVisibility(View.GONE);
            else
                ((TextView)findViewById(textIds[i])).setText(data);
        }
    }
}
