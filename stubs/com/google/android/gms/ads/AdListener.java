// Stand-in for the ads SDK (not served, not rebuilt): the callbacks GAdv overrides.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdClosed()
    {
    }
}
