// Stand-in for the Facebook Audience Network SDK (no network): a full-screen ad for a placement id.
// a() loads it, calling the listener's a() on the main looper; b() shows it (d(), then c()).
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

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a(InterstitialAd.this);
                }
            }
        });
    }

    public boolean b() {
        if (!loaded || shown) {
            return false;
        }
        shown = true;
        if (listener != null) {
            listener.d(this);
            listener.c(this);
        }
        return true;
    }
}
