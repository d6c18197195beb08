/*
 * Shows the about dialog. The title is built from the app name and version string, and the body
 * comes from an HTML text formatted with the current year. Three buttons open store pages: one for
 * the paid edition, one for the developer's other apps, and one for rating this app.
 */
package org.zalnovio.mubarometer;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import org.zalnovio.xbalib.SafeLinkMovementMethod;
import org.zalnovio.xbalib.XBAUtility;

public class AboutActivity extends ThemeableDialog
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);


        Resources res = this.getResources();
        TextView tvText = findViewById(R.id.about_content);
        TextView tvTitle = findViewById(R.id.about_title);

        String versionName = res.getString(R.string.versionName);
        tvTitle.setText(Html.fromHtml(res.getString(R.string.about_title, this.getString(R.string.app_name), versionName)));
        // The year comes from the device clock each time the dialog opens, so the body's year is
        // never hard-coded.
        tvText.setText(Html.fromHtml(res.getString(R.string.about_text, Calendar.getInstance().get(Calendar.YEAR))));
        // Makes links inside the HTML body respond to taps.
        tvText.setMovementMethod(SafeLinkMovementMethod.getInstance());

        Button proButton = findViewById(R.id.button_pro_version);
        // Forced visible here, whatever the layout's default for this button is.
        proButton.setVisibility(View.VISIBLE);

        // Every button hands its link to openURLSafely instead of starting an intent itself.
        proButton.setOnClickListener((v) -> XBAUtility.openURLSafely(
                this,
                "market://details?id=org.zalnovio.mubarometer.pro"));

        Button moreGamesButton = findViewById(R.id.button_more_games);
        moreGamesButton.setOnClickListener((v) -> XBAUtility.openURLSafely(
                this,
                "https://play.google.com/store/apps/developer?id=Example+Studio"));

        Button rateButton = findViewById(R.id.button_rate);
        rateButton.setOnClickListener((v) -> XBAUtility.openURLSafely(
                this,
                "market://details?id=org.zalnovio.mubarometer"));
    }
}
