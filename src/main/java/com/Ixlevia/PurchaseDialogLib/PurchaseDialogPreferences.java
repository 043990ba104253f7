/*
 * Stores three settings in the app's default SharedPreferences: a splash frequency, numbered
 * feature description strings, and an ad provider kept by its enum name. Every method and the
 * constructor first create one shared static preferences object and editor if none exists yet, so
 * any of them may be the first call. The get and set methods for a setting lock on that setting's
 * key field. Each setter commits at once, and the splash and ad-provider getters also copy what
 * they read into public static fields.
 */
package com.Ixlevia.PurchaseDialogLib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PurchaseDialogPreferences
{
	private static String SPLASH_FREQUENCY = "splashfrequency";
	private static String FEATURE_DESCRIPTION_ = "feature_desc_";
	private static String AD_PROVIDER = "ad_provider";
	
	/**
	 * Shared by all callers and created only once, so the Context passed on the first call decides
	 * which preferences are used and later Context arguments are ignored.
	 */
	static SharedPreferences mPrefs = null;
	static SharedPreferences.Editor mPrefsEditor = null;
	
	public static int mSplashFrequency = 0;
	public static AdProviders mAdProvider;
	
	public enum AdProviders { AP_ADMOB, AP_MOBCLIX };
	
	private static void initPrefs(Context context)
	{
		if (mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			mPrefsEditor = mPrefs.edit();
		}
	}
	
	public PurchaseDialogPreferences(Context baseContext)
	{
		initPrefs(baseContext);				
	}
	
		
	public static void setSplashFrequency(Context context, int value)
	{
		// Locks on the key's String object, so splash reads and writes are serialized against each
		// other but not against the feature or ad-provider methods.
		synchronized (SPLASH_FREQUENCY)
		{
			initPrefs(context);
			mSplashFrequency = value;
			mPrefsEditor.putInt(SPLASH_FREQUENCY, value);
			mPrefsEditor.commit();
		}
	}
	
	public static Integer getSplashFrequency(Context baseContext)
	{
		synchronized (SPLASH_FREQUENCY)
		{
			initPrefs(baseContext);
			// If the value was never stored this gives 1, not the field's initial 0.
			mSplashFrequency = mPrefs.getInt(SPLASH_FREQUENCY, 1);
		}
		return mSplashFrequency;
	}
	
	public static void setFeature(Context context, int featureNumber, String feature)
	{
		synchronized (FEATURE_DESCRIPTION_)
		{
			initPrefs(context);
			// The key is the prefix plus the number, so feature 3 is stored under
			// "feature_desc_3".
			mPrefsEditor.putString(FEATURE_DESCRIPTION_  +featureNumber,feature);
			mPrefsEditor.commit();
		}
	}
	
	public static String getFeature(Context baseContext, int featureNumber)
	{
		synchronized (FEATURE_DESCRIPTION_)
		{
			initPrefs(baseContext);
			// An unset feature comes back as a single space rather than null or an empty string.
			return mPrefs.getString(FEATURE_DESCRIPTION_ +featureNumber, " ");
		}
	}
	
	public static AdProviders getAdProvider(Context context)
	{
		synchronized (AD_PROVIDER)
		{
			initPrefs(context);
			// The provider is stored by enum name, and ADMOB is returned when nothing is stored; a
			// stored name that matches no constant makes valueOf throw IllegalArgumentException.
			String retVal = mPrefs.getString(AD_PROVIDER, AdProviders.AP_ADMOB.toString());
			mAdProvider = AdProviders.valueOf(retVal);
			return(mAdProvider);
		}
	}
	
	public static void setAdProvider(Context context, AdProviders newVal)
	{
		synchronized (AD_PROVIDER)
		{
			initPrefs(context);
			mPrefsEditor.putString(AD_PROVIDER, newVal.toString());
			mPrefsEditor.commit();
		}
	}
}
