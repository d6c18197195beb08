/*
 * A single shared instance, created on first use, is handed to text views that show links. It
 * passes touches to the stock link handling and catches ActivityNotFoundException, so the touch
 * counts as handled when no activity can open the link.
 */
package org.zalnovio.xbalib;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that ignores a tapped link no installed app can open, instead of crashing.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {
    private static SafeLinkMovementMethod sInstance;

    /**
     * The instance is created lazily and without locking.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SafeLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            // Returning true consumes the touch, so nothing else handles the failed tap.
            return true;
        }
    }
}
