package com.ixritec.agecalc;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks the time of birth (24-hour) and writes it into R.id.time as "HH:mm", the form that the OK
 * handler parses.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Calendar c = Calendar.getInstance();
        // true asks for the 24-hour view, the one that matches "HH:mm".
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    /**
     * hourOfDay runs 0 to 23, so 9:05 pm is written "21:05"; then the shared OK check runs.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        ((TextView) getActivity().findViewById(R.id.time)).setText(String.format("%02d:%02d", hourOfDay, minute));
        DatePickerFragment.showOk(getActivity());
    }
}
