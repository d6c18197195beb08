// Stand-in for the AppBrain SDK's banner callback interface.
package com.appbrain;

public interface BannerListener {
    void onClick();

    void onAdRequestDone(boolean success);
}
