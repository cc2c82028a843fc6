/*
 * Stand-in for com.google.android.gms.ads: play-services-ads is not served here, so this folder
 * holds a plain replacement of the members the app calls. Ads load as blank test ads, answering
 * on the main thread; a shown interstitial closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mbLoaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mbLoaded = true;
                if (mAdListener != null)
                {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded()
    {
        return mbLoaded;
    }

    // The blank ad is closed as soon as it is shown.
    public void show()
    {
        if (mbLoaded)
        {
            mbLoaded = false;
            if (mAdListener != null)
            {
                mAdListener.onAdClosed();
            }
        }
    }
}
