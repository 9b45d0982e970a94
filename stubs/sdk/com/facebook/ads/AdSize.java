// Stand-in for the Facebook Audience Network SDK: banner sizes; a is the 320x50 banner.
package com.facebook.ads;

public class AdSize {
    public static final AdSize a = new AdSize(320, 50);

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
