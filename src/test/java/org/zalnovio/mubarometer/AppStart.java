package org.zalnovio.mubarometer;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): opens the main screen with a pressure sensor that sends the
 * readings of -Dreadings (hPa, comma-separated), prints the texts the screen shows and saves a
 * screenshot to -Dscreenshot (target/screenshot.png). Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // a pressure sensor, and exact alarms allowed as a user would allow them for the logger
        Device.withPressureSensor();
        // The pressure sensor is added before the activity is built, so it is there when the
        // activity starts; setup() runs the activity up to resumed.
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        // Without -Dreadings one reading of 1013.2 hPa is sent. trim() allows spaces after the
        // commas, as in "1000, 1001.5".
        for (String reading : System.getProperty("readings", "1013.2").split(",")) {
            Device.sendReading(Float.parseFloat(reading.trim()));
        }

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Nothing lays out the window here, so the view is measured and laid out at the bitmap's
        // 480x800 size before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without an id would make getResourceEntryName throw, so such texts are
            // printed under the entry name of android.R.id.text1.
            System.out.println(view.getResources().getResourceEntryName(view.getId() == View.NO_ID
                    ? android.R.id.text1 : view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
