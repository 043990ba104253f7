/*
 * Handles the system's SMS_RECEIVED broadcast. It loads the settings, stops if the stored system
 * switch is off, turns the PDUs in the intent into SmsMessage objects and passes them to
 * SendMessageService through a static field before starting that service. Any exception on this
 * path is reported to Flurry as one event per stack frame.
 */
package com.bralaria.drivesafe.lib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives incoming SMS and hands them to SendMessageService for a reply.
 */
public class SMSBroadcastEngine extends BroadcastReceiver {

	String TAG = "DrivingSMSAnsweringMachine:SMSBroadcaseEngine";

	/**
	 * Created on the first SMS this receiver instance handles; creating it sets up
	 * PersistentSettings' static preferences.
	 */
	PersistentSettings mPersistentVars = null;

	boolean turnedOffKeylock = false;

	String SENT = "SMS_SENT";
	String DELIVERED = "SMS_DELIVERED";

	/**
	 * Returns null when there is no "pdus" extra or when any conversion fails, because the
	 * exception is swallowed; for example, a missing extras bundle ends up here as null.
	 */
	private SmsMessage[] getMessagesFromIntent(Intent intent) {
		SmsMessage retMsgs[] = null;
		Bundle bdl = intent.getExtras();
		try{
			Object pdus[] = (Object [])bdl.get("pdus");
			if(pdus != null){
				retMsgs = new SmsMessage[pdus.length];
				for(int n=0; n < pdus.length; n++) {
					byte[] byteData = (byte[])pdus[n];
					retMsgs[n] = SmsMessage.createFromPdu(byteData);

				}
			}
		}
		catch(Exception e){
		}
		return retMsgs;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"OnReceive:Start");
		if (intent != null)
		{
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
	
				try
				{
					
					// This has to come before systemOn, which reads the static preferences that
					// the constructor sets.
					if (mPersistentVars ==null)
					{
						mPersistentVars = new PersistentSettings(context);
					}
	
					// If the system is turned off exit immediately.
					if (!PersistentSettings.systemOn()) {
						return;
					}

					
					Log.d(TAG,"OnReceive");


					
					SmsMessage [] retMsgs = getMessagesFromIntent(intent);


					if (retMsgs == null)
					{
						return;
					}

					// The messages are set before the service starts so that they are in place
					// when it runs; a later SMS replaces this static field.
					SendMessageService.msg = retMsgs;
					Intent sendResponseIntent = new Intent(context, SendMessageService.class);
					Log.d(TAG,"OnReceive:startService");
					// A null ComponentName means no such service was found; the result is only
					// logged.
					ComponentName name = context.startService(sendResponseIntent);
					if (name == null)
					{
						Log.d(TAG,"OnReceive:startService:failure");
					}
					else
					{
						Log.d(TAG,"OnReceive:startService:success");
					}
				}
				catch (Exception exception)
				{
					FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");

					// Report every stack frame of the failure as an analytics event.
					StackTraceElement[] stackTrace = exception.getStackTrace();
					for (StackTraceElement element: stackTrace) {
						String fileName = "File Name = " + element.getFileName();
						String methodName = " Method Name = " + element.getMethodName();
						String lineNumber = " Line Number " + String.valueOf(element.getLineNumber());
						Map<String, String> errorData = new HashMap<String, String>();

						// Each frame gets its own map, keyed by the exception's message, and is
						// sent as a separate event.
						errorData.put(exception.getLocalizedMessage(), fileName + methodName + lineNumber);
						FlurryAgent.onEvent("SMSBroadcastEngine:Error", errorData);
					}

					FlurryAgent.onEndSession(context);

				}
				
			}
			Log.d("SMSBroadcastEngine","OnReceive:End");
		}
	}
}
