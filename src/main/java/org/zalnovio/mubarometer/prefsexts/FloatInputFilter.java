package org.zalnovio.mubarometer.prefsexts;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only an edit whose result is a number between min and max, or the start of one
 * (an empty field, a sign, or a number still missing its decimals).
 */
public class FloatInputFilter implements InputFilter {
    public final float mMin;
    public final float mMax;

    public FloatInputFilter(float min, float max) {
        mMin = min;
        mMax = max;
    }

    /**
     * Returning null keeps the edit, and "" drops it. Each intermediate text must itself be in
     * range: with min 10, typing "5" on the way to "50" is dropped.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // "-" passes only when negatives are allowed. "." passes before any digit is typed.
        if (result.isEmpty() || result.equals(".") || (result.equals("-") && mMin < 0)) {
            return null;
        }
        try {
            float value = Float.parseFloat(result);
            if (value >= mMin && value <= mMax) {
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
