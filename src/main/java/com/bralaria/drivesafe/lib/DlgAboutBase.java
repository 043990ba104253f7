package com.bralaria.drivesafe.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DlgAboutBase extends Dialog implements DialogInterface.OnClickListener
{

	DlgAboutBase(Context context)
	{
		super(context);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		Window wnd = this.getWindow();
		// Passing the blur flag as both value and mask sets only that bit and leaves the window's
		// other flags unchanged.
		wnd.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		// The layout must be set before the findViewById lookups below, or they return null.
		setContentView(R.layout.about);
		setTitle("About");
		
		TextView versionText = (TextView) findViewById(R.id.aboutversiontext);
		versionText.setText(R.string.versionstring);

		TextView titleText = (TextView) findViewById(R.id.aboutappnametext);
		titleText.setText(R.string.app_name);

		TextView copyrightText = (TextView) findViewById(R.id.aboutcopyrighttext);
		copyrightText.setText(R.string.copyrightstring);
	
		Button okButton = (Button) findViewById(R.id.aboutok);
		okButton.setOnClickListener(new View.OnClickListener() { 
                     
                    public void onClick(View v) {
                            // The qualified this is needed because a plain this here is the
                            // anonymous click listener, not the dialog.
                            DlgAboutBase.this.dismiss();
                    } 
            });
    }

	public void onClick(DialogInterface dialog, int which)
	{
		this.dismiss();
		
	}
}
