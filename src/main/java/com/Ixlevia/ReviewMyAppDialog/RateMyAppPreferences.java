/*
 * Stores the nag count and nag threshold for the rating prompt in the default SharedPreferences.
 * Each value has two overloads: the one-argument form reads and the two-argument form stores and
 * commits. Both lock on that value's key field and mirror it into a public static field. As in the
 * other preference classes, the static preferences object and editor are created lazily from
 * whichever Context arrives first.
 */
package com.Ixlevia.ReviewMyAppDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RateMyAppPreferences
{
	private static String SET_RATINGS_TO_FALSE = "setratingsonoff";
	private static String RATINGS_NAG_COUNT = "ratingsnagcount";
	private static String RATINGS_NAG_THRESHOLD = "ratingsnagthreshold";
	
	static SharedPreferences mPrefs = null;
	static SharedPreferences.Editor mPrefsEditor = null;
	
	public static boolean mRatingsOnOff;
	public static int mRatingsNagCount = 0;
	public static int mNagThreshold = 0;
	
	private static void initPrefs(Context context)
	{
		if (mPrefs == null)
		{
			mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			mPrefsEditor = mPrefs.edit();
		}
	}
	
	public RateMyAppPreferences(Context baseContext)
	{
		initPrefs(baseContext);				
	}
	
	public static int ratingsNagCount(Context baseContext)
	{
		synchronized (RATINGS_NAG_COUNT)
		{
			initPrefs(baseContext);
			// An unset count reads as 1.
			mRatingsNagCount = mPrefs.getInt(RATINGS_NAG_COUNT, 1);
		}
		return mRatingsNagCount;
	}
	
	public static void ratingsNagCount(Context baseContext, int nagCount)
	{
		synchronized (RATINGS_NAG_COUNT)
		{
			initPrefs(baseContext);
			mRatingsNagCount = nagCount;
			mPrefsEditor.putInt(RATINGS_NAG_COUNT, mRatingsNagCount);
			mPrefsEditor.commit();
		}
	}
	
	/**
	 * Changes only the in-memory field, without a lock and without a commit. A later
	 * ratingsNagCount(context) read replaces it with the stored value: if 2 is stored, increment
	 * makes the field 3 and the next read sets it back to 2, so callers must store the new count
	 * with the two-argument form.
	 */
	public static void increment(Context context)
	{
		initPrefs(context);
		mRatingsNagCount++;
	}
	
	public static void ratingsNagThreshold(Context context, int threshold)
	{
		synchronized (RATINGS_NAG_THRESHOLD)
		{
			initPrefs(context);
			mNagThreshold = threshold;
			mPrefsEditor.putInt(RATINGS_NAG_THRESHOLD, mNagThreshold);
			mPrefsEditor.commit();
		}
	}
	
	public static int ratingsNagThreshold(Context context)
	{
		int retVal;
		
		synchronized (RATINGS_NAG_THRESHOLD)
		{
			initPrefs(context);
			// An unset threshold reads as 1, the same as the count's default.
			mNagThreshold = mPrefs.getInt(RATINGS_NAG_THRESHOLD, 1);
			retVal = mNagThreshold;
		}
		return (retVal);
	}
}
