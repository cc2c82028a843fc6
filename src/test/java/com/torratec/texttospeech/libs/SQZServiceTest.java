/*
 * Builds a created MainService for each test, with a start intent ready but not yet delivered, and
 * records each running or stopped status it broadcasts, in order, in mListStatus. Tests deliver
 * the start with startCommand and send local notices through send. Because send drains the main
 * looper, handlers and their replies have run when it returns. Assertions then read the service
 * flags, the work thread, the shadow's foreground state and the recorded list. tearDown
 * unregisters the recorder and destroys the service, which also ends any work thread still
 * running.
 */
package com.torratec.texttospeech.libs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The service side of the app, started with the intent that MainActivity sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SQZServiceTest
{
    private Application mApplication;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * JUnit creates a fresh test instance per method, so each test starts with an empty list, and
     * entries arrive in broadcast order.
     */
    private final List<String> mListStatus = new ArrayList<String>();
    private final BroadcastReceiver mReceiverStatus = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mListStatus.add(intent.getAction());
        }
    };
    private ServiceController<MainService> mController;
    private MainService mService;

    @Before
    public void setUp()
    {
        mApplication = RuntimeEnvironment.getApplication();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mApplication);
        // Only the two status actions are recorded, so the get-status and stop notices that the
        // tests send never appear in the list.
        IntentFilter intentFilter = new IntentFilter(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING);
        intentFilter.addAction(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED);
        mLocalBroadcastManager.registerReceiver(mReceiverStatus, intentFilter);
        // Only create runs here, so tests can check the service before any start intent reaches
        // it.
        mController = Robolectric.buildService(MainService.class,
                new Intent(mApplication, MainService.class).setAction(AppCommon.LOCAL_MESSAGE_SERVICE_START)).create();
        mService = mController.get();
    }

    @After
    public void tearDown()
    {
        // LocalBroadcastManager outlives a test: leave no receiver registered.
        mLocalBroadcastManager.unregisterReceiver(mReceiverStatus);
        mController.destroy();
    }

    private void send(String strAction)
    {
        mLocalBroadcastManager.sendBroadcast(new Intent(strAction));
        // The idle delivers the broadcast and runs any handler it triggers, so a status reply is
        // already in the list when send returns.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startIntentRunsTheThreadInTheForeground()
    {
        // Exactly one running status follows, and the work thread is already alive.
        mController.startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        assertTrue(mService.mbFlagRunning);
        assertTrue(mService.mThreadWork.isAlive());
        assertEquals(AppCommon.SERVICE_ID, shadowOf(mService).getLastForegroundNotificationId());
        assertEquals(Collections.singletonList(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING), mListStatus);
    }

    @Test
    public void notificationUsesTheChannelAndOpensMainActivity()
    {
        mController.startCommand(0, 1);
        Notification notification = shadowOf(mService).getLastForegroundNotification();
        NotificationManager notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks both that the channel is registered with the manager and that the notification
        // names it.
        assertNotNull(notificationManager.getNotificationChannel(AppCommon.APP_NOTIFICATION_CHANNEL));
        assertEquals(AppCommon.APP_NOTIFICATION_CHANNEL, notification.getChannelId());
        assertEquals(mService.getString(R.string.status_running), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void getStatusAnswersAndStopAsksTheThreadToExit()
    {
        // A status request before the start gives stopped, the start gives running, and the
        // request after it gives running; stop adds nothing yet, because the thread has not ended.
        send(AppCommon.LOCAL_MESSAGE_SERVICE_GET_STATUS);
        mController.startCommand(0, 1);
        send(AppCommon.LOCAL_MESSAGE_SERVICE_GET_STATUS);
        send(AppCommon.LOCAL_MESSAGE_SERVICE_STOP);
        assertTrue(mService.mbFlagExit);
        assertEquals(Arrays.asList(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED, AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING,
                AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING), mListStatus);
    }

    @Test
    public void onlyTheStartActionStartsTheWork()
    {
        // An intent with any other action has no handler, so no thread starts and the last
        // foreground id stays 0.
        mService.onStartCommand(new Intent("OTHER"), 0, 1);
        assertFalse(mService.mbFlagRunning);
        assertEquals(0, shadowOf(mService).getLastForegroundNotificationId());
    }

    @Test
    public void endingThreadLeavesTheForegroundAndStopsTheService() throws Exception
    {
        mController.startCommand(0, 1);
        send(AppCommon.LOCAL_MESSAGE_SERVICE_STOP);
        // join waits until the thread sees the exit flag and posts COMMAND_THREAD_ENDED; the idle
        // then runs that handler on the main thread.
        mService.mThreadWork.join();
        shadowOf(getMainLooper()).idle();
        ShadowService shadowService = shadowOf(mService);
        assertFalse(mService.mbFlagRunning);
        assertTrue(shadowService.isForegroundStopped());
        assertTrue(shadowService.isStoppedBySelf());
        // The running status from the start comes earlier, so only the last entry is checked.
        assertEquals(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED, mListStatus.get(mListStatus.size() - 1));
    }

    @Test
    public void burstOfOneCommandRunsOnce()
    {
        mService.sendMessageCommand(MainService.COMMAND_THREAD_ENDED);
        mService.sendMessageCommand(MainService.COMMAND_THREAD_ENDED);
        // Two identical commands queued before one idle give a single stopped broadcast, not two.
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED), mListStatus);
    }

    @Test
    public void settingsReadThePackagePreferencesWithTheirFallbacks()
    {
        mApplication.getSharedPreferences("com.torratec.texttospeech", Context.MODE_PRIVATE).edit()
                .putString("empty", "").putString("hours", "12").putString("rate", "1.5").putString("word", "abc").commit();
        assertEquals("low", mService.safeGetString("empty", "low"));
        assertEquals("abc", mService.safeGetString("word", "low"));
        assertEquals(12, mService.safeGetInt("hours", "3"));
        assertEquals(3, mService.safeGetInt("word", "3"));
        // "1.5" is not an int and neither is "x", so the result is 0, while safeGetFloat reads the
        // same key as 1.5; "abc" falls back to "2", which gives 2.0, and with fallback "x" the
        // result is 0.
        assertEquals(0, mService.safeGetInt("rate", "x"));
        assertEquals(1.5f, mService.safeGetFloat("rate", "2"), 0f);
        assertEquals(2f, mService.safeGetFloat("word", "2"), 0f);
        assertEquals(0f, mService.safeGetFloat("word", "x"), 0f);
    }

    @Test
    public void destroyEndsTheThreadAndStopsListening()
    {
        mController.startCommand(0, 1);
        Thread threadWork = mService.mThreadWork;
        mController.destroy();
        // destroy must have joined the work thread before it returns.
        assertFalse(threadWork.isAlive());
        shadowOf(getMainLooper()).idle();
        // The list is cleared after the idle, so statuses from the shutdown do not count and only
        // a reply to the request below could appear.
        mListStatus.clear();
        send(AppCommon.LOCAL_MESSAGE_SERVICE_GET_STATUS);
        assertTrue(mListStatus.isEmpty());
    }

    @Test
    public void destroyDropsQueuedCommands()
    {
        mService.sendMessageCommand(MainService.COMMAND_THREAD_ENDED);
        mController.destroy();
        // A command queued before destroy is discarded, so no stopped status is ever broadcast.
        shadowOf(getMainLooper()).idle();
        assertTrue(mListStatus.isEmpty());
    }
}
