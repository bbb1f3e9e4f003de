package com.ixritec.agecalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Not part of the test run: the README's start command. It starts the app as AppDriver does, the
 * way Android does, from the manifest's launcher intent, with the stats server's stand-in behind
 * the JVM's proxy setting, lets the loading time pass, taps what -Dtaps lists, and draws the window to
 * target/start.png. A tap is a view id's name (a view that isn't shown is not tapped), "back", or
 * "yes" or "no" on the latest dialog; "yes" on a picker first sets it to -Dbirth ("dd-MM-yyyy HH:mm").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Robolectric's log lines go to stdout, so they appear in the run's output.
        ShadowLog.stream = System.out;
        // As in PromotionTest: background requests end before their answers are posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppDriver app = new AppDriver().loaded();
        Activity activity = app.activity;
        System.out.println("start: " + activity.getIntent());

        Calendar birth = Calendar.getInstance();
        // Without -Dbirth, birth stays at the current moment.
        String given = System.getProperty("birth", "");
        // For example "05-03-1990 14:30"; another form throws ParseException and ends the run.
        if (!given.isEmpty())
            birth.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(given));

        // Splitting "" gives one empty entry, which is skipped below, as is an empty entry in
        // "a,,b".
        for (String tap : System.getProperty("taps", "").split(","))
        {
            if (tap.isEmpty())
                continue;
            else if (tap.equals("back"))
                activity.onBackPressed();
            else if (tap.equals("yes") || tap.equals("no"))
                app.answer(birth, tap.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            else
            {
                // An unknown name gives id 0 and no view, so isShown then throws
                // NullPointerException.
                View view = activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName()));
                // isShown requires the view and all its parents to be visible, unlike
                // performClick, which ignores visibility.
                if (view.isShown())
                    view.performClick();
                else
                    System.out.println("tap " + tap + ": not shown, so a person can't tap it");
            }
            // 2500 ms covers the switch animations and the work they post before the report.
            AppDriver.idle(2500);
            report(tap, activity);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and target must exist or
        // FileNotFoundException ends the run.
        FileOutputStream out = new FileOutputStream("target/start.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("start: the window is drawn in target/start.png");
    }

    private static void report(String tap, Activity activity)
    {
        System.out.println("tap " + tap + ": date '" + text(activity, R.id.date) + "', time '" + text(activity, R.id.time)
                + "', result '" + text(activity, R.id.share_text) + " /" + text(activity, R.id.share_text2).replace('\n', '/') + "'");
        // Drains every intent started since the last report, so each one is printed once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("tap " + tap + ": started " + started + " " + started.getDataString() + " " + started.getExtras());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("tap " + tap + ": dialog " + dialog.getClass().getSimpleName() + " is showing");
        if (ShadowToast.getLatestToast() != null)
            System.out.println("tap " + tap + ": toast '" + ShadowToast.getTextOfLatestToast() + "'");
        // Clearing the toasts keeps an earlier toast out of the next tap's report.
        ShadowToast.reset();
        if (activity.isFinishing())
            System.out.println("tap " + tap + ": the app is finishing");
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
