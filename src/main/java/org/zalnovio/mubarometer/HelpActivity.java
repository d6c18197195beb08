/*
 * Builds the help screen in code: the help string goes into a padded TextView, which sits in a
 * ScrollView so long text can scroll inside the dialog.
 */
package org.zalnovio.mubarometer;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Dialog-styled screen with the help text.
 */
public class HelpActivity extends ThemeableDialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.help_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
