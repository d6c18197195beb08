package org.zalnovio.mubarometer.prefsexts;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only an edit whose result is a signed decimal number or the start of one.
 */
public class RealNumbersInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // This accepts "", "-", ".", "-.5" and "12.". A second sign or dot, or any other
        // character, is rejected.
        return result.matches("-?[0-9]*\\.?[0-9]*") ? null : "";
    }
}
