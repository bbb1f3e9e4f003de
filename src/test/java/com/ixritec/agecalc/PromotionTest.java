/*
 * Checks the tip dialog that MainActivity shows after the second finish, fed by the stats server.
 * twoFinishes plays start, finish, repeat, start, finish, then waits two more seconds. With the
 * server up, the tip shows text, an image and an Install button. A press on Install is counted by
 * the server and opens the store page. With the server stopped, no tip shows and the result is
 * still filled in.
 */
package com.ixritec.agecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest
{
    @Before
    public void requestsFinishBeforeTheirAnswersArePosted()
    {
        // Running AsyncTask work inline on the calling thread means a request's background part
        // ends before its result is posted to the main looper. The idle calls then deliver that
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A start and finish, a repeat, and a second start and finish: the first even finish. */
    private static AppDriver twoFinishes(boolean statsRunning) throws Exception
    {
        AppDriver app = new AppDriver(statsRunning).loaded().resultFor(AppDriver.minutesAgo(60))
                .click(R.id.repeat).resultFor(AppDriver.minutesAgo(60));
        // The extra two seconds let the posted answer, and the dialog it opens, run on the main
        // looper.
        AppDriver.idle(2000);
        return app;
    }

    @Test
    public void theTipShowsAfterTheSecondFinishAndYesIsCounted() throws Exception
    {
        AppDriver app = twoFinishes(true);

        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // In the tip's view the image is child 0 and the text is child 1.
        ViewGroup content = (ViewGroup) shadowOf(tip).getView();
        assertEquals("A horoscope for every day: see what your sign holds!", ((TextView) content.getChildAt(1)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap());
        assertEquals("Install", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        app.press(tip, DialogInterface.BUTTON_POSITIVE);
        // The server must have received exactly one click_yes, and the next started activity must
        // carry the store's market URI.
        assertEquals(1, AppDriver.stats.count(4, "click_yes"));
        assertEquals("market://details?id=com.example.horoscope", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutTheServerTheAppGoesOnAndNoTipShows() throws Exception
    {
        AppDriver app = twoFinishes(false);

        // No dialog is left showing, and a non-empty share_text shows that the finish still filled
        // the result.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((TextView) app.activity.findViewById(R.id.share_text)).getText().toString().isEmpty());
    }
}
