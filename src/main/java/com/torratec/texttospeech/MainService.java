/*
 * Keeps a polling work thread alive between a start intent and a stop notice, and reports each
 * change as a local status broadcast. A start intent with the start action spawns the thread only
 * when none is running, sets the foreground notification, and broadcasts running on every call. A
 * stop notice only raises mbFlagExit. The loop sees the flag within one 100 ms sleep and posts
 * COMMAND_THREAD_ENDED, whose main-thread handler clears mbFlagRunning, leaves the foreground,
 * broadcasts stopped and stops the service. releaseResources ends the thread synchronously
 * instead, and the two flags are shared by the work thread and the main thread.
 */
package com.torratec.texttospeech;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.torratec.texttospeech.libs.SQZInterfaceCommandReceiver;
import com.torratec.texttospeech.libs.SQZInterfaceIntentHandler;
import com.torratec.texttospeech.libs.SQZInterfaceMessageHandler;
import com.torratec.texttospeech.libs.SQZService;

import java.util.HashMap;

/**
 * Foreground service whose work thread runs until it is asked to stop; it reports its status to
 * MainActivity through local broadcasts.
 */
public class MainService extends SQZService
{
    // 消息路由器的命令码：工作线程已结束。
    public final static int COMMAND_THREAD_ENDED = 1;

    @Override
    public void run()
    {
        // The loop does no work of its own; it polls mbFlagExit every 100 ms, so a stop notice
        // takes effect within about one sleep.
        while (!mbFlagExit)
        {
            try
            {
                // An interrupt is swallowed and the flag is checked again, so an interrupt alone
                // never ends the loop; mbFlagExit has to be set first, as releaseResources does.
                Thread.sleep(100);
            }
            catch (InterruptedException exception)
            {
            }
        }
        // This runs on the work thread, so the shutdown is handed to the main thread as a message;
        // the tests show duplicate queued sends run once and a destroyed service drops them.
        sendMessageCommand(COMMAND_THREAD_ENDED);
    }

    protected void broadcastStatus(String strAction)
    {
        // Status goes only through the local broadcast manager, so only receivers registered in
        // this process see it.
        mLocalBroadcastManager.sendBroadcast(new Intent(strAction));
    }

    @Override
    protected void releaseResources()
    {
        // 结束仍在运行的工作线程。
        mbFlagExit = true;
        // mThreadWork stays null until the first start intent, so a service destroyed before
        // starting skips the interrupt and join.
        if (mThreadWork != null)
        {
            mThreadWork.interrupt();
            try
            {
                // join blocks until run has returned, so no work thread is left once
                // releaseResources ends, which the destroy test checks.
                mThreadWork.join();
            }
            catch (InterruptedException exception)
            {
            }
        }
    }

    @Override
    protected HashMap<Integer, SQZInterfaceMessageHandler> onGetMessageHandlers()
    {
        HashMap<Integer, SQZInterfaceMessageHandler> hashMapHandlers = new HashMap<Integer, SQZInterfaceMessageHandler>();
        hashMapHandlers.put(COMMAND_THREAD_ENDED, new SQZInterfaceMessageHandler()
        {
            @Override
            public void onMessage(Message message)
            {
                // mbFlagRunning is cleared first, so a later start intent spawns a fresh thread;
                // stopForeground(true) also removes the notification before stopSelf.
                mbFlagRunning = false;
                stopForeground(true);
                broadcastStatus(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED);
                stopSelf();
            }
        });
        return hashMapHandlers;
    }

    @Override
    protected HashMap<String, SQZInterfaceIntentHandler> onGetActionIntentHandlers()
    {
        HashMap<String, SQZInterfaceIntentHandler> hashMapHandlers = new HashMap<String, SQZInterfaceIntentHandler>();
        hashMapHandlers.put(AppCommon.LOCAL_MESSAGE_SERVICE_START, new SQZInterfaceIntentHandler()
        {
            @Override
            public void onIntent(Intent intent)
            {
                // The guard keeps at most one work thread; mbFlagExit must be reset before the new
                // thread starts, or a flag left true by an earlier stop would end the thread at
                // once.
                if (!mbFlagRunning)
                {
                    mbFlagExit = false;
                    mbFlagRunning = true;
                    mThreadWork = new Thread(MainService.this);
                    mThreadWork.start();
                    // The notification uses SERVICE_ID, and tapping it opens MainActivity, as the
                    // notification test checks.
                    setNotification(AppCommon.SERVICE_ID, MainActivity.class, getString(R.string.app_name),
                            getString(R.string.status_running), android.R.drawable.ic_media_play);
                }
                broadcastStatus(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING);
            }
        });
        return hashMapHandlers;
    }

    @Override
    protected HashMap<String, SQZInterfaceCommandReceiver> onGetLocalBroadcastReceivers()
    {
        HashMap<String, SQZInterfaceCommandReceiver> hashMapReceivers = new HashMap<String, SQZInterfaceCommandReceiver>();
        hashMapReceivers.put(AppCommon.LOCAL_MESSAGE_SERVICE_GET_STATUS, new SQZInterfaceCommandReceiver()
        {
            @Override
            public void onCommandReceived(Context context, Intent intent)
            {
                // Before any start mbFlagRunning is false, so a status request gets stopped rather
                // than no reply.
                broadcastStatus(mbFlagRunning ? AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING
                        : AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED);
            }
        });
        hashMapReceivers.put(AppCommon.LOCAL_MESSAGE_SERVICE_STOP, new SQZInterfaceCommandReceiver()
        {
            @Override
            public void onCommandReceived(Context context, Intent intent)
            {
                // Only the flag changes here, so mbFlagRunning stays true until the thread ends,
                // and a status request sent in between still gets running.
                mbFlagExit = true;
            }
        });
        return hashMapReceivers;
    }
}
