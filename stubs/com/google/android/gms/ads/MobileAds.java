/*
 * Stand-in for com.google.android.gms.ads: play-services-ads is not served here, so this folder
 * holds a plain replacement of the members the app calls. Ads load as blank test ads, answering
 * on the main thread; a shown interstitial closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    private static String sAppId;

    public static void initialize(Context context, String appId)
    {
        sAppId = appId;
    }

    public static String getAppId()
    {
        return sAppId;
    }
}
