/*
 * Watches GPS speed for either an Activity or SendMessageService. Once a reported speed is above
 * the stored driving-speed threshold, it has the service reply to the pending SMS. The service
 * constructor reads that threshold, and setGPSServiceForFastUpdate registers this object for
 * updates. Updates stop after a reply or after every fourth fix, and must be registered again to
 * resume. The Activity constructor is used for checkGPSServiceForAvailability and for showing the
 * GPS settings prompt. Provider and status callbacks are logged and sent as Flurry events.
 */
package com.bralaria.drivesafe.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GPSListener implements LocationListener {
	
	/**
	 * Also used as the Flurry event name and as the key of each event's parameter map.
	 */
	String TAG = "DrivingSMSAnsweringMachine:GPSListener";
	
	private Activity mCallingActivity = null;
	private LocationManager mLocationManager;
	private Location mLastLocation;
	private SendMessageService mSMSMessageService;
	/**
	 * Read once in the service constructor, so later changes to the setting are not seen. It is
	 * compared directly with Location.getSpeed, which is in metres per second.
	 */
	private int mSavedThresholdSpeed;
	private int mLocationCounter;
	private float mSpeed;
	private float mAccuracy;
	
	public GPSListener(Activity callingActivity) {
		this.mCallingActivity = callingActivity;
	}
	
	public GPSListener(SendMessageService messageService) {
		mSMSMessageService = messageService;
		// Makes sure the service has a PersistentSettings before the static drivingSpeed() read on
		// the next line.
		if (mSMSMessageService.mPersistentVars == null)
			mSMSMessageService.mPersistentVars = new PersistentSettings(messageService);
		mSavedThresholdSpeed = PersistentSettings.drivingSpeed();
	} 
	
	public void checkGPSServiceForAvailability()
	{
		if (mCallingActivity != null)
		{
			mLocationManager = (LocationManager) mCallingActivity.getSystemService(Context.LOCATION_SERVICE);
			// Registering and at once unregistering delivers no fixes and only exercises the GPS
			// provider. Any exception it raises reaches the caller, because nothing here catches
			// it.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, this);
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
	}
	
	void setGPSServiceForFastUpdate()
	{

		try {
			mLocationManager = (LocationManager) mSMSMessageService.getSystemService(Context.LOCATION_SERVICE);
			// Asks for fixes at least 3000 ms and 1 metre apart.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1, this);
		}
		catch (Exception e) {
			// If registration fails, the user is asked whether to open the security settings; the
			// positive button runs posNotificationListener.
			_afxLib.AfxMessageBox(mSMSMessageService,
					"GPS Service Disabled",
					"Display security screen to 'Turn on GPS Satellites'?  You will not be able to use the features of this app without turning on this android setting.",
					posNotificationListener, null);
		}
		Log.d(TAG, String.format("setGPSServiceForFastUpdate"));
	}
	
	public void endGPSService() {
		
		// The service is used when it was supplied, and otherwise the Activity.
		if (mSMSMessageService == null)
			mLocationManager = (LocationManager) mCallingActivity.getSystemService(Context.LOCATION_SERVICE);
		else
			mLocationManager = (LocationManager) mSMSMessageService.getSystemService(Context.LOCATION_SERVICE);
		
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);

		Log.d(TAG, String.format("endGPSService"));
	}
	
	/**
	 * This is called when the GPS Service provides location information
	 */
	@Override
	public void onLocationChanged(Location location) {

		mLastLocation = location;
		mSpeed = location.getSpeed();
		// Without an accuracy, the value from the last fix that had one is kept.
		if (location.hasAccuracy())
			mAccuracy = location.getAccuracy();
		
		// Logs the fix count as it was before this fix is counted.
		Log.d(TAG, String.format("onLocationChanged:Location Change = %d", mLocationCounter));
		Log.d(TAG, String.format("onLocationChanged:AgerageSpeed = %f", mSpeed));

		Map<String,String> eventParam = new HashMap<String,String>();
		String formattedString = String.format("onLocationChanged:AgerageSpeed = %f", mSpeed);
		eventParam.put(TAG, formattedString);
		FlurryAgent.onEvent(TAG, eventParam);

		// The comparison is strict: with a threshold of 10, a speed of 12.5 sends the reply, but
		// exactly 10 does not.
		if (mSpeed > mSavedThresholdSpeed)
		{
            mSMSMessageService.respondToSMS(mSMSMessageService);
			FlurryAgent.onEvent(TAG + " " + "onLocationChanged:MessageSent");
            // Removing the updates means at most one reply per registration. Speed is reset and
            // the new-message indicator is cleared after the reply.
            endGPSService();
            mSpeed = 0;
            SendMessageService.setNewMessageIndicator(mSMSMessageService, 0);
		}

		mLocationCounter++;
		// The counter goes up on every fix. On the fourth fix it reaches 4, so updates stop and it
		// resets to 0. It is not reset after a reply, so the count carries over into the next
		// registration.
		if (mLocationCounter > 3)
		{
			endGPSService();
			mLocationCounter = 0;
		}
	}
	
	/**
	    * Prompt the user to enable GPS.
	    */
	DialogInterface.OnClickListener posNotificationListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Opens the security settings screen so the user can turn GPS on, from whichever
			// owner built this listener; a start from the service needs a new task.
			Intent securityIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
			if (mCallingActivity != null)
				mCallingActivity.startActivity(securityIntent);
			else
				mSMSMessageService.startActivity(securityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	   };
	
	@Override
	public void onProviderDisabled(String provider) {

		// The prompt is shown only for the Activity owner; for the service owner the disable is
		// only reported as an event.
		if (mCallingActivity != null)
		{
			_afxLib.AfxMessageBox(mCallingActivity,
					"GPS Service Disabled",
					"Display security screen to 'Turn on GPS Satellites'?  You will not be able to use the features of this app without turning on this android setting.",
					posNotificationListener, null);
		}
    	Map<String,String> eventParam = new HashMap<String,String>();
    	String formattedString = String.format("onProviderDisabled:Provider = %s", provider);
		eventParam.put(TAG, formattedString);
		FlurryAgent.onEvent(TAG, eventParam);
	}

	@Override
	public void onProviderEnabled(String provider) {

		Log.d(TAG, String.format("onProviderEnabled:Provider = %s", provider));

		Map<String,String> eventParam = new HashMap<String,String>();
		String formattedString = String.format("onProviderEnabled:Provider = %s", provider);
		eventParam.put(TAG, formattedString);
		FlurryAgent.onEvent(TAG, eventParam);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		Log.d(TAG, String.format("onStatusChanged:Status Change = %s", provider));

		Map<String,String> eventParam = new HashMap<String,String>();
		// Only the provider name is reported; the status code and extras are not included.
		String formattedString = String.format("onProviderDisabled:Provider = %s", provider);
		eventParam.put(TAG, formattedString);
		FlurryAgent.onEvent(TAG, eventParam);
	}
}
