/*
 * Drives MainActivity under Robolectric and checks the behaviour it inherits from SQZActivity.
 * setUp resolves the package's launch intent and builds a resumed activity for each test. Most
 * tests click views or send commands, drain the main looper, then read what the shadow application
 * recorded: started activities and services, and toasts. startService builds a real MainService
 * through its own controller, for tests that need a listening service. tearDown destroys whatever
 * is still alive, so no receivers carry over to the next test.
 */
package com.torratec.texttospeech.libs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.torratec.texttospeech.AppCommon;
import com.torratec.texttospeech.MainActivity;
import com.torratec.texttospeech.MainService;
import com.torratec.texttospeech.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The activity side of the app, run from the launcher intent that the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class SQZActivityTest
{
    private Application mApplication;
    private ShadowApplication mShadowApplication;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private ServiceController<MainService> mServiceController;

    @Before
    public void setUp()
    {
        mApplication = RuntimeEnvironment.getApplication();
        mShadowApplication = shadowOf(mApplication);
        // Since the intent comes from the package manager, the first test's class check fails if
        // the launcher entry points somewhere else.
        Intent intentLaunch = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        // setup runs create, start and resume, so each test begins with the activity resumed and
        // its first status request already sent.
        mController = Robolectric.buildActivity(MainActivity.class, intentLaunch).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() throws Exception
    {
        // LocalBroadcastManager outlives a test: leave no receiver registered.
        if (!mActivity.isDestroyed())
        {
            // Tests that destroyed the activity themselves are skipped here, so its lifecycle is
            // not run a second time.
            mController.pause().stop().destroy();
        }
        if (mServiceController != null)
        {
            // Only tests that called startService own a service controller; destroying it ends the
            // work thread, as the service tests check.
            mServiceController.destroy();
        }
    }

    private MainService startService()
    {
        Intent intent = new Intent(mApplication, MainService.class).setAction(AppCommon.LOCAL_MESSAGE_SERVICE_START);
        // Delivering the start intent directly, without going through the activity, gives a
        // created service with a running work thread that the tests can reach.
        mServiceController = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        return mServiceController.get();
    }

    @Test
    public void launchesWithAppCompatThemeAndInitialisesAds()
    {
        assertEquals(MainActivity.class.getName(), mActivity.getIntent().getComponent().getClassName());
        assertNotNull(mActivity.getSupportActionBar());
        assertEquals(AppCommon.ADMOB_APP_ID, MobileAds.getAppId());
    }

    @Test
    public void eachResumeReplacesTheBanner()
    {
        AdView adViewFirst = mActivity.mAdView;
        assertSame(AdSize.SMART_BANNER, adViewFirst.getAdSize());
        assertEquals(AppCommon.ADMOB_AD_ID_BANNER, adViewFirst.getAdUnitId());
        // The list must equal the id array exactly, so an id added twice would fail the check
        // after the resume as well.
        assertEquals(Arrays.asList(AppCommon.GOOGLE_AD_TEST_DEVICE_IDS), mActivity.mAdRequestBuilder.build().getTestDevices());
        assertSame(mActivity.findViewById(R.id.frameLayoutAd), adViewFirst.getParent());
        assertEquals(View.GONE, mActivity.findViewById(R.id.linearLayoutAdNotLoaded).getVisibility());

        // Pause only pauses the banner; the next resume destroys it, detaches it from
        // frameLayoutAd and attaches a new AdView, so a reference to mAdView kept across a pause
        // points to a dead view.
        mController.pause();
        assertTrue(adViewFirst.isPaused());
        mController.resume();
        assertTrue(adViewFirst.isDestroyed());
        assertNull(adViewFirst.getParent());
        assertNotSame(adViewFirst, mActivity.mAdView);
        assertSame(mActivity.findViewById(R.id.frameLayoutAd), mActivity.mAdView.getParent());
        assertEquals(Arrays.asList(AppCommon.GOOGLE_AD_TEST_DEVICE_IDS), mActivity.mAdRequestBuilder.build().getTestDevices());

        mController.pause().stop().destroy();
        // Destroy must release the banner current at that moment, not the first one.
        assertTrue(mActivity.mAdView.isDestroyed());
    }

    // Makes an app that views the given scheme resolvable once activities are checked.
    private void addViewer(String strPackage, String strClass, String strScheme)
    {
        ComponentName componentName = new ComponentName(strPackage, strClass);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addDataScheme(strScheme);
        // The component is added before its filter; with checkActivities(true), starting an intent
        // that no registered filter resolves throws.
        shadowOf(mApplication.getPackageManager()).addActivityIfNotPresent(componentName);
        shadowOf(mApplication.getPackageManager()).addIntentFilterForActivity(componentName, intentFilter);
    }

    @Test
    public void placeholderTapOpensPlayStore()
    {
        // Turning the check on makes unresolvable intents fail, which is what pushes the
        // placeholder into its fallbacks.
        mShadowApplication.checkActivities(true);
        addViewer("com.android.vending", "com.android.vending.AssetBrowserActivity", "https");
        mActivity.findViewById(R.id.linearLayoutAdNotLoaded).performClick();
        Intent intent = mShadowApplication.getNextStartedActivity();
        // The store viewer is chosen by explicit package, so the intent names that package rather
        // than being resolved by its filter.
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
        assertEquals("https://play.google.com/store/apps/dev?id=0000000000000000000", intent.getDataString());
    }

    @Test
    public void placeholderFallsBackToBrowserThenToMessage()
    {
        mShadowApplication.checkActivities(true);
        mActivity.findViewById(R.id.linearLayoutAdNotLoaded).performClick();
        assertNull(mShadowApplication.getNextStartedActivity());
        // With no viewer for either scheme, nothing starts and the address text appears as a toast
        // instead.
        assertEquals("http://www.vendor.example", ShadowToast.getTextOfLatestToast());

        addViewer("org.example.browser", "org.example.browser.Browser", "http");
        mActivity.findViewById(R.id.linearLayoutAdNotLoaded).performClick();
        Intent intent = mShadowApplication.getNextStartedActivity();
        // The browser fallback leaves the component unset and relies on the http filter to resolve
        // the intent.
        assertNull(intent.getComponent());
        assertEquals("http://www.vendor.example", intent.getDataString());
    }

    @Test
    public void backShowsTheInterstitialThenFinishes()
    {
        InterstitialAd interstitialAd = mActivity.mInterstitialAd;
        assertEquals(AppCommon.ADMOB_AD_ID_INTERSTITIAL, interstitialAd.getAdUnitId());
        // A pause and resume keep the same interstitial, unlike the banner, which is replaced.
        mController.pause().resume();
        assertSame(interstitialAd, mActivity.mInterstitialAd);
        assertTrue(interstitialAd.isLoaded());

        // Showing the loaded ad consumes it and the ad closes at once, finishing the activity; a
        // fresh load queued on the main looper makes it loaded again after the idle.
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        assertFalse(interstitialAd.isLoaded());
        shadowOf(getMainLooper()).idle();
        assertTrue(interstitialAd.isLoaded());
    }

    @Test
    public void backWithoutLoadedInterstitialFinishesAtOnce()
    {
        // A never-loaded ad makes the flow skip showing it and finish straight away.
        mActivity.mInterstitialAd = new InterstitialAd(mActivity);
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void startAndStopButtonsCommandTheService() throws Exception
    {
        mActivity.findViewById(R.id.buttonStart).performClick();
        // The click only queues the command, and the idle runs it and records the started service
        // intent.
        shadowOf(getMainLooper()).idle();
        Intent intent = mShadowApplication.getNextStartedService();
        assertEquals(AppCommon.LOCAL_MESSAGE_SERVICE_START, intent.getAction());
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());

        // A recorded start intent creates no service, so a real one is built to be listening when
        // Stop is tapped.
        MainService service = startService();
        mActivity.findViewById(R.id.buttonStop).performClick();
        shadowOf(getMainLooper()).idle();
        // Stop only raises the exit flag; the service ends later, when its work thread ends.
        assertTrue(service.mbFlagExit);
    }

    @Test
    public void burstOfOneCommandRunsOnceAndDestroyDropsTheQueue()
    {
        mActivity.sendHandlerCommand(MainActivity.COMMAND_START_SERVICE);
        mActivity.sendHandlerCommand(MainActivity.COMMAND_START_SERVICE);
        mActivity.sendHandlerCommand(MainActivity.COMMAND_START_SERVICE);
        // Three identical commands queued before one idle start the service once, so the second
        // read returns null.
        shadowOf(getMainLooper()).idle();
        assertNotNull(mShadowApplication.getNextStartedService());
        assertNull(mShadowApplication.getNextStartedService());

        mController.pause().stop();
        // This command is queued while the activity is stopped and then discarded by destroy
        // before the idle could run it.
        mActivity.sendHandlerCommand(MainActivity.COMMAND_START_SERVICE);
        mController.destroy();
        shadowOf(getMainLooper()).idle();
        assertNull(mShadowApplication.getNextStartedService());
    }

    @Test
    public void resumeShowsTheStatusOfARunningService()
    {
        // Pausing first makes the next resume send a fresh status request, this time to a running
        // service, whose running reply becomes the toast.
        mController.pause();
        startService();
        mController.resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.status_running), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusIsShownOnlyBetweenResumeAndPause()
    {
        LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED));
        shadowOf(getMainLooper()).idle();
        assertEquals(mActivity.getString(R.string.status_stopped), ShadowToast.getTextOfLatestToast());

        mController.pause();
        // reset clears the toast count, so only toasts shown after the pause are counted.
        ShadowToast.reset();
        LocalBroadcastManager.getInstance(mApplication).sendBroadcast(new Intent(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // The activity is resumed again so that tearDown's pause, stop and destroy run from the
        // state they expect.
        mController.resume();
    }

    @Test
    public void settingsReadThePackagePreferencesWithTheirFallbacks()
    {
        mApplication.getSharedPreferences("com.torratec.texttospeech", Context.MODE_PRIVATE).edit()
                .putString("empty", "").putString("hours", "12").putString("word", "abc").commit();
        // Values are read from the preferences file named after the package. For example, an empty
        // value gives "low"; "12" parses to 12; "abc" falls back to "3", giving 3; and when the
        // fallback "x" does not parse either, the result is 0.
        assertEquals("low", mActivity.safeGetString("empty", "low"));
        assertEquals("abc", mActivity.safeGetString("word", "low"));
        assertEquals(12, mActivity.safeGetInt("hours", "3"));
        assertEquals(3, mActivity.safeGetInt("word", "3"));
        assertEquals(0, mActivity.safeGetInt("word", "x"));
    }
}
