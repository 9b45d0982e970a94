// Stand-in for the Facebook Audience Network SDK: banner sizes; BANNER_HEIGHT_50 is a banner 50 high.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(320, 50);

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
