/*
 * Stand-in for com.google.android.gms.ads: play-services-ads is not served here, so this folder
 * holds a plain replacement of the members the app calls. Ads load as blank test ads, answering
 * on the main thread; a shown interstitial closes at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mbPaused;
    private boolean mbDestroyed;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdSize(AdSize adSize)
    {
        mAdSize = adSize;
    }

    public AdSize getAdSize()
    {
        return mAdSize;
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

    // The blank test ad is ready at once; a destroyed view answers nothing.
    public void loadAd(AdRequest adRequest)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mbDestroyed && mAdListener != null)
                {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause()
    {
        mbPaused = true;
    }

    public boolean isPaused()
    {
        return mbPaused;
    }

    public void destroy()
    {
        mbDestroyed = true;
    }

    public boolean isDestroyed()
    {
        return mbDestroyed;
    }
}
