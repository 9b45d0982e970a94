// Stand-in for the Facebook Audience Network SDK: a() loaded, b() clicked, c() impression, onError failed.
package com.facebook.ads;

public interface AdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);
}
