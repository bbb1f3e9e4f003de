/*
 * Fetches a promotional message from a remote server, builds a dialog around it and reports which
 * button the user pressed. requestData starts RequestTask, whose onPostExecute copies the first
 * JSON object into the window fields and then starts DownloadImageTask. That task builds
 * windowDialog and stores it without showing it. showAD later posts dialogUpdater on dialogHdl,
 * which shows the dialog once it exists. Either button posts the choice through sendInfo, clears
 * windowText and calls requestData again, so the fetch, build and show cycle repeats.
 */
package com.ixritec.agecalc;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendStat {
    private static String TAG = "SendStat";

    private static String LIST_URL = "https://face.stats.example/";

    /**
     * Endpoints for posting button clicks and for fetching the next message, both formed once from
     * the shared base address.
     */
    private static String statUrl = LIST_URL+"stat.php";
    private static String requestUrl = LIST_URL+"tip.php";

    /**
     * In dialogUpdater okButtonColor is applied to the negative button and cancelButtonColor to
     * the positive one.
     */
    private static String okButtonColor = "#ff796a";
    private static String cancelButtonColor = "#95dc72";
    private static String textButtonColor = "#ffffff";
    private ImageView dialogIcons;
    private TextView dialogText;
    private LinearLayout linearlayout;
    /**
     * These start as empty strings so the equals("") checks in showAD and the click handlers work
     * before any response has arrived.
     */
    private String windowLink ="";
    private String windowText = "";
    private String imageLink = "";
    private String windowButtonYes = "";
    private String windowButtonNo = "";
    private String windowPackage = "";
    private String sendButton;
    /**
     * statId comes from the server response; sendId and sendButton are copies set by sendInfo for
     * SendTask to read on its worker thread.
     */
    private int statId;
    private int sendId;
    private Context myActivity;
    private AlertDialog windowDialog;
    private float textButtonSize;
    private float imgSize;
    private float textSize;
    private float allMargins;
    private String packageName;
    private String MY_LANG = "";
    private boolean debug =  false;
    /**
     * Handler() binds to the Looper of the thread running the constructor, so dialogUpdater runs
     * on that thread, normally the UI thread.
     */
    final Handler dialogHdl = new Handler();

    public SendStat(Context context){
        this.myActivity = context;
        this.packageName = context.getPackageName();
        MY_LANG = Locale.getDefault().getLanguage();
        // pixels is the display density factor; for example at density 2.0 a phone gets imgSize 90
        // * 2 = 180 px and textSize 18 * 2 = 36 px.
        float pixels = 1 * myActivity.getResources().getDisplayMetrics().density;
        if(!isTablet(this.myActivity) ) {
            textButtonSize = 20;
            imgSize = 90;
            textSize = 18;
            allMargins = 5;
        } else {
            textButtonSize = 22;
            imgSize = 120;
            textSize = 20;
            allMargins = 15;
        }
        imgSize = imgSize*pixels;
        textSize = textSize*pixels;
        allMargins = allMargins*pixels;
        textButtonSize = textButtonSize*pixels;
    }

    /**
     * With a default locale language of "en" the request is tip.php?lang=en&package= followed by
     * the app's package name.
     */
    public void requestData(){
        Log.d(TAG,"RequestLink: " + requestUrl + "?lang=" + MY_LANG + "&package=" + this.packageName);
        new RequestTask().execute(requestUrl + "?lang=" + MY_LANG + "&package=" + this.packageName);
    }

    public void setDebug(boolean setDebug){
        this.debug = setDebug;
    }

    /**
     * Schedules the dialog only when there is text and at least one target, a link or a package;
     * delay is in milliseconds. If the runnable fires before DownloadImageTask has built
     * windowDialog, nothing is shown and nothing retries.
     */
    public void showAD(int delay){
        Log.d(TAG,"windowText: "+windowText);
        Log.d(TAG,"windowLink: "+windowLink);
        Log.d(TAG,"windowPackage: "+windowPackage);
        if(!windowText.equals("") && (!windowLink.equals("")|| !windowPackage.equals("")))
            dialogHdl.postDelayed(dialogUpdater, delay);
    }

    /**
     * Performs a GET in the background and returns the body, or "" when the status is not 200 or
     * any exception occurs.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseString = "";
            HttpURLConnection urlConnection=null;
            try {
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Any other status leaves responseString empty, which makes the JSONArray parse in
                // onPostExecute fail.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in,"UTF-8");
                    BufferedReader br = new BufferedReader(isw);
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    // readLine drops line terminators, so the lines are joined with nothing
                    // between them.
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    responseString = response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            try {
                JSONArray obj = new JSONArray(result);
                JSONObject jObject = obj.getJSONObject(0);
                windowLink = jObject.getString("link");
                windowText = jObject.getString("text");
                imageLink = jObject.getString("image");
                windowButtonYes = jObject.getString("button_yes");
                windowButtonNo = jObject.getString("button_no");
                statId = Integer.valueOf(jObject.getString("id"));
                windowPackage = jObject.getString("pkg");
                Log.d(TAG,"Link:"+windowLink+" Pkg:"+windowPackage+" Text:"+windowText);
                if (windowText.length()==0)
                    windowText = "";
                if (windowLink.length()==0)
                    windowLink = "";
                if (windowPackage.length()==0)
                    windowPackage = "";
            } catch (JSONException e) {

            }
            // The image download starts whether or not parsing succeeded, using whatever imageLink
            // currently holds.
            new DownloadImageTask().execute(imageLink);
        }
    }

    /**
     * The button name becomes a POST field set to 1. In debug mode the call only logs and sends
     * nothing.
     */
    public void sendInfo(String url,int id, String button) {
        sendId = id;
        sendButton = button;
        Log.d(TAG, url);
        if (!debug) {
            new SendTask().execute(url);
        }
    }

    class SendTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseString = "";
            HttpURLConnection urlConnection=null;
            try {
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // For example id 7, button click_yes and language en give
                // "id=7&show=1&click_yes=1&locale=en".
                String postRequest = "id="+String.valueOf(sendId)+"&show=1&"+sendButton+"=1&locale="+ URLEncoder.encode(MY_LANG,"UTF-8");
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postRequest);
                writer.flush();
                writer.close();
                os.close();
                // The reply is read only on status 200 and is just logged in onPostExecute.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in,"UTF-8");
                    BufferedReader br = new BufferedReader(isw);
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    responseString = response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            Log.d(TAG, result);
        }
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Returns null when the download or decode fails.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                icon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        protected void onPostExecute(Bitmap result) {
            // A new dialog is built for each message and replaces the previous windowDialog.
            BitmapDrawable dialogIcon = new BitmapDrawable(result);
            AlertDialog.Builder windowDialogBuilder = new AlertDialog.Builder(myActivity);
            linearlayout = new LinearLayout(myActivity);
            // LinearLayout defaults to horizontal, so the icon sits left of the text and the 0.2
            // and 0.8 weights share the spare width.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.weight = (float) 1;
            linearlayout.setLayoutParams(ll);
            dialogIcons = new ImageView(myActivity);
            dialogIcons.setScaleType(ImageView.ScaleType.FIT_START);
            // The icon is a square imgSize pixels wide, with allMargins on every side.
            LinearLayout.LayoutParams di = new LinearLayout.LayoutParams((int)(imgSize), (int)(imgSize));
            di.setMargins((int)allMargins, (int)allMargins, (int)allMargins, (int)allMargins);
            di.weight = (float) 0.2;
            dialogIcons.setLayoutParams(di);
            dialogText = new TextView(myActivity);
            dialogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LinearLayout.LayoutParams dt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dt.setMargins((int)allMargins, (int)allMargins, (int)allMargins, (int)allMargins);
            dt.weight = (float) 0.8;
            dialogText.setLayoutParams(dt);
            linearlayout.addView(dialogIcons);
            linearlayout.addView(dialogText);
            windowDialogBuilder.setView(linearlayout);
            dialogIcons.setImageDrawable(dialogIcon);
            dialogText.setText(windowText);
            // Yes records click_yes, then opens the store app page for windowPackage, falling back
            // to the store web page when no activity handles market: links. With no package it
            // opens windowLink, and with neither it just cancels.
            windowDialogBuilder.setPositiveButton(windowButtonYes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendInfo(statUrl,statId, "click_yes");
                    if(!windowPackage.equals("")) {
                        try {
                            myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + windowPackage)));
                        } catch (ActivityNotFoundException anfe) {
                            myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id=" + windowPackage)));
                        }
                    } else{
                        if(!windowLink.equals(""))
                            myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(windowLink)));
                        else
                            dialog.cancel();
                    }
                    // Clearing windowText stops showAD from scheduling this message again until a
                    // new response sets the text.
                    windowText = "";
                    requestData();
                }
            }) .setNegativeButton(windowButtonNo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    sendInfo(statUrl,statId,"click_no");
                    windowText = "";
                    requestData();
                }
            }) .setCancelable(false);
            windowDialog = windowDialogBuilder.create();
        }
    }

    /**
     * show() comes first because AlertDialog creates its buttons when shown, and getButton returns
     * null before that.
     */
    final Runnable dialogUpdater = new Runnable() {
        public void run() {
            if(windowDialog != null) {
                windowDialog.show();
                Button b = windowDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button b2 = windowDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(b != null)
                    b.setBackgroundColor(Color.parseColor(okButtonColor));
                b.setTextColor(Color.parseColor(textButtonColor));
                b.setTypeface(null, Typeface.BOLD);
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textButtonSize);
                if(b2 != null)
                    b2.setBackgroundColor(Color.parseColor(cancelButtonColor));
                b2.setTextColor(Color.parseColor(textButtonColor));
                b2.setTypeface(null, Typeface.BOLD);
                b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textButtonSize);
            }
        }
    };

    /**
     * Masks out the screen-size bits of screenLayout; large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
