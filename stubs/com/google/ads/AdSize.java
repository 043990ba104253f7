/*
 * Stand-in for the banner sizes of the old Google AdMob SDK (com.google.ads.AdSize), which is not
 * served by a public registry.
 */
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_MRECT = new AdSize(300, 250);

    final int mWidthDp;
    final int mHeightDp;

    private AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }
}
