/*
 * Drives MainActivity through AppDriver and reads the result TextViews. A past moment yields days,
 * then years, months, hours and minutes with Russian word forms, and a future moment yields
 * zeroes. OK does nothing until both pickers hold values. plurals maps a count to form 1, 2 or 5.
 * Repeat clears the inputs and returns to the menu, where back finishes the activity.
 */
package com.ixritec.agecalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.anyOf;
import static org.hamcrest.CoreMatchers.is;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest
{
    private static String text(AppDriver app, int id)
    {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void okShowsTheTimeSinceThePickedMomentAndMakesTheSharePicture() throws Exception
    {
        // 731 days, 2 hours and 1 minute ago; a minute more if the clock turns one meanwhile
        AppDriver app = new AppDriver().loaded().resultFor(AppDriver.minutesAgo(731 * 1440 + 121));

        // The moment is 731*1440+121 = 1052761 minutes back. That is 17546 hours (731*24+2), or 2
        // years and 24 months in all.
        assertEquals(" 731 день", text(app, R.id.share_text));
        // 1052761 ends in 1 but not 11, so it takes "минута" (form 1). If the clock ticks
        // meanwhile, 1052762 takes "минуты" (form 2).
        assertThat(text(app, R.id.share_text2), anyOf(
                is(" 2 года, 24 месяца\n17546 часов\n1052761 минута"),
                is(" 2 года, 24 месяца\n17546 часов\n1052762 минуты")));
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.result).getVisibility());
        // The share picture is drawn from share_inner, so its width matches that view's width.
        assertNotNull(app.activity.bitmap_share);
        assertEquals(app.activity.findViewById(R.id.share_inner).getWidth(), app.activity.bitmap_share.getWidth());
    }

    @Test
    public void aMomentAheadShowsZeroesInTheirWordForms() throws Exception
    {
        // Negative minutes put the moment 800 days ahead. Every count is then 0, and 0 takes form
        // 5 in each word.
        AppDriver app = new AppDriver().loaded().resultFor(AppDriver.minutesAgo(-800 * 1440));

        assertEquals(" 0 дней", text(app, R.id.share_text));
        assertEquals(" 0 лет, 0 месяцев\n0 часов\n0 минут", text(app, R.id.share_text2));
    }

    @Test
    public void okBeforeBothPickersWereOpenedDoesNothing() throws Exception
    {
        // Only the date is picked, so the time keeps its placeholder and showOk leaves OK
        // invisible. performClick does not check visibility, so this shows that the OK handler
        // itself refuses.
        AppDriver app = new AppDriver().loaded().click(R.id.button1_start)
                .pickDate(AppDriver.minutesAgo(1440)).click(R.id.ok);

        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.ok).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.result).getVisibility());
        assertEquals("", text(app, R.id.share_text));
    }

    @Test
    public void pluralFormsFollowTheRussianRule() throws Exception
    {
        MainActivity activity = new AppDriver().activity;
        // plurals is private, so it is reached by reflection. Its boxed Long result is unboxed for
        // the comparison.
        Method plurals = MainActivity.class.getDeclaredMethod("plurals", long.class);
        plurals.setAccessible(true);

        // Last digit 1 (but not 11) gives form 1. Last digit 2 to 4, outside 12 to 14, gives form
        // 2. Anything ending in 11 to 14, plus 0 and 5 to 9, gives form 5; 111 ends in 11, so it
        // gets 5.
        long[][] numberForm = {
            {1, 1}, {21, 1}, {2, 2}, {4, 2}, {23, 2}, {11, 5}, {14, 5}, {19, 5}, {111, 5}, {0, 5}, {5, 5},
        };
        for (long[] c : numberForm)
            assertEquals("" + c[0], c[1], (long) (Long) plurals.invoke(activity, c[0]));
    }

    @Test
    public void repeatBringsBackTheMenuAndBackThereLeaves() throws Exception
    {
        AppDriver app = new AppDriver().loaded().resultFor(AppDriver.minutesAgo(60)).click(R.id.repeat);

        // After repeat the game screen has slid out to INVISIBLE, and the date and time show their
        // placeholders again.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.inner).getVisibility());
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.ok).getVisibility());
        assertEquals(app.activity.getString(R.string.date), text(app, R.id.date));
        assertEquals(app.activity.getString(R.string.time), text(app, R.id.time));

        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }
}
