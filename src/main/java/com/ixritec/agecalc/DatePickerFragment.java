package com.ixritec.agecalc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Picks the date of birth and writes it into R.id.date as "dd-MM-yyyy", the form that the OK
 * handler parses.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Calendar c = Calendar.getInstance();
        // DatePickerDialog takes the same 0-based month that Calendar.MONTH gives, so the dialog
        // opens on today unchanged.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month arrives 0-based, hence month + 1: 5 March 1990 is written "05-03-1990".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        ((TextView) getActivity().findViewById(R.id.date)).setText(String.format("%02d-%02d-%04d", day, month + 1, year));
        // Both pickers call showOk, so whichever is set last is the one that reveals OK.
        showOk(getActivity());
    }

    /**
     * OK shows once both the date and the time hold picked values instead of their placeholders.
     */
    static void showOk(Activity activity)
    {
        String date = ((TextView) activity.findViewById(R.id.date)).getText().toString();
        String time = ((TextView) activity.findViewById(R.id.time)).getText().toString();
        // Nothing here hides OK; it only turns visible once neither field still shows its
        // placeholder.
        if (!date.equals(activity.getString(R.string.date)) && !time.equals(activity.getString(R.string.time)))
            activity.findViewById(R.id.ok).setVisibility(View.VISIBLE);
    }
}
