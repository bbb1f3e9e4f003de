package com.ixritec.agecalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import stats.StatsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs MainActivity the way a person does, from the manifest's launcher intent, for the tests.
 */
class AppDriver
{
    /** The stats server's stand-in, a fresh one for each run of the app. */
    static StatsServer stats;

    final MainActivity activity;

    AppDriver() throws Exception
    {
        this(true);
    }

    /** Starts the app with the JVM's HTTPS proxy setting pointed at the stats server's stand-in. */
    AppDriver(boolean statsRunning) throws Exception
    {
        // The server from the previous run is stopped. Port 0 makes each new one take a free port.
        if (stats != null)
            stats.stop();
        stats = new StatsServer(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stats.getPort()));
        // This replaces the default for every HttpsURLConnection made afterwards, not only the
        // app's.
        HttpsURLConnection.setDefaultSSLSocketFactory(StatsServer.trust());
        // With statsRunning false, the server is stopped straight away, so the proxy points at a
        // closed port.
        if (!statsRunning)
            stats.stop();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void idle(long millis)
    {
        // The main looper is paused, so time only moves here and the tasks that come due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets GAdv's loading time pass. */
    AppDriver loaded()
    {
        // 6000 ms must cover the loading screen; StartUpTest checks that Start shows after it.
        idle(6000);
        return this;
    }

    /** Clicks a view and lets its transition end. */
    AppDriver click(int id)
    {
        activity.findViewById(id).performClick();
        idle(1000);
        return this;
    }

    AppDriver pickDate(Calendar moment)
    {
        return click(R.id.date).answer(moment, DialogInterface.BUTTON_POSITIVE);
    }

    AppDriver pickTime(Calendar moment)
    {
        return click(R.id.time).answer(moment, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the latest dialog; a date or time picker is set to the moment first. */
    AppDriver answer(Calendar moment, int button)
    {
        // The latest dialog must be an AlertDialog, or this throws ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog instanceof DatePickerDialog)
            ((DatePickerDialog) dialog).updateDate(moment.get(Calendar.YEAR), moment.get(Calendar.MONTH), moment.get(Calendar.DAY_OF_MONTH));
        if (dialog instanceof TimePickerDialog)
            ((TimePickerDialog) dialog).updateTime(moment.get(Calendar.HOUR_OF_DAY), moment.get(Calendar.MINUTE));
        return press(dialog, button);
    }

    AppDriver press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // 100 ms lets what the button's handler posts run.
        idle(100);
        return this;
    }

    /** Start, both pickers set to the moment, and OK: the result screen. */
    AppDriver resultFor(Calendar moment)
    {
        return click(R.id.button1_start).pickDate(moment).pickTime(moment).click(R.id.ok);
    }

    static Calendar minutesAgo(long minutes)
    {
        Calendar moment = Calendar.getInstance();
        // The multiplication is done in long. 60 minutes moves back 3600000 ms; a negative count
        // gives a moment ahead.
        moment.setTimeInMillis(System.currentTimeMillis() - minutes * 60000L);
        return moment;
    }
}
