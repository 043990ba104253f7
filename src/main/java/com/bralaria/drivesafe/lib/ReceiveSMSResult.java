package com.bralaria.drivesafe.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Records an auto reply in the sent box once it has been sent.
 */
public class ReceiveSMSResult  extends BroadcastReceiver {

	static final String TAG = "ReceiveSMSResult";
	
	static PersistentSettings settings = null;

	private String mPhoneNumberToRespondTo = "";


	ReceiveSMSResult(String phoneNumber){
		mPhoneNumberToRespondTo = phoneNumber;

	}	



	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Only a successful send is recorded. Other result codes record nothing, and the receiver
		// is unregistered whatever the result.
		switch(getResultCode()) {   

		case Activity.RESULT_OK:
			Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
			Log.d(TAG, "Result SMS Sent");

			try {
				SmsManager sms = SmsManager.getDefault();

				String msgBody = "";

				// The text is re-read and split when the result arrives, so it reflects the
				// selection at that moment. Each part becomes its own sent-box row, and only the
				// first gets the "Auto Reply: " prefix.
				ArrayList<String> outboundMsg = sms.divideMessage(PersistentSettings.getCurrentMessage(context));

				for (int i=0; i < outboundMsg.size(); i++) {
					if (i == 0)
					{
						msgBody = "Auto Reply: " + outboundMsg.get(i);
					}
					else
					{
						msgBody = outboundMsg.get(i);
					}

					// type 2 stores the part as a sent message
					ContentValues values = new ContentValues();
					values.put("address", mPhoneNumberToRespondTo);
					values.put("body", msgBody);
					values.put("type", 2);
					context.getContentResolver().insert(Uri.parse("content://sms"), values);
				}
			} catch (Exception except) {
				Log.e(TAG, "Recording the auto reply failed", except);
			}
			break;

		} 

		// don't forget to un-register
		// the receiver after using it!!!
		context.unregisterReceiver(this);
	}
}
