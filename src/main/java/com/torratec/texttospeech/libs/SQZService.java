/*
 * A base class for Android started services that sends three kinds of input to handler maps a
 * subclass supplies: start intents by action, local broadcasts by action, and Handler messages by
 * their what code. onCreate fetches the maps once through the abstract getters and registers one
 * receiver for every broadcast action key. onDestroy drops pending messages, unregisters that
 * receiver and then calls releaseResources. setNotification moves the service to the foreground,
 * and the safeGet helpers read string-stored preferences from a file named after the subclass's
 * package.
 */
package com.torratec.texttospeech.libs;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.torratec.texttospeech.AppCommon;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The Runnable contract is declared but run() is left to subclasses.
 */
public abstract class SQZService  extends Service implements Runnable {

	/**
	 * Taken from the runtime class in onCreate, so a subclass in another package gets its own
	 * preferences file.
	 */
	protected String mstrPackageName;

	protected boolean mbFlagRunning = false;
	protected boolean mbFlagExit = false;

	protected NotificationCompat.Builder mNotificationBuilder;
	protected Notification mNotification;

	protected HashMap<Integer,SQZInterfaceMessageHandler> mHashMapMessageHandlers;
	protected HashMap<String, SQZInterfaceIntentHandler> mHashMapActionIntentHandlers;
	protected HashMap<String, SQZInterfaceCommandReceiver> mHashMapLocalBroadcastReceivers;

	protected Thread mThreadWork;

	protected SharedPreferences mSharedPreferences;
	protected SharedPreferences.Editor mSharedPreferencesEditor;

	/**
	 * Each getter is called once in onCreate and may return null to opt out of that routing; every
	 * use of these maps checks for null first.
	 */
	protected abstract HashMap<Integer,SQZInterfaceMessageHandler> onGetMessageHandlers();
	protected abstract HashMap<String,SQZInterfaceIntentHandler> onGetActionIntentHandlers();
	protected abstract HashMap<String,SQZInterfaceCommandReceiver> onGetLocalBroadcastReceivers();


/*****************************************************************************************
 * 框架函数
 *****************************************************************************************/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mHashMapActionIntentHandlers != null) {// 需要处理action intent
			String strAction = intent.getAction();
			// An action with no mapped handler is ignored.
			if (mHashMapActionIntentHandlers.containsKey(strAction)) {
				SQZInterfaceIntentHandler handler = mHashMapActionIntentHandlers.get(strAction);
				handler.onIntent(intent);
			}
		}
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed until it is started again.
		return Service.START_NOT_STICKY;
	}

	/***************************************************************************************
	 * 收到广播时的处理函数
	 ***************************************************************************************/
	protected BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// The filter holds exactly this map's keys, so a lookup normally finds a receiver;
			// LocalBroadcastManager delivers on the main thread.
			if (mHashMapLocalBroadcastReceivers.containsKey(strAction)) {
				SQZInterfaceCommandReceiver receiver = mHashMapLocalBroadcastReceivers.get(strAction);
				receiver.onCommandReceived(context, intent);
			}
		}
	};

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {//实例化时调用,配置各种东东
		super.onCreate();
		mstrPackageName = this.getClass().getPackage().getName();
		mHashMapMessageHandlers = onGetMessageHandlers();
		mHashMapActionIntentHandlers = onGetActionIntentHandlers();
		mHashMapLocalBroadcastReceivers = onGetLocalBroadcastReceivers();
		// Must be set before registration below and before onDestroy unregisters through it.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		if (mHashMapLocalBroadcastReceivers != null) { // 需要链接广播
			IntentFilter intentFilterLocalBroadcast = new IntentFilter();
			// An empty map still registers a receiver whose filter matches nothing, and onDestroy
			// unregisters it the same way.
			Iterator<String> iterator = mHashMapLocalBroadcastReceivers.keySet().iterator();
			while (iterator.hasNext()) {
				String strAction = iterator.next();
				intentFilterLocalBroadcast.addAction(strAction);
			}
			mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, intentFilterLocalBroadcast);
		}

		mSharedPreferences = getSharedPreferences(mstrPackageName, Context.MODE_PRIVATE);
		// One shared editor; callers must commit or apply their own changes.
		mSharedPreferencesEditor = mSharedPreferences.edit();


	}

	protected LocalBroadcastManager mLocalBroadcastManager;

/*****************************************************************************************
 * 消息处理程序
 *****************************************************************************************/
	Handler mHandlerWorker = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mHashMapMessageHandlers != null
					&& mHashMapMessageHandlers.containsKey(msg.what)) {
				SQZInterfaceMessageHandler handler = mHashMapMessageHandlers.get(msg.what);
				if (handler != null)
					handler.onMessage(msg);
			}
			// Runs after handling, so it drops identical commands still queued: five quick sends
			// with what 3 can run the handler only once.
			removeMessages(msg.what);
		}
	};

	/*****************************************************************************************
	 * 向消息路由器发送发送消息
	 *
	 * @param what int 回调函数代码
	 *****************************************************************************************/
	protected void sendMessageCommand(int what) {
		// Taken from the message pool, so frequent commands avoid allocations.
		Message msg = Message.obtain();
		msg.what = what;
		mHandlerWorker.sendMessage(msg);
	}

	/*****************************************************************************************
	 * 向消息路由器发送发送消息
	 *
	 * @param msg Message 回调函数代码
	 *****************************************************************************************/
	protected void sendMessageCommand(Message msg) {
		// The caller must not reuse msg once it is sent.
		mHandlerWorker.sendMessage(msg);
	}


	/**
	 * Hook for subclasses; onDestroy calls it after messages are cleared and the receiver is
	 * unregistered.
	 */
	protected void releaseResources() {//当服务要停止时调用,用于释放占用的资源
	}

	@Override
	public void onDestroy() {
		// A null token removes every pending callback and message, so no handler runs after
		// destruction.
		mHandlerWorker.removeCallbacksAndMessages(null);
		if (mHashMapLocalBroadcastReceivers != null) {
			mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
		}
		releaseResources();
		super.onDestroy();
	}


	@TargetApi(Build.VERSION_CODES.O)
	private void createChannel() {
		// The channel id and its visible name are both the same constant; creating an existing
		// channel again only updates its name and description.
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Create a channel.
		NotificationChannel notificationChannel = new NotificationChannel(AppCommon.APP_NOTIFICATION_CHANNEL, AppCommon.APP_NOTIFICATION_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT);
		notificationChannel.setDescription("");
		notificationChannel.setLightColor(Color.TRANSPARENT);
		notificationManager.createNotificationChannel(notificationChannel);
	}
	protected void setNotification(int notificationID, Class<?> TargetActivity, String strTitle, String strContent, int iconID) {

		Intent intent = new Intent(this.getApplicationContext(), TargetActivity);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes each call update the same pending intent
		// rather than add another.
		PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );


		// From Android O a notification must name a channel, so the channel is created first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
			mNotificationBuilder = new NotificationCompat.Builder(this, AppCommon.APP_NOTIFICATION_CHANNEL);
		} else {
			mNotificationBuilder = new NotificationCompat.Builder(this.getApplicationContext());
		}

		mNotificationBuilder.setContentTitle(strTitle);
		mNotificationBuilder.setContentText(strContent);
		mNotificationBuilder.setSmallIcon(iconID);
		mNotificationBuilder.setContentIntent(pIntent);
		mNotificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			BitmapFactory.decodeResource(getResources(), iconID);
		}

		mNotification = mNotificationBuilder.build();
		// Calling again with the same id replaces the shown notification.
		startForeground(notificationID, mNotification);
	}
	public String safeGetString(String strKey, String strDefault) {
		String strValue = mSharedPreferences.getString(strKey, strDefault);
		// An empty stored value counts as missing: stored "" with default "en" returns "en".
		if (strValue.equals("")) {// 如果strvalue为空字符串,则用缺省字符替换
			strValue = strDefault;
		}
		return strValue;
	}

	/**
	 * Numbers are stored as strings: stored "abc" with default "5" gives 5, and if neither parses
	 * the result is 0.
	 */
	public int safeGetInt(String strKey, String strDefault) {
		String strValue = mSharedPreferences.getString(strKey, strDefault);
		int nValue = 0;
		try {
			nValue = Integer.valueOf(strValue);
		} catch (Exception e) {
			try {
				nValue = Integer.valueOf(strDefault);
			} catch (Exception e1) {
				nValue = 0;
			}
		}
		return nValue;
	}

	// -------------------------安全取出一个浮点变量-------------------------------------
	public float safeGetFloat(String strKey, String strDefault) {
		// Same fallback as safeGetInt: stored "x" with default "2" gives 2.0, and if neither
		// parses it gives 0.
		String strValue = mSharedPreferences.getString(strKey, strDefault);
		float nValue = 0;
		try {
			nValue = Float.valueOf(strValue);
		} catch (Exception e) {
			try {
				nValue = Float.valueOf(strDefault);
			} catch (Exception e1) {
				nValue = 0;
			}
		}
		return nValue;
	}
}
