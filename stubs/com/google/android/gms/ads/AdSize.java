/*
 * Stand-in for com.google.android.gms.ads: play-services-ads is not served here, so this folder
 * holds a plain replacement of the members the app calls. Ads load as blank test ads, answering
 * on the main thread; a shown interstitial closes at once.
 */
package com.google.android.gms.ads;

public final class AdSize
{
    // Full screen width, height chosen by the screen size.
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize()
    {
    }
}
