package com.galvonia.chrtismasgifanim.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * The ad provider for stored ad type "0". No second ad SDK is named, so it loads through
 * AdHelper's loaders. adReady turns true once its interstitial is ready; maxImpressionCount holds
 * the limit the server sends with every ad report.
 */
public class AdManager {
    public static boolean adReady = false;
    public static int maxImpressionCount = 0;

    public static void loadInterstitialAd(int pos, int adType, Context context) {
        adReady = false;
        AdHelper.loadInterstitial(pos, adType, context);
        // The SDK answers on the main looper; this runs after its load callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adReady = AdHelper.interstitialReady;
            }
        });
    }

    public static void loadBannerAd(int pos, int adType, LinearLayout adContainer, Context context) {
        AdHelper.loadBanner(pos, adType, adContainer, context);
    }
}
