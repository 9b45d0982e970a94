// Stand-in for the Facebook Audience Network SDK (no network): a full-screen ad for a placement id.
// loadAd() calls the listener's onAdLoaded on the main looper; show() displays it and logs the impression.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    /**
     * Calls only the listener and opens no screen, and onInterstitialDismissed is never called,
     * unlike the real ad when closed.
     */
    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }
}
