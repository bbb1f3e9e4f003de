/*
 * Saves the result bitmap as a PNG in the public pictures folder, then acts on the where key.
 * "save" tells the media scanner about the file and shows a toast. "share" wraps the file and text
 * in an ACTION_SEND for the system chooser. "vk" and "in" send that same intent to one app package
 * through sendToApp. sendToApp falls back to the app's store page, first by market URI and then by
 * web URL. Every path starts with savePicture, and a null from it ends the call.
 */
package com.ixritec.agecalc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the result picture: saves it to the device's pictures, or sends it with the share text
 * through the system chooser, the VK app or the Instagram app.
 */
public class Share
{
    private static final String TAG = "Share";

    private final Activity activity;

    public Share(Activity activity)
    {
        this.activity = activity;
    }

    public void shareButtons(Bitmap picture, String where, String text)
    {
        // The file is written before the key is read, so any key leaves a PNG behind. Null means
        // the write failed and was already logged.
        File file = savePicture(picture);
        if (file == null)
            return;

        if (where.equals("save"))
        {
            // галерея узнаёт о новой картинке
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(activity, activity.getString(R.string.saved), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        send.putExtra(Intent.EXTRA_TEXT, text);

        // A key other than save, share, vk or in falls through: the picture is saved and nothing
        // is started.
        if (where.equals("share"))
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
        else if (where.equals("vk"))
            sendToApp(send, "com.vkontakte.android");
        else if (where.equals("in"))
            sendToApp(send, "com.instagram.android");
    }

    // без приложения открывается его страница в магазине, как у кнопки "Ещё"
    private void sendToApp(Intent send, String appPackage)
    {
        try
        {
            // setPackage limits the intent to that one app. If the app is not installed,
            // startActivity throws ActivityNotFoundException and the store is tried.
            activity.startActivity(send.setPackage(appPackage));
        }
        catch (ActivityNotFoundException noApp)
        {
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackage)));
            }
            catch (ActivityNotFoundException anfe)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
            }
        }
    }

    private File savePicture(Bitmap picture)
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked. A directory that still can't be used shows up as
        // the IOException from FileOutputStream below.
        dir.mkdirs();
        File file = new File(dir, "agecalc_" + System.currentTimeMillis() + ".png");
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        }
        catch (IOException e)
        {
            // An IOException from opening, writing or closing ends here. The caller gets null, so
            // no toast or intent follows.
            Log.e(TAG, "picture not saved", e);
            return null;
        }
    }

    // VK is reached through its app, so there is no VK session to keep across these.
    public void resumeVK()
    {
    }

    public void pauseVK()
    {
    }

    public void destroyVK()
    {
    }

    public void activityResultVK(int requestCode, int resultCode, Intent data)
    {
    }
}
