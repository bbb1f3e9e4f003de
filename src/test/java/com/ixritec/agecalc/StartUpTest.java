/*
 * Checks the menu before and after the loading time, the More button's store search, and the sign
 * boundaries in Zodiac.main. Before loaded(), the loading view shows and Start is hidden. After
 * six idle seconds, loading is hidden and both Start and More show.
 */
package com.ixritec.agecalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest
{
    @Test
    public void loadingGivesWayToStartAndMore() throws Exception
    {
        AppDriver app = new AppDriver();
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.button1_start).getVisibility());

        app.loaded();

        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.button1_start).getVisibility());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.button2_more).getVisibility());
    }

    @Test
    public void moreSearchesTheStoreForThePublisher() throws Exception
    {
        AppDriver app = new AppDriver().loaded().click(R.id.button2_more);

        // More opens a market search for the publisher's apps rather than one app's page.
        Intent search = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:ExampleStudio", search.getDataString());
    }

    @Test
    public void zodiacSignsTurnAtTheirBoundaries()
    {
        // Each row is day, month and expected sign, taken on both sides of each turn. For example,
        // 21.12 is still sign 12 and 22.12 is sign 1, so sign 1 runs from 22 December to 19
        // January.
        int[][] dayMonthSign = {
            {21, 12, 12}, {22, 12, 1}, {19, 1, 1}, {20, 1, 2}, {17, 2, 2}, {18, 2, 3},
            {19, 3, 3}, {20, 3, 4}, {19, 4, 4}, {20, 4, 5}, {20, 5, 5}, {21, 5, 6},
            {20, 6, 6}, {21, 6, 7}, {22, 7, 7}, {23, 7, 8}, {22, 8, 8}, {23, 8, 9},
            {22, 9, 9}, {23, 9, 10}, {22, 10, 10}, {23, 10, 11}, {21, 11, 11}, {22, 11, 12},
        };
        for (int[] c : dayMonthSign)
            assertEquals(c[0] + "." + c[1], c[2], Zodiac.main(c[0], c[1]));
    }
}
