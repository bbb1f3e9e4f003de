/*
 * Loads ads for an activity and reveals its start menu after a fixed wait. The constructor must
 * run after the activity's layout is set, because it looks up the banner view and, through
 * hideLoad, the loading overlay and menu buttons. It loads an interstitial and reloads it each
 * time it is closed, loads the banner, and posts hideLoad to run after AD_WAITING. showAD displays
 * the interstitial only if it has finished loading by the time its delay runs out.
 */
package com.ixritec.agecalc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application
{
    private static String TAG = "GAdv";

    public InterstitialAd interstitial;
    /**
     * Milliseconds before hideLoad runs, so the loading overlay stays up for five seconds whether
     * or not any ad has arrived.
     */
    private final int AD_WAITING = 5000;
    
    private Context myActivity;
    Activity activity;
    
    public GAdv(Context myA)
    {
        myActivity = myA;
        // The context passed in must be an Activity, or this cast throws; the banner view and the
        // menu views are found through it.
        activity = (Activity) myActivity;

        //прорисовка рекламного блока        
        interstitial = new InterstitialAd(myActivity);
        interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));    
           

        AdRequest.Builder adRequestBuilder = 
                        new AdRequest.Builder();
 
        // Every id in the testersId array is added as a test device to both the interstitial
        // request and the banner request.
        String[] testers = myActivity.getResources().getStringArray(R.array.testersId);
        
        for(int i=0; i<testers.length; i++)
        {
        	adRequestBuilder.addTestDevice(testers[i]);
        }

        final AdRequest adRequest = adRequestBuilder.build();

        interstitial.setAdListener(new AdListener() {		            
            public void onAdLoaded()
            {                	 
            }
            public void onAdClosed()
            {
           	 // Requesting a new ad with the same request when the interstitial closes keeps one
           	 // ready for the next showAD call.
           	 interstitial.loadAd(adRequest);           	                	
            }
        });
        interstitial.loadAd(adRequest);       

        AdView adView = (AdView)activity.findViewById(R.id.adVi);
          
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        
        for(int i=0; i<testers.length; i++)
            adRequestBannerBuilder.addTestDevice(testers[i]);

        AdRequest adRequestBanner = adRequestBannerBuilder.build();
          
        adView.loadAd(adRequestBanner);
        
        Handler adHdl = new Handler();
        adHdl.postDelayed(new Runnable(){
            public void run()
            {
                hideLoad();
            }
        }, AD_WAITING);
                       
    }

    // показ рекламы с задержкой
    public void showAD(int pause) 
    {        
        Handler addHdl = new Handler();        
        addHdl.postDelayed(new Runnable(){
            @Override
            public void run() {                   	
            	if (interstitial != null && interstitial.isLoaded())
            	{
            		interstitial.show(); 
            	}
            }
        }, pause);        
    }
        
    /**
     * Starts true so the menu buttons are made visible and animated on the first hideLoad only;
     * later calls just hide the overlay.
     */
    private boolean startApp = true;
    public void hideLoad()
    {
    	View loading = activity.findViewById(R.id.loading);
        if (loading != null)
        {
        	loading.setVisibility(View.INVISIBLE);
        	
            if (startApp)
            {
            	activity.findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
            	activity.findViewById(R.id.button2_more).setVisibility(View.VISIBLE);
                startApp = false;
                
                YoYo.with(Techniques.FlipInX).duration(500).playOn(activity.findViewById(R.id.button1_start));
                YoYo.with(Techniques.FlipInX).duration(500).playOn(activity.findViewById(R.id.button2_more));
            }
        }
    }
}
