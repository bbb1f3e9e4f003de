/*
 * Runs the single screen of the age calculator: the user picks a date and a time, and on
 * confirmation the span from that moment to now is shown in days, years, months, hours and
 * minutes, with word forms chosen by plurals. onCreate sizes the views from the display's height
 * and width. The yesClick flag gates input: startGame, myfinish and repeat clear it, and GameState
 * sets it back through the three callback methods when each of its transitions ends. countGames
 * decides which ad is shown after a result or on repeat, and onFinishGameEnd captures the result
 * panel as a bitmap for the share buttons.
 */
package com.ixritec.agecalc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends ActionBarActivity implements GameState.GameStateCallback
{    
    private static final String TAG = "MainActivity";
    
    public SendStat WAStat;
    public Share shareAll;
    public SFun sFun;
    public GameState gameState;
    
    public Bitmap bitmap_share;  

    /**
     * While false, the start, more and share buttons do nothing, and myfinish and repeat return at
     * once.
     */
    private boolean yesClick = true;
    /**
     * showAdv stays true after the first SendStat ad, so that ad appears at most once while this
     * activity lives.
     */
    private boolean startGame = true, showAdv = false, endGame = false;
    /**
     * Each flag is set when its picker is opened, not when a value is confirmed; the ok button
     * acts only when both are true.
     */
    private boolean chooseDate = false, chooseTime = false;

    /**
     * Incremented on each start; its parity picks which ad myfinish and repeat show.
     */
    private int countGames = 0;
    
    private int shw, shh;
    
    private String share_link = "";
    private String sharerText;
    
    public GAdv adV;
    
    final Handler timerHdl = new Handler();
    /**
     * Calls myfinish when run; repeat removes any pending post of it from timerHdl.
     */
    final Runnable timerRun = new Runnable() {
        public void run() {
            myfinish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Window features must be requested before setContentView, so this request and the flags
        // come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.activity_main);    
        
        // GAdv looks up views in the layout, so it is built only after setContentView.
        adV =  new GAdv(this);
        
        shareAll =  new Share(this);
        WAStat = new SendStat(this);
        WAStat.requestData();               
              
        sFun = new SFun(this);
        
        gameState = new GameState(this); 
        gameState.setCallback(this);    
        
        share_link = getResources().getString(R.string.share_link);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        int displayH = displaymetrics.heightPixels;
        int displayW = displaymetrics.widthPixels;
        Log.d(TAG,"display: " + String.valueOf(displayW) + " " + String.valueOf(displayH));
        
        // The text sizes below are fractions of the display height in pixels: on a 1920 px tall
        // screen the digits get 0.055 × 1920 = 105.6 px, and the date and time get 63.36 px.
        shw = displayW;
        shh = displayH;
        
        ( (TextView) findViewById(R.id.digits) ).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.055*displayH)); 

        ( (TextView) findViewById(R.id.share_text) ).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.040*displayH));  
        ( (TextView) findViewById(R.id.share_text2) ).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025*displayH));

        ( (TextView) findViewById(R.id.date) ).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.033*displayH));   
        ( (TextView) findViewById(R.id.time) ).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.033*displayH));
                        
        BitmapDrawable bd1 = (BitmapDrawable) this.getResources().getDrawable(R.mipmap.button1);
        // Height over width of the button image, so the scaled button keeps the image's
        // proportions.
        float bRatio1 = (float)bd1.getBitmap().getHeight() / bd1.getBitmap().getWidth(); // ratio
        
        BitmapDrawable bd2 = (BitmapDrawable) this.getResources().getDrawable(R.mipmap.button2);
        float bRatio2 = (float)bd2.getBitmap().getHeight() / bd2.getBitmap().getWidth(); // ratio
        
        BitmapDrawable bd3 = (BitmapDrawable) this.getResources().getDrawable(R.mipmap.ok);
        float bRatio3 = (float)bd3.getBitmap().getHeight() / bd3.getBitmap().getWidth(); // ratio
        
        // Buttons are 40% of the display height wide, and their height follows the image ratio:
        // with shh 1920 and a ratio of 0.25, the start button is 768 by 192 px.
        findViewById(R.id.button1_start).getLayoutParams().width = (int) (0.40*shh);
        findViewById(R.id.button1_start).getLayoutParams().height = (int) (0.40*shh*bRatio1);
        
        findViewById(R.id.button2_more).getLayoutParams().width = (int) (0.40*shh);
        findViewById(R.id.button2_more).getLayoutParams().height = (int) (0.40*shh*bRatio2);
        
        findViewById(R.id.ok).getLayoutParams().height = (int) (0.40*shh*bRatio3);
           
        // The result panel is a square whose side is 80% of the display width, 864 px on a 1080 px
        // wide screen.
        findViewById(R.id.share_inner).getLayoutParams().width = (int)(0.8*shw);
        findViewById(R.id.share_inner).getLayoutParams().height = (int)(0.8*shw);
        
        findViewById(R.id.date).getLayoutParams().width = (int)(0.60*shw);
        findViewById(R.id.time).getLayoutParams().width = (int)(0.60*shw);
   
        
        
        // Each share button passes the captured bitmap, a tag naming the target and the text built
        // in myfinish; bitmap_share and sharerText stay null until a result has been shown.
        findViewById(R.id.vk).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (yesClick)
                    shareAll.shareButtons(bitmap_share, "vk", sharerText);                
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (yesClick)
                    shareAll.shareButtons(bitmap_share,"share", sharerText);
            }
        });
        findViewById(R.id.in).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (yesClick)
                    shareAll.shareButtons(bitmap_share,"in", sharerText);                
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (yesClick)
                    shareAll.shareButtons(bitmap_share,"save", sharerText); 
            }
        });
        
        findViewById(R.id.repeat).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {  
                repeat();                
            }
        });
        
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {  
                repeat();                
            }
        });
                        
        // These empty listeners make the views consume taps, so touches do not fall through to the
        // controls beneath them.
        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
        
        findViewById(R.id.topbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });
          
        findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {  
                
                if (yesClick)
                    startGame();                
            }
        });
                
        findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (yesClick)
                {
                    try 
                    {      
                        // The store app's scheme is tried first; if no activity handles it, the
                        // same search opens as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, 
                                Uri.parse("market://search?q=pub:ExampleStudio"))); 
                    } 
                    catch (ActivityNotFoundException anfe) 
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/search?q=pub:ExampleStudio")));
                    }
                }
            }
        });
        
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both flags are set when the pickers open, so a tap before both pickers have been
                // opened does nothing.
                if (chooseDate && chooseTime)
                {
                    // The date and time texts are joined with a space and must match the pattern
                    // below, for example 05-03-2000 14:30.
                    String strThatDay = ((TextView)findViewById(R.id.date)).getText()+" "+((TextView)findViewById(R.id.time)).getText();

                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                    Date d = null;
                    try {
                        d = formatter.parse(strThatDay);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar thatDay = Calendar.getInstance();
                    thatDay.setTime(d);

                    Calendar today = Calendar.getInstance();
                    // Milliseconds from the chosen moment to now; each unit below is derived from
                    // the whole span, not from a remainder.
                    long diff =  today.getTimeInMillis() - thatDay.getTimeInMillis();

                    long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                    long hours = TimeUnit.MILLISECONDS.toHours(diff);
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    // Years and months come from days by fixed divisors: 800 days gives 2 years
                    // and 26 months, and both are shown as totals side by side.
                    long years = days/365L;
                    long months = days/30L;

                    String dd = "", yy = "", HH = "", MM = "", mm = "";

                    // A future moment gives negative counts: they are shown as 0, so they are
                    // clamped before the word forms are picked.
                    if (days < 0) days = 0;
                    if (years < 0) years = 0;
                    if (months < 0) months = 0;
                    if (hours < 0) hours = 0;
                    if (minutes < 0) minutes = 0;

                    // plurals yields 1, 2 or 5, which selects the resource ending in 1, 2 or 3;
                    // for 23 days it yields 2, so days2 is used.
                    if (plurals(days) == 1)
                    {
                        dd = getString(R.string.days1);
                    }
                    else if (plurals(days) == 2)
                    {
                        dd = getString(R.string.days2);
                    }
                    else
                    {
                        dd = getString(R.string.days3);
                    }

                    if (plurals(years) == 1)
                    {
                        yy = getString(R.string.years1);
                    }
                    else if (plurals(years) == 2)
                    {
                        yy = getString(R.string.years2);
                    }
                    else
                    {
                        yy = getString(R.string.years3);
                    }

                    if (plurals(hours) == 1)
                    {
                        HH = getString(R.string.hours1);
                    }
                    else if (plurals(hours) == 2)
                    {
                        HH = getString(R.string.hours2);
                    }
                    else
                    {
                        HH = getString(R.string.hours3);
                    }

                    if (plurals(minutes) == 1)
                    {
                        mm = getString(R.string.minutes1);
                    }
                    else if(plurals(minutes) == 2)
                    {
                        mm = getString(R.string.minutes2);
                    }
                    else
                    {
                        mm = getString(R.string.minutes3);
                    }

                    if (plurals(months) == 1)
                    {
                        MM = getString(R.string.months1);
                    }
                    else if(plurals(months) == 2)
                    {
                        MM = getString(R.string.months2);
                    }
                    else
                    {
                        MM = getString(R.string.months3);
                    }

                    ((TextView) findViewById(R.id.share_text)).setText(" "+days+" "+ dd);
                    ((TextView) findViewById(R.id.share_text2)).setText(" "+years+" "+yy+", "+months+" "+MM+"\n"+hours+" "+HH+"\n"+minutes+" "+mm);

                    // Hands off to myfinish, which does nothing while a transition is still under
                    // way.
                    myfinish();
                }
            }
        });
        
    }

    public void dateClick(View v)
    {
        DialogFragment dateDialog = new DatePickerFragment();
        dateDialog.show(getSupportFragmentManager(), "datePicker");
        // The flag is set as soon as the dialog is shown, even if it is then dismissed without a
        // choice.
        chooseDate = true;
    }

    public void timeClick(View v)
    {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
        chooseTime = true;
    }

    public void startGame()
    {
        // Input stays blocked until onStartGameEnd; the count is raised afterwards, so myfinish
        // sees 1 after the first start.
        yesClick = false; // блокируем последующие нажатия на кнопки
        gameState.startGame();
        startGame = true; // игра была начата
        countGames++;
    }
    
    public void myfinish()
    {
        
        if (yesClick)
        {   
            // Ad choice by countGames: an odd count shows the interstitial after 1 s, the first
            // even count shows the SendStat ad after 2 s, and later even counts show none, so
            // games 1 to 4 give interstitial, SendStat, interstitial, nothing.
            if (countGames%2 == 0 && !showAdv)
            {
                showAdv = true; // показали только один раз  
                
                WAStat.showAD(2000);
                
            }
            else if(countGames%2 != 0)
            {
                adV.showAD(1000);

            }
            // Cleared before finishGame, so a second tap or timerRun cannot start another finish;
            // onFinishGameEnd sets it back.
            yesClick = false; // блокируем последующие нажатия на кнопки
            
            endGame = true;

            gameState.finishGame();

            // Built from string resources and the share link; this is the text the share buttons
            // send.
            sharerText  = getString(R.string.answ) + " " + getString(R.string.inapp) + " " + getString(R.string.app_name) + " " + getString(R.string.hash) + " " + share_link;
        }
    }    
    
    public void repeat()
    {
        if (yesClick)
        {     
            // onRepeatGameEnd sets this back once GameState has finished returning to the menu.
            yesClick = false; // блокируем последующие нажатия на кнопки
            
            endGame = false;
            chooseDate = false;
            chooseTime = false;
            
            // countGames does not change between a result and repeat, so each game gets the
            // interstitial at its result when the count is odd and at repeat when it is even.
            if (countGames%2 == 0)
                adV.showAD(1000);
            
            findViewById(R.id.menu).setVisibility(View.VISIBLE);
            
            // Drops any pending timerRun, so a stale myfinish does not fire after returning to the
            // menu.
            timerHdl.removeCallbacks(timerRun);
        
            gameState.repeatGame();
        }
    }
    
    /**
     * Maps a count to a word-form class: 1 for numbers ending in 1, 2 for endings 2 to 4, and 5
     * otherwise, with last two digits 11 to 19 always giving 5. Examples: 21 gives 1, 24 gives 2,
     * 112 gives 5, 0 gives 5.
     */
    private Long plurals(long n)
    {
        // Возвращает 1 для 1, 21, 31, 41
        //            2, 3, 4 для 2-4, 22-24 ...
        //            5 для 11, 25
    
        if (((Math.abs(n) % 100) >= 11) && ((Math.abs(n) % 100) <= 19))
        {
            return 5L;
        }
        else
        {
            // Math.abs keeps the remainder non-negative, so negative input falls into the same
            // cases as its positive value.
            switch ((int)(Math.abs(n) % 10))
            {
                case 1:
                    return 1L;
                case 2:
                case 3:
                case 4:
                    return 2L;
                default:
                    return 5L;
            }
        }
    }
            
    // menu back key    
    public void onBackPressed()
    {
        // With the menu hidden, back returns to the menu through repeat instead of leaving the
        // activity.
        if( findViewById(R.id.menu).getVisibility() == View.INVISIBLE )
        {
            repeat();
        }
        else
        {
            super.onBackPressed();
        }        
    }
    
    // vk
    public void onResume() {
        super.onResume();
        
        // Resume, pause and destroy are forwarded to shareAll after the platform's own handling.
        shareAll.resumeVK();
                
    }
    
    public void onDestroy()
    {
        super.onDestroy();
     
        shareAll.destroyVK();
               
    }
    public void onPause()
    {
        super.onPause();
        
        shareAll.pauseVK();
    }
    
    protected void onStart()
    {
        super.onStart();
    }
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Request code, result code and data go straight to shareAll.
        shareAll.activityResultVK(requestCode, resultCode, data);
    }

    @Override
    public void onRepeatGameEnd()
    {
        // Back at the menu, input is allowed again, the ok button is hidden and the date and time
        // texts are reset to their prompts.
        yesClick = true;
        findViewById(R.id.ok).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.date)).setText(getString(R.string.date));
        ((TextView)findViewById(R.id.time)).setText(getString(R.string.time));
    }

    @Override
    public void onStartGameEnd()
    {
        // A start transition only needs input re-enabled.
        yesClick = true;
    }

    @Override
    public void onFinishGameEnd()
    {
        yesClick = true;

        // The drawing cache must be enabled before it can be read, and the bitmap is created
        // before the cache is turned off again; share buttons send this bitmap.
        findViewById(R.id.share_inner).setDrawingCacheEnabled(true);
        bitmap_share = Bitmap.createBitmap(findViewById(R.id.share_inner).getDrawingCache());
        findViewById(R.id.share_inner).setDrawingCacheEnabled(false);
    }
}
