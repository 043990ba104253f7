/*
 * Stand-in for the ad view of the old Google AdMob SDK (com.google.ads.AdView), which is not served
 * by a public registry. It fetches no ads: it is a plain grey slot of the ad's size.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.mWidthDp * density));
        setMinimumHeight((int) (adSize.mHeightDp * density));
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "loadAd: stand-in, no ad is fetched");
    }
}
