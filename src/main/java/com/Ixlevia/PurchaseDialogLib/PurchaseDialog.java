package com.Ixlevia.PurchaseDialogLib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Offers the paid app: shows its name, the stored features and this app's version. The
 * constructor shows the dialog, so callers need not keep it.
 */
public class PurchaseDialog extends Dialog
{
	private String mAppName;
	private String mPaidAppUri;

	public PurchaseDialog(Context context, String appName, String paidAppUri)
	{
		super(context);
		mAppName = appName;
		mPaidAppUri = paidAppUri;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.purchasedialog_lib);
		setTitle(mAppName);

		((TextView) findViewById(R.id._purchase_titleTextView)).setText(mAppName);
		((TextView) findViewById(R.id._purchase_featureTextView1)).setText(PurchaseDialogPreferences.getFeature(getContext(), 1));
		((TextView) findViewById(R.id._purchase_featureTextView2)).setText(PurchaseDialogPreferences.getFeature(getContext(), 2));
		((TextView) findViewById(R.id._purchase_featureTextView3)).setText(PurchaseDialogPreferences.getFeature(getContext(), 3));

		try {
			String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			((TextView) findViewById(R.id._purchase_splashscreenversiontext)).setText(version);
		}
		catch (PackageManager.NameNotFoundException e) {
		}

		((Button) findViewById(R.id._purchase_splashdonate)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPaidAppUri)));
				dismiss();
			}
		});

		((Button) findViewById(R.id._purchase_splashcancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Fetches the publisher's key=value settings from online_data_url on a new thread and stores
	 * the splash frequency, the three features and the ad provider that it serves. Values are only
	 * stored once all of them have been read, so a server that is down or a bad answer leaves every
	 * stored value.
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
					String frequency = data.getProperty("splashfrequency");
					Integer splashFrequency = frequency == null ? null : Integer.valueOf(frequency.trim());
					String provider = data.getProperty("ad_provider");
					PurchaseDialogPreferences.AdProviders adProvider = provider == null ? null : PurchaseDialogPreferences.AdProviders.valueOf(provider.trim());

					if (splashFrequency != null)
						PurchaseDialogPreferences.setSplashFrequency(context, splashFrequency);
					for (int i = 1; i <= 3; i++) {
						String feature = data.getProperty("feature_desc_" + i);
						if (feature != null)
							PurchaseDialogPreferences.setFeature(context, i, feature);
					}
					if (adProvider != null)
						PurchaseDialogPreferences.setAdProvider(context, adProvider);
				}
				catch (Exception e) {
					Log.d("PurchaseDialog", "getOnlineData: " + e);
				}
			}
		};
		fetch.start();
		return fetch;
	}
}
