/*
 * Base activity that gives subclasses three facilities: a local broadcast receiver that dispatches
 * by action string, a main-thread Handler that dispatches by message.what, and a banner ad plus an
 * interstitial ad. onCreate creates the broadcast manager, the private preferences and the handler
 * map once. Each onResume fetches the receiver map again, registers one receiver for all of its
 * actions and rebuilds the banner. onPause unregisters that receiver and pauses the banner.
 * Subclasses must implement onInterstitialAdClosed, which runs after an interstitial closes or
 * when none is ready. Their layouts may provide the frameLayoutAd and linearLayoutAdNotLoaded
 * views.
 */
package com.torratec.texttospeech.libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.torratec.texttospeech.AppCommon;
import com.torratec.texttospeech.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Silences warnings about the deprecated APIs used below.
 */
@SuppressWarnings("deprecation")
public abstract class SQZActivity extends AppCompatActivity
{

    /**
     * Banner listener whose only job is to hide the placeholder once a banner loads.
     */
    protected SQZAdListener mSQZAdListener;
    /**
     * Set true by the interstitial's failure callback and reset only when setupAds creates the
     * interstitial; subclasses can read it.
     */
    protected boolean mbInterstitialAdLoadFailed = false;
    protected AdView mAdView;
    protected FrameLayout mFrameLayoutAd;
    protected LinearLayout mLinearLayoutAdNotLoaded;
    protected InterstitialAd mInterstitialAd;
    /**
     * Built once with every test device ID and then reused for every banner and interstitial
     * request.
     */
    protected AdRequest.Builder mAdRequestBuilder;

    // 傳送訊息給主執行緒的處理器。
    @SuppressWarnings("unused")
    public void sendHandlerCommand(int what)
    {
        // handleMessage drops other queued messages with the same what, so rapid repeated commands
        // collapse into one dispatch.
        Message message = Message.obtain();
        message.what = what;
        mHandlerWorker.sendMessage(message);
    }

    @SuppressWarnings("unused")
    public void sendHandlerCommand(Message message)
    {
        // Only message.what selects the handler; arg and obj fields travel with the message to it.
        mHandlerWorker.sendMessage(message);
    }

    /**
     * Maps an action string to its receiver; replaced on every onResume.
     */
    protected HashMap<String, SQZInterfaceCommandReceiver> mHashMapLocalBroadcastReceivers;
    /**
     * Maps message.what to its handler; fetched once in onCreate, so the set of handlers is fixed
     * for the activity's life.
     */
    protected HashMap<Integer, SQZInterfaceMessageHandler> mHashMapMessageHandlers;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mSharedPreferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //使用LocalBroadcast容許服務從後台通知執行緒事件廣播。
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // getClass() is the runtime subclass, so the file is named after the subclass's package; a
        // subclass in com.torratec.texttospeech uses a file of that name.
        mSharedPreferences = getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // One editor is kept for the activity's life; edits take effect only when a caller applies
        // or commits them.
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mHashMapMessageHandlers = onGetMessageHandlers();
        MobileAds.initialize(this, AppCommon.ADMOB_APP_ID);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Queried again on each resume, so a subclass can change which actions it listens to.
        mHashMapLocalBroadcastReceivers = onGetLocalBroadcastReceivers();
        if (mHashMapLocalBroadcastReceivers != null)
        {
            Iterator<String> iteratorLocalBroadcast = mHashMapLocalBroadcastReceivers.keySet().iterator();
            IntentFilter intentFilterLocalBroadcast = new IntentFilter();
            while (iteratorLocalBroadcast.hasNext())
            {
                intentFilterLocalBroadcast.addAction(iteratorLocalBroadcast.next());
            }

            // Registration happens only for a non-null map, and onPause applies the same null
            // check, so register and unregister stay paired.
            mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, intentFilterLocalBroadcast);
        }
        // Ads are rebuilt on every resume, not just once.
        setupAds();
    }

    protected void notifyService(String strAction, Bundle bundleExtra)
    {
        Intent intent = new Intent();
        intent.setAction(strAction);
        // Null extras are allowed; the intent is broadcast in-process only, including to this
        // activity's own receiver if its action is registered.
        if (bundleExtra != null)
        {
            intent.putExtras(bundleExtra);
        }
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onPause()
    {
        if (mHashMapLocalBroadcastReceivers != null)
        {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
        }

        if (mAdView != null)
        {
            mAdView.pause();
        }
        super.onPause();
    }

    protected BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String strAction = intent.getAction();
            if (mHashMapLocalBroadcastReceivers != null)
            {
                // Actions missing from the current map are ignored.
                if (mHashMapLocalBroadcastReceivers.containsKey(strAction))
                {
                    SQZInterfaceCommandReceiver cmdReceiver = mHashMapLocalBroadcastReceivers.get(strAction);
                    // Runs on the main thread with the original intent, so extras from
                    // notifyService reach the command receiver.
                    cmdReceiver.onCommandReceived(context, intent);
                }
            }
        }
    };

    protected void requestAdsBanner()
    {
        try
        {
            // Errors from the banner request are swallowed, so a failed load leaves the
            // placeholder visible and does not interrupt onResume.
            mAdView.loadAd(mAdRequestBuilder.build());
        }
        catch (Exception exceptionAds)
        {
        }
    }

    protected void requestAdsInterstitial()
    {
        // Needs the interstitial that setupAds creates; before the first onResume the field is
        // null.
        mInterstitialAd.loadAd(mAdRequestBuilder.build());
    }

    /**
     * An inner class, so it can reach the activity's placeholder field.
     */
    class SQZAdListener extends AdListener
    {
        @Override
        public void onAdLoaded()
        {
            if (mLinearLayoutAdNotLoaded != null)
            {
                // Nothing in this class shows the placeholder again after a banner has loaded.
                mLinearLayoutAdNotLoaded.setVisibility(View.GONE);
            }
        }
    }

    protected void setupAds()
    {
        // Either view may be absent from a subclass layout; each is null-checked before use.
        mFrameLayoutAd = findViewById(R.id.frameLayoutAd);
        mLinearLayoutAdNotLoaded = findViewById(R.id.linearLayoutAdNotLoaded);
        if (mLinearLayoutAdNotLoaded != null)
        {
            mLinearLayoutAdNotLoaded.setClickable(true);
            // A tap tries the store app first, then a browser, and finally shows the website
            // address as a message when neither can open.
            mLinearLayoutAdNotLoaded.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            // Needed because the intent may be handled outside this activity's
                            // task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                startActivity(intent);
                            }
                            catch (Exception exception)
                            {
                                // 沒有 Play 商店時改用瀏覽器開啟網站。
                                Intent intentAlternative = new Intent();
                                intentAlternative.setAction(Intent.ACTION_VIEW);
                                intentAlternative.setData(Uri.parse("http://www.vendor.example"));
                                try
                                {
                                    startActivity(intentAlternative);
                                }
                                catch (Exception exception2)
                                {
                                    SQZCommonApis.showMessage(SQZActivity.this, "http://www.vendor.example");
                                }
                            }
                        }
                    });
        }
        // Each resume removes and destroys the previous banner before creating a fresh one.
        if (mAdView != null)
        {
            mFrameLayoutAd.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
        if (mAdRequestBuilder == null)
        {
            mAdRequestBuilder = new AdRequest.Builder();
            // Runs only once per activity instance, since the builder is kept afterwards.
            for (int i = 0; i < AppCommon.GOOGLE_AD_TEST_DEVICE_IDS.length; i++)
            {
                mAdRequestBuilder.addTestDevice(AppCommon.GOOGLE_AD_TEST_DEVICE_IDS[i]);
            }
        }
        if (mFrameLayoutAd != null)
        {
            mAdView = new AdView(this);
            // SMART_BANNER fits the ad's width to the screen.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(AppCommon.ADMOB_AD_ID_BANNER);
            mFrameLayoutAd.addView(mAdView);
            mAdView.forceLayout();
            mSQZAdListener = new SQZAdListener();
            // The listener is attached before the request, so onAdLoaded cannot be missed.
            mAdView.setAdListener(mSQZAdListener);
            requestAdsBanner();
        }
        // Created once per activity instance and reused across resumes; only the banner is
        // rebuilt.
        if (mInterstitialAd == null)
        {
            mbInterstitialAdLoadFailed = false;
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AppCommon.ADMOB_AD_ID_INTERSTITIAL);
            mInterstitialAd.setAdListener(
                    new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(int i)
                        {
                            mbInterstitialAdLoadFailed = true;
                        }

                        @Override
                        public void onAdClosed()
                        {
                            // The next ad is requested before the subclass continues, so a later
                            // enterInterstitialAdFlow can show it at once.
                            requestAdsInterstitial();
                            onInterstitialAdClosed();
                        }
                    }
            );
            requestAdsInterstitial();
        }
    }

    /**
     * Subclasses put the step that follows an ad here; it runs after an ad is dismissed or
     * immediately when no ad is loaded.
     */
    protected abstract void onInterstitialAdClosed();

    protected void enterInterstitialAdFlow()
    {
        // setupAds must already have run, or mInterstitialAd is still null.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }
        else
        {
            onInterstitialAdClosed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Passing null clears every pending message and callback, so no handler runs after
        // destruction.
        mHandlerWorker.removeCallbacksAndMessages(null);
        if (mAdView != null)
        {
            try
            {
                mAdView.destroy();
            }
            catch (Exception exception)
            {

            }
        }
        super.onDestroy();
    }

    public String safeGetString(String strKey, String strDefault)
    {
        // Both a missing key and a stored empty string return the default: a stored "" with
        // default "low" gives "low".
        String strResult = mSharedPreferences.getString(strKey, strDefault);
        if (strResult.equals(""))
        {
            strResult = strDefault;
        }
        return strResult;
    }

    public int safeGetInt(String strKey, String strDefault)
    {
        String strResult = mSharedPreferences.getString(strKey, strDefault);
        int iResult = 0;
        try
        {
            // A stored "12" gives 12; a stored "abc" with default "5" gives 5; if both fail to
            // parse the result stays 0.
            iResult = Integer.valueOf(strResult);
        }
        catch (Exception exception)
        {
            try
            {
                iResult = Integer.valueOf(strDefault);
            }
            catch (Exception exception2)
            {
            }
        }
        return iResult;
    }

    /**
     * The default registers nothing; a subclass returns a map from action to receiver, and null
     * skips registration.
     */
    protected HashMap<String, SQZInterfaceCommandReceiver> onGetLocalBroadcastReceivers()
    {
        return null;
    }

    /**
     * Called once from onCreate; null disables message dispatch.
     */
    protected HashMap<Integer, SQZInterfaceMessageHandler> onGetMessageHandlers()
    {
        return null;
    }

    // 在主執行緒上把訊息分派給已登記的處理器。
    Handler mHandlerWorker = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            if (mHashMapMessageHandlers != null)
            {
                if (mHashMapMessageHandlers.containsKey(message.what))
                {
                    // A key mapped to null is skipped silently.
                    if (mHashMapMessageHandlers.get(message.what) != null)
                    {
                        mHashMapMessageHandlers.get(message.what).onMessage(message);
                    }
                }
            }
            // After one dispatch, other queued messages with the same what are dropped: three
            // quick sendHandlerCommand(5) calls run handler 5 once.
            removeMessages(message.what);
        }
    };
}
