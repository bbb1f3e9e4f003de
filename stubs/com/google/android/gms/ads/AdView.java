// Stand-in for the ads SDK (not served, not rebuilt): the banner is a plain coloured strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
    private static final String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#FFD54F"));
    }

    /**
     * This only logs; unlike the ads SDK, nothing is fetched.
     */
    public void loadAd(AdRequest request)
    {
        Log.d(TAG, "banner loaded for " + request);
    }
}
