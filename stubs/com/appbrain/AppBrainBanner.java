// Stand-in for the AppBrain SDK's banner view: there is no ad server, so every ad request ends
// as with no fill and the listener is told so.
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {
    private BannerListener mListener;

    public AppBrainBanner(Context context) {
        super(context);
    }

    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener listener) {
        mListener = listener;
        if (listener != null) {
            post(() -> {
                if (mListener != null) {
                    mListener.onAdRequestDone(false);
                }
            });
        }
    }
}
