/*
 * Keeps the app's settings in the default SharedPreferences behind static getters and setters, so
 * any class can read them without holding an instance. The constructor must run first, because
 * every static method uses the shared mPrefs and mPrefsEditor it sets, and they are null until
 * then. Each getter reads the stored value with a fixed default and also copies it into a public
 * static field. Each setter updates that field, writes the value and commits at once. Reply texts
 * are kept under "customMessage_" plus an index, and the saved selection chooses which of them
 * getCurrentMessage returns.
 */
package com.bralaria.drivesafe.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.gsm.SmsMessage;

/**
 * Static access to the application's stored preferences.
 */
public class PersistentSettings {

	static final String APPLICATION_NAME = "Driving SMS Answering Machine";

	public static Context mBaseContext;

	/**
	 * The static flags below are caches: they only hold what the last getter or setter call in
	 * this process left, and are false or 0 before any call.
	 */
	public static boolean mAutoRespondOn;
	public static boolean mSystemOn;
	public static boolean mDrivingResponseOn;
	public static int mSplashFrequency;
	public static boolean mRespondToServices;
	public static int mDrivingSpeedMph;
	public static boolean mAllowNotifications;
	private static String mCustomMessage;


	public static String mSavedSelection;

	private static String AUTO_RESPOND_STATE = "autoRespondState";
	private static String SYSTEM_ON_OFF = "systemonoff";
	private static String CUSTOM_MESSAGE = "customMessage";
	private static String SPLASH_FREQUENCY = "splashfrequency";
	private static String AUTO_RESPOND_TO_SERVICES = "autoRespondToServices";
	private static String DRIVING_RESPOND_STATE = "drivingRespondState";
	private static String DRIVING_RESPONSE_SPEED = "drivingResponseSpeed";
	private static String ALLOW_NOTIFICATIONS = "allowNotifications";
	private static String CUSTOM_MESSAGE_ = "customMessage_";
	private static String FEATURE_DESCRIPTION_ = "feature_desc_";
	private static String SAVED_SELECTION = "savedSelection";

	public static SharedPreferences mPrefs = null;
	public static SharedPreferences.Editor mPrefsEditor = null;
	public static SmsMessage[] msg = null;
	public static int mMissedTexts = 0;
	
	public static final int mNumberOfCustomMessages = 3;

	/**
	 * Each construction replaces the shared preferences and editor for the whole process, so the
	 * last context passed in is the one every static method uses.
	 */
	public PersistentSettings(Context newContext) {
		mBaseContext = newContext;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mBaseContext);
		mPrefsEditor = mPrefs.edit();
	}


	public static boolean respondToServices(){
		mRespondToServices = mPrefs.getBoolean(AUTO_RESPOND_TO_SERVICES, false);		
		return mRespondToServices;
	}

	public static void respondToServices(boolean newVal){
		mRespondToServices = newVal;
		mPrefsEditor.putBoolean(AUTO_RESPOND_TO_SERVICES, mRespondToServices);
		// commit writes synchronously and returns whether it succeeded; the result is ignored here
		// and in the other setters.
		mPrefsEditor.commit();
	}

	/**
	 * Defaults differ per flag: auto respond, driving response and notifications default to true,
	 * while system on and respond to services default to false.
	 */
	public static boolean autoRespondOn(){
		mAutoRespondOn = mPrefs.getBoolean(AUTO_RESPOND_STATE, true);		
		return mAutoRespondOn;
	}

	public static void autoRespondOn(boolean newVal){
		mAutoRespondOn = newVal;
		mPrefsEditor.putBoolean(AUTO_RESPOND_STATE, mAutoRespondOn);
		mPrefsEditor.commit();
	}

	public static boolean systemOn(){
		mSystemOn = mPrefs.getBoolean(SYSTEM_ON_OFF, false);		
		return mSystemOn;
	}

	public static void systemOn(boolean newVal){
		mSystemOn = newVal;
		mPrefsEditor.putBoolean(SYSTEM_ON_OFF, mSystemOn);
		mPrefsEditor.commit();
	}

	public static boolean drivingRespondOn(){
		mDrivingResponseOn = mPrefs.getBoolean(DRIVING_RESPOND_STATE, true);		
		return mDrivingResponseOn;
	}

	public static void drivingRespondOn(boolean newVal){
		mDrivingResponseOn = newVal;
		mPrefsEditor.putBoolean(DRIVING_RESPOND_STATE, mDrivingResponseOn);
		mPrefsEditor.commit();
	}

	public static void drivingSpeed(int newVal){
		mDrivingSpeedMph = newVal;
		mPrefsEditor.putInt(DRIVING_RESPONSE_SPEED, mDrivingSpeedMph);
		mPrefsEditor.commit();
	}

	public static int drivingSpeed(){
		// Falls back to 20 when no speed has been stored.
		mDrivingSpeedMph = mPrefs.getInt(DRIVING_RESPONSE_SPEED, 20);
		return mDrivingSpeedMph;
	}	

	public static void setSplashFrequency(int value) {
		mSplashFrequency = value;
		mPrefsEditor.putInt(SPLASH_FREQUENCY, value);
		mPrefsEditor.commit();		
	}

	/**
	 * The stored int is boxed into an Integer on return, and it defaults to 1.
	 */
	public static Integer getSplashFrequency() {
		mSplashFrequency = mPrefs.getInt(SPLASH_FREQUENCY, 1);
		return mSplashFrequency;
	}

	public static void setFeature(int featureNumber, String feature) {
		mPrefsEditor.putString(FEATURE_DESCRIPTION_ + featureNumber, feature);
		mPrefsEditor.commit();		
	}

	public static String getFeature(int featureNumber) {
		// For example, featureNumber 2 reads the key "feature_desc_2", and an empty string comes
		// back when nothing is stored there.
		return mPrefs.getString(FEATURE_DESCRIPTION_ + featureNumber, "");
	}

	public static boolean allowNotifications() {
		mAllowNotifications = mPrefs.getBoolean(ALLOW_NOTIFICATIONS, true);
		return mAllowNotifications;
	}

	public static boolean allowNotifications(boolean newVal) {
		mAllowNotifications = newVal;
		mPrefsEditor.putBoolean(ALLOW_NOTIFICATIONS, mAllowNotifications);
		mPrefsEditor.commit();		
		// Returns the value that was passed in, not a fresh read.
		return mAllowNotifications;
	}



	/*
	 * In App Selection Functions
	 */


	/*
	 * Stores a single custom message; the index is not used.
	 */
	public static void customMessage(String newVal, int index) {
		mCustomMessage = newVal;
		mPrefsEditor.putString(CUSTOM_MESSAGE, mCustomMessage);
		mPrefsEditor.commit();
	}

	public static int getCurrentSelection() {
		// The selection is stored as a string and defaults to "1"; Integer.valueOf throws
		// NumberFormatException if the stored text is not a number.
		mSavedSelection = mPrefs.getString(SAVED_SELECTION, "1");
		return Integer.valueOf(mSavedSelection);
	}


	public static void setCurrentSelection(int selection) {
		// Stored as text so that getCurrentSelection can parse it back; selection 2 becomes "2".
		String sel = String.valueOf(selection);
		mPrefsEditor.putString(SAVED_SELECTION, sel);
		mPrefsEditor.commit();
	}

	public static String getCustomMessage(int index, String defaultMessage) {
		String customMessageTag = CUSTOM_MESSAGE_ + String.valueOf(index);

		// The caller's default is returned only when nothing is stored under
		// customMessage_<index>.
		return mPrefs.getString(customMessageTag, defaultMessage);
	}

	public static String getCustomMessage(Context context, int index) {
		String retVal = "";
		// Only indexes 1 and 2 have resource defaults; any other index falls back to an empty
		// string.
		if (index == 1)	{
			retVal = context.getResources().getString(R.string.default_driving_message);

		}
		else if (index == 2)
		{
			retVal = context.getResources().getString(R.string.default_always_message);
		}

		String customMessageTag = CUSTOM_MESSAGE_ + String.valueOf(index);

		// A stored message always takes priority over the resource default.
		return mPrefs.getString(customMessageTag, retVal);
	}

	public static void setCustomMessage(int index, String newMessage) {
		String customMessageTag = CUSTOM_MESSAGE_ + String.valueOf(index);

		mPrefsEditor.putString(customMessageTag, newMessage);
		mPrefsEditor.commit();
	}

	public static String getCurrentMessage(Context context) {
		// With no saved selection this reads index 1, so it returns customMessage_1 or, if that
		// key is absent, the default driving message.
		return getCustomMessage(context, getCurrentSelection());
	}
}
