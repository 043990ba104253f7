package com.bralaria.drivesafe.lib;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SendMessageService extends Service
{
	private String TAG = SendMessageService.class.getName();
	/**
	 * Set from outside this class; respondToSMS sends nothing while it is null.
	 */
	public static SmsMessage[] msg = null;
	PersistentSettings mPersistentVars = null;
	KeyguardManager.KeyguardLock mKeyLock = null;
	PowerManager.WakeLock mWakeLock = null;
	String mPhoneNumber = "";
	static UUID mUUID; 
	public static GPSListener mGPSListener = null; 
	ArrayList<String> mMsgList;
	
	@Override
	public void onCreate() 
	{
		Log.d(TAG, "OnCreate");
		super.onCreate();
		Log.d(TAG, "OnCreate:End");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		startService();
		// The system will not recreate the service if it is killed, so a pending reply is dropped.
		return START_NOT_STICKY;
	}

	private void startService() 
	{
		Log.d(TAG, "startService");
		initMessageService();
		if (PersistentSettings.drivingRespondOn())
		{
			Log.d(TAG, "OnReceive:DrivingRepond On");
			// The listener is static, so one instance is shared across service starts.
			if (mGPSListener == null)
			{
				mGPSListener = new GPSListener(this);
			}
			mGPSListener.setGPSServiceForFastUpdate();
		}
		if (PersistentSettings.autoRespondOn())
		{
			respondToSMS(this);
			Log.d(TAG, "OnReceive:AutoRepond On");
		}
		Log.d(TAG, "startService:End");
	}
	
	static void setNewMessageIndicator(Context cxt, int numNewMessages)
	{
		if (PersistentSettings.allowNotifications())
		{
			NotificationManager nm = (NotificationManager)cxt.getSystemService(Context.NOTIFICATION_SERVICE);
			mUUID = UUID.randomUUID();
			Notification notification = new Notification(R.drawable.icon_notify, "", System.currentTimeMillis());
			Intent notificationIntent = new Intent(cxt, MainActivity.class);
			PendingIntent conetntIntent = PendingIntent.getActivity(cxt, 0, notificationIntent, 0);
			notification.setLatestEventInfo(cxt, cxt.getApplicationContext().getString(R.string.app_name), "", conetntIntent);
			// randomUUID always yields variant 2, so every call posts under id 2 and replaces the
			// previous notification.
			nm.notify(mUUID.variant(), notification);
		}
	}
	
	private void stopService() 
	{
		Log.d(TAG, "stopService");
		FlurryAgent.onEndSession(this);
		if (mGPSListener != null)
		{
			mGPSListener.endGPSService();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}

	public void initMessageService()
	{
		Log.d(TAG, "initMessageService:start");
	    if (mPersistentVars == null)
	    {
	    	mPersistentVars = new PersistentSettings(getApplicationContext());
	    }
    	Log.d(TAG, "initMessageService:end");
	}

	public void respondToSMS(Context cxt)
	{
		Log.d(TAG, "respondToSMS:start");
		
		if (msg != null)
		{
			String totalMessage = "";
			// Parts of a multipart SMS are joined in array order; the sender address is taken from
			// the first part.
			for (int i = 0; i< msg.length;i++)
			{
				totalMessage += msg[i].getDisplayMessageBody();
			}
			
			if (totalMessage != null && totalMessage.length() > 0)
			{
				totalMessage = totalMessage.toLowerCase();
				// Skip replying to other auto replies and to short service numbers
				String sourceOfMessage = msg[0].getOriginatingAddress();
				// The body was lowercased above, so this catches the "Auto Reply: " prefix this
				// service sends, and two phones running it do not answer each other endlessly.
				// Senders of six characters or fewer, such as "12345", get no reply.
				if ((totalMessage.startsWith("auto reply:") == false) && (sourceOfMessage.length() > 6) )
				{
					// sendSMS and the sent-result receiver read this field, so it must be set
					// before the send.
					mPhoneNumber = sourceOfMessage;
					String responseString = "Auto Reply: " + PersistentSettings.getCurrentMessage(cxt);
					 sendSMS(cxt, responseString);
				}
			}
			Log.d("SendMessageService", "respondToSMS:end");
		}
	}

	private void sendSMS(Context cxt, String message)        
	{
		Log.d(TAG, "sendSMS:start");
		
		// The app name keeps this action apart from other apps' plain "SMS_SENT" broadcasts; the
		// delivery action has no such suffix.
		String SENT = "SMS_SENT" + cxt.getApplicationContext().getString(R.string.app_name);        
		String DELIVERED = "SMS_DELIVERED";        
		
		PendingIntent sentPI = PendingIntent.getBroadcast(cxt, 0,new Intent(SENT), PendingIntent.FLAG_ONE_SHOT);        
		   
		PendingIntent deliveredPI = PendingIntent.getBroadcast(cxt, 0,new Intent(DELIVERED), PendingIntent.FLAG_ONE_SHOT);
		
		//---when the SMS has been sent---        
		
		ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>(); 
		sentIntentList.add(sentPI);
		
		ArrayList<PendingIntent> deliveredIntentList = new ArrayList<PendingIntent>();
		deliveredIntentList.add(deliveredPI);
		   
		// Both receivers are registered before the send so that the result broadcasts are not
		// missed.
		cxt.registerReceiver(new ReceiveSMSResult(mPhoneNumber), new IntentFilter(SENT));        
		   
		//---when the SMS has been delivered---        
		cxt.registerReceiver(new BroadcastReceiver(){            
		        @Override            
		        public void onReceive(Context context, Intent intent) {                
		            try
				        {
				                switch (getResultCode())                
				        {   
			                case Activity.RESULT_OK:                    
			                	Toast.makeText(context,"SMS delivered", Toast.LENGTH_SHORT).show();                   
			                	Log.d("SendMessageService", "Result delivered");
			                	// The service stops once a delivery report arrives, whether it
			                	// succeeded or was cancelled.
			                	SendMessageService.this.stopSelf();
				            	break;
				                	
				                case Activity.RESULT_CANCELED:
					                Toast.makeText(context,"SMS not delivered", Toast.LENGTH_SHORT).show();
					                Log.d("SendMessageService", "Result Canceled");
					                SendMessageService.this.stopSelf();
					                break;                            
				        }
				        context.unregisterReceiver(this);
		           }
		        	catch (Exception ex)
		        	{
		        	}
		        }        
		    }, new IntentFilter(DELIVERED));

		
	    try 
		{
			SmsManager sm = SmsManager.getDefault();
			if (mMsgList != null)
			{
				mMsgList.clear();
			}
			// Splits the text into parts that each fit one SMS.
			mMsgList = sm.divideMessage(message);
			sm.sendMultipartTextMessage(mPhoneNumber, null, mMsgList, sentIntentList, deliveredIntentList);
			Map<String,String> msgEvent = new HashMap<String, String>();
			// Only the first part is logged.
			msgEvent.put(TAG, "Message Success: " + mMsgList.get(0));
			FlurryAgent.onEvent(TAG, msgEvent);
		}
		catch (Exception ex)
		{
			// No delivery report comes for a reply that was not sent, so stop here instead.
			Log.e(TAG, "sendSMS failed", ex);
			stopSelf();
		}
		Log.d(TAG, "sendSMS:end");
	}
}
