// Stand-in for the ads SDK (not served, not rebuilt): a load is ready at once, and a shown ad
// counts as closed at once. Each load and show is logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /**
     * The ads SDK throws here if no ad unit ID is set.
     */
    public void loadAd(AdRequest request)
    {
        loaded = true;
        Log.d(TAG, "loaded " + adUnitId + " for " + request);
        if (adListener != null)
            adListener.onAdLoaded();
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        if (!loaded)
            return;
        loaded = false;
        Log.d(TAG, "shown and closed " + adUnitId);
        if (adListener != null)
            adListener.onAdClosed();
    }
}
