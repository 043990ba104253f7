package com.Ixlevia.ReviewMyAppDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Asks the user to rate the app. Never stops the reminder for good, later only closes it, and now
 * opens the app's market page.
 */
public class RateMyAppDialog extends Dialog
{
	/** Stored as the nag count to stop the reminder; counting starts at 1 and never reaches it. */
	public static final int NAG_NEVER_AGAIN = -1;

	public RateMyAppDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ratingreminder);
		setTitle(R.string.app_name);

		((Button) findViewById(R.id.dontShowAgain)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RateMyAppPreferences.ratingsNagCount(getContext(), NAG_NEVER_AGAIN);
				dismiss();
			}
		});

		((Button) findViewById(R.id.remindCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		((Button) findViewById(R.id.feedbackNow)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri marketUri = Uri.parse("market://details?id=" + getContext().getPackageName());
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
				RateMyAppPreferences.ratingsNagCount(getContext(), NAG_NEVER_AGAIN);
				dismiss();
			}
		});
	}

	/**
	 * Fetches the publisher's key=value settings from online_data_url on a new thread and stores
	 * ratingsnagthreshold when it is served. A server that is down or a bad answer leaves the stored
	 * value.
	 */
	public static Thread getOnlineData(final Context context)
	{
		final String url = context.getString(R.string.online_data_url);
		Thread fetch = new Thread() {
			public void run() {
				try {
					Properties data = new Properties();
					InputStream in = new URL(url).openStream();
					try {
						data.load(in);
					} finally {
						in.close();
					}
					String threshold = data.getProperty("ratingsnagthreshold");
					if (threshold != null)
						RateMyAppPreferences.ratingsNagThreshold(context, Integer.parseInt(threshold.trim()));
				}
				catch (Exception e) {
					Log.d("RateMyAppDialog", "getOnlineData: " + e);
				}
			}
		};
		fetch.start();
		return fetch;
	}
}
