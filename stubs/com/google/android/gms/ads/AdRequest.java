/*
 * Stand-in for com.google.android.gms.ads: play-services-ads is not served here, so this folder
 * holds a plain replacement of the members the app calls. Ads load as blank test ads, answering
 * on the main thread; a shown interstitial closes at once.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdRequest
{
    private final List<String> mTestDevices;

    private AdRequest(List<String> testDevices)
    {
        mTestDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    public List<String> getTestDevices()
    {
        return mTestDevices;
    }

    public static class Builder
    {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId)
        {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(mTestDevices);
        }
    }
}
