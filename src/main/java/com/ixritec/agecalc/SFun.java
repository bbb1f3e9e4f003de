package com.ixritec.agecalc;

import android.app.Activity;

/**
 * MainActivity keeps one of these for its activity and calls nothing on it yet.
 */
public class SFun
{
    /**
     * Takes the activity but keeps nothing from it.
     */
    public SFun(Activity activity)
    {
    }
}
