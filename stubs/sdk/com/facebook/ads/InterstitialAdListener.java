// Stand-in for the Facebook Audience Network SDK: an AdListener with d() displayed and e() dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void d(Ad ad);

    void e(Ad ad);
}
