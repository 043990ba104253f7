/*
 * App widget provider for the options button and the on/off background. onUpdate builds a layout
 * for each widget id, makes the button open MainActivity with that id, picks the background from
 * PersistentSettings' cached flags and pushes the layout through AppWidgetManager. onReceive
 * handles deletion and enabling itself and leaves all other actions to AppWidgetProvider. A Flurry
 * session is started on enable and on every update, and ended in onDeleted.
 */
package com.bralaria.drivesafe.lib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Things used to make the widget work.
 * 
 */
public class SMSWidgetProvider extends AppWidgetProvider {

	String TAG = SMSWidgetProvider.class.getName();

	/**
	 * Keeps the last id that onUpdate processed on this instance; otherwise it is 0, and the
	 * enable branch uses it as is.
	 */
	int mAppWidgetId;



	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("WidgetProvider", "OnReceive");
		final String action = intent.getAction();

		Bundle extras = intent.getExtras();

		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// A broadcast without a valid id is ignored.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(context, new int[] { appWidgetId });
			}

		}
		else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) 
		{

			// Start analytics and load the stored settings.
			FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
			// Constructed only so that the static preferences are loaded; the instance itself is
			// discarded.
			new PersistentSettings(context);


			Intent intentApp = new Intent(context, MainActivity.class);

			intentApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

			// Request code 0 together with FLAG_CANCEL_CURRENT replaces any earlier pending intent
			// made with code 0 for this activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					0 /* no requestCode */, intentApp, PendingIntent.FLAG_CANCEL_CURRENT);


			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sms_widget);    	

			views.setOnClickPendingIntent(R.id.OptionsImageButton, pendingIntent);

			RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.sms_widget);    

			// These are cached static flags rather than fresh reads, so both read false and give
			// background_off until a getter or setter has run in this process.
			if (!PersistentSettings.mAutoRespondOn && !PersistentSettings.mDrivingResponseOn) {
				smallViews.setImageViewResource(R.id.ImageBackground, R.drawable.background_off);
			}
			else {
				smallViews.setImageViewResource(R.id.ImageBackground, R.drawable.background_on);
			}

		}
		else {
			// Other actions, including update broadcasts, go to AppWidgetProvider, which passes
			// them on to onUpdate and the other callbacks.
			super.onReceive(context,intent);
		}
	}


	/**
	 * Update the widget button and background image.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Number of widgets to update
		final int N = appWidgetIds.length;
		Log.d(TAG, "WidgetProvider:OnUpdate - Begin");
		FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
		// With an empty id array nothing is updated, but the Flurry session has still been
		// started.
		for (int i=0; i<N; i++)
		{
			Log.d(TAG, "OnUpdate:Loop");

			mAppWidgetId = appWidgetIds[i];


			Intent intent = new Intent(context, MainActivity.class);

			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);

			// Intents that differ only in their extras count as the same PendingIntent, so the
			// request code is what keeps each widget's intent separate.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					mAppWidgetId /* one per widget, or the next cancels it */, intent, PendingIntent.FLAG_CANCEL_CURRENT);


			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sms_widget);    	

			views.setOnClickPendingIntent(R.id.OptionsImageButton, pendingIntent);

			Log.d(TAG, "OnEnabled: WidgetID = " + String.valueOf(mAppWidgetId));
			Log.d(TAG, "OnEnabled: widgetLayoutID = " + String.valueOf(R.layout.sms_widget));

			Map<String, String> eventParam = new HashMap<String, String>();

			// For example, widget id 5 gives "OnEnabled:WidgetID = 5".
			String eventMessage = String.format("OnEnabled:WidgetID = %d", mAppWidgetId);

			eventParam.put(TAG, eventMessage);

			FlurryAgent.onEvent(TAG, eventParam);

			// Now put the background image on the widget
			if (!PersistentSettings.mAutoRespondOn && !PersistentSettings.mDrivingResponseOn) {
				views.setImageViewResource(R.id.ImageBackground, R.drawable.background_off);
			}
			else {
				views.setImageViewResource(R.id.ImageBackground, R.drawable.background_on);
			}

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(mAppWidgetId, views);
		}

		Log.d("SMSAnsweringMachine", "WidgetProvider:OnUpdate - End");
	}

	/**
	 * Release our consumed resources.
	 */
	@Override
	public void  onDeleted (Context context, int[] appWidgetIds){
		Log.d(TAG, "WidgetProvider:OnDeleted - Start");
		super.onDeleted(context, appWidgetIds);
		// The Flurry session is ended once for each deletion, however many ids are removed.
		FlurryAgent.onEndSession(context);
		Log.d(TAG, "WidgetProvider:OnDeleted - End");	
	}
}
