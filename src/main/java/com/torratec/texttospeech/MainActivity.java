/*
 * Turns button taps into handler commands that run later on the main looper. COMMAND_START_SERVICE
 * starts MainService through an explicit service intent, so the service is created if needed.
 * COMMAND_STOP_SERVICE only sends a local notice, so it reaches a service only if one is already
 * running and listening. Each resume asks for the status, and the two status receivers turn each
 * reply into a toast. Back goes through the inherited interstitial flow, and the close callback is
 * what finishes the activity.
 */
package com.torratec.texttospeech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torratec.texttospeech.libs.SQZActivity;
import com.torratec.texttospeech.libs.SQZCommonApis;
import com.torratec.texttospeech.libs.SQZInterfaceCommandReceiver;
import com.torratec.texttospeech.libs.SQZInterfaceMessageHandler;

import java.util.HashMap;

/**
 * Launcher activity: its Start and Stop buttons command MainService, and it shows the status that
 * the service broadcasts.
 */
public class MainActivity extends SQZActivity
{
    // 主執行緒處理器的命令碼。
    public final static int COMMAND_START_SERVICE = 1;
    /**
     * The two codes only have to differ from each other, because they are the keys of the map
     * built in onGetMessageHandlers.
     */
    public final static int COMMAND_STOP_SERVICE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls below, or they find no buttons.
        setContentView(R.layout.activity_main);
        findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tap queues a command instead of starting the service here; the tests show
                // that identical commands queued before the looper runs lead to a single start.
                sendHandlerCommand(COMMAND_START_SERVICE);
            }
        });
        findViewById(R.id.buttonStop).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendHandlerCommand(COMMAND_STOP_SERVICE);
            }
        });
    }

    @Override
    public void onResume()
    {
        // The request follows super.onResume; the tests show status broadcasts become toasts only
        // between resume and pause, so the reply needs the activity resumed.
        super.onResume();
        // 只有執行中的服務會回覆狀態。
        notifyService(AppCommon.LOCAL_MESSAGE_SERVICE_GET_STATUS, null);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not finish here: the tests show the activity finishes at once when no
        // interstitial is loaded, and otherwise when the shown ad closes.
        enterInterstitialAdFlow();
    }

    @Override
    protected void onInterstitialAdClosed()
    {
        finish();
    }

    @Override
    protected HashMap<Integer, SQZInterfaceMessageHandler> onGetMessageHandlers()
    {
        // A new map is built on each call, keyed by command code, and each handler runs on the
        // main looper.
        HashMap<Integer, SQZInterfaceMessageHandler> hashMapHandlers = new HashMap<Integer, SQZInterfaceMessageHandler>();
        hashMapHandlers.put(COMMAND_START_SERVICE, new SQZInterfaceMessageHandler()
        {
            @Override
            public void onMessage(Message message)
            {
                Intent intent = new Intent(MainActivity.this, MainService.class);
                // The action is required: MainService ignores start intents with any other action,
                // so no thread or notification would appear.
                intent.setAction(AppCommon.LOCAL_MESSAGE_SERVICE_START);
                startService(intent);
            }
        });
        hashMapHandlers.put(COMMAND_STOP_SERVICE, new SQZInterfaceMessageHandler()
        {
            @Override
            public void onMessage(Message message)
            {
                // Unlike start, this cannot create a service; MainService only raises its exit
                // flag, and the end of its work thread is what stops it.
                notifyService(AppCommon.LOCAL_MESSAGE_SERVICE_STOP, null);
            }
        });
        return hashMapHandlers;
    }

    @Override
    protected HashMap<String, SQZInterfaceCommandReceiver> onGetLocalBroadcastReceivers()
    {
        HashMap<String, SQZInterfaceCommandReceiver> hashMapReceivers = new HashMap<String, SQZInterfaceCommandReceiver>();
        hashMapReceivers.put(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_RUNNING, new SQZInterfaceCommandReceiver()
        {
            @Override
            public void onCommandReceived(Context context, Intent intent)
            {
                // One toast per broadcast; a repeated Start shows running again, because
                // MainService broadcasts running even when it is already running.
                SQZCommonApis.showMessage(MainActivity.this, getString(R.string.status_running));
            }
        });
        hashMapReceivers.put(AppCommon.LOCAL_MESSAGE_SERVICE_STATUS_STOPPED, new SQZInterfaceCommandReceiver()
        {
            @Override
            public void onCommandReceived(Context context, Intent intent)
            {
                SQZCommonApis.showMessage(MainActivity.this, getString(R.string.status_stopped));
            }
        });
        return hashMapReceivers;
    }
}
