/*
 * Checks MainActivity's banner and interstitial by counting the log lines that the ad classes
 * write, read back through Robolectric's ShadowLog. The interstitial shows after the first finish,
 * not after the second, and then on the repeat that follows the second finish.
 */
package com.ixritec.agecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * Counts the entries under the tag whose message starts with the prefix. For example, "shown"
     * matches "shown and closed ...".
     */
    private static int logged(String tag, String what)
    {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(what))
                n++;
        return n;
    }

    @Test
    public void interstitialShowsOnOddFinishesAndOnRepeatsAfterEvenOnes() throws Exception
    {
        AppDriver app = new AppDriver().loaded();
        String[] testers = app.activity.getResources().getStringArray(R.array.testersId);
        // The banner's logged request lists its test device ids, and the second entry of testersId
        // must be among them.
        assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.contains(testers[1]));
        assertEquals(1, logged("InterstitialAd", "loaded"));

        app.resultFor(AppDriver.minutesAgo(60));
        AppDriver.idle(1000);
        assertEquals(1, logged("InterstitialAd", "shown"));
        // A show closes the ad at once, and the reload that follows is logged as the second
        // "loaded".
        assertEquals(2, logged("InterstitialAd", "loaded"));

        app.click(R.id.repeat).resultFor(AppDriver.minutesAgo(60));
        AppDriver.idle(1000);
        assertEquals(1, logged("InterstitialAd", "shown"));

        app.click(R.id.repeat);
        AppDriver.idle(1000);
        assertEquals(2, logged("InterstitialAd", "shown"));
    }
}
