/*
 * Checks the share buttons on the result screen for a moment one hour back. Save writes one
 * non-empty PNG to the public pictures folder and toasts. Share starts a chooser around an
 * image/png ACTION_SEND that holds the saved file and the text. The VK button sends to the app's
 * package, or to a store's market URI when no app resolves it. Started intents are read in order
 * from the shadow activity.
 */
package com.ixritec.agecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
    private static AppDriver result() throws Exception
    {
        return new AppDriver().loaded().resultFor(AppDriver.minutesAgo(60));
    }

    private static Intent started(AppDriver app)
    {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void saveWritesThePictureToThePicturesFolder() throws Exception
    {
        AppDriver app = result().click(R.id.save);

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so the folder must hold nothing from before this save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        assertEquals(app.activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePictureAndTheTextThroughTheChooser() throws Exception
    {
        AppDriver app = result().click(R.id.share);

        Intent chooser = started(app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.activity.getString(R.string.share_link)));
    }

    @Test
    public void vkGetsThePictureOrElseItsStorePage() throws Exception
    {
        // By default Robolectric lets every startActivity succeed, so this first click records the
        // package-bound ACTION_SEND.
        AppDriver app = result().click(R.id.vk);
        Intent send = started(app);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.vkontakte.android", send.getPackage());

        // no VK app, but a store app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(store);
        // The filter lets only ACTION_VIEW with a market: URI resolve. With checkActivities on,
        // the package-bound send now throws, and sendToApp falls back to the market URI, which
        // this store takes.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(store, market);

        app.click(R.id.vk);
        // The first click's intent was already taken off the queue, so the next one is the
        // fallback.
        assertEquals("market://details?id=com.vkontakte.android", started(app).getDataString());
    }
}
