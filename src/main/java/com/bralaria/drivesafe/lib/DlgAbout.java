/*
 * Adds a donate button to the base About dialog that opens a market search URI through an
 * ACTION_VIEW intent.
 */
package com.bralaria.drivesafe.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DlgAbout extends DlgAboutBase implements DialogInterface.OnClickListener
{

	public DlgAbout(Context context)
	{
		super(context);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This must run first, because the base onCreate sets the content view; findViewById
        // before that would return null.
        super.onCreate(savedInstanceState);
		Button donateButton = (Button) findViewById(R.id.donate);
		donateButton.setOnClickListener(new View.OnClickListener() { 
                     
                    public void onClick(View v) {
                            String MARKET_URI = "http://market.android.com/search?q=pub:\"Sample Publisher\"";
                    		Uri marketUri = Uri.parse(MARKET_URI);
                    		
                    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    		// The intent is started from the dialog's own context, and no
                    		// activity-not-found case is handled here.
                    		getContext().startActivity(marketIntent); 
                            
                    } 
            });
    }

}
