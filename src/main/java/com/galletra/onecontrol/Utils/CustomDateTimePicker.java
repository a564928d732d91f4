/*
 * Wraps one reusable Dialog holding a DatePicker and a TimePicker. The buttons decide the outcome.
 * Cancel cancels the dialog, so its cancel listener calls onCancel. Set dismisses it and calls
 * onSet, which builds a Calendar from both pickers and derives every field the listener receives.
 * setDate and set24HourFormat prime the pickers before showDialog.
 */
package com.galletra.onecontrol.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galletra.onecontrol.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with a date picker and a time picker. Set hands the chosen moment to the listener in
 * all the forms onSet names (month counted from 0); Cancel, or backing out, calls onCancel.
 */
public class CustomDateTimePicker {

    public interface ICustomDateTimeListener {
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
                   String monthFullName, String monthShortName, int monthNumber, int date,
                   String weekDayFullName, String weekDayShortName, int hour24, int hour12,
                   int min, int sec, String AM_PM);

        void onCancel();
    }

    private final Dialog mDialog;
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final ICustomDateTimeListener mListener;

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        mListener = listener;
        mDialog = new Dialog(activity);
        mDialog.setContentView(R.layout.date_time_picker_dialog);
        mDatePicker = (DatePicker) mDialog.findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) mDialog.findViewById(R.id.time_picker);

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mListener.onCancel();
            }
        });
        mDialog.findViewById(R.id.btn_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses cancel rather than dismiss so the OnCancelListener above runs and the
                // listener hears onCancel once.
                mDialog.cancel();
            }
        });
        mDialog.findViewById(R.id.btn_picker_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss does not fire the cancel listener, so Set never also reports onCancel.
                mDialog.dismiss();
                onSet();
            }
        });
    }

    private void onSet() {
        Calendar c = Calendar.getInstance();
        // Seconds are fixed at 0 and milliseconds are cleared on the next line, so the chosen time
        // is whole minutes.
        c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
        c.set(Calendar.MILLISECOND, 0);
        // Calendar.HOUR runs from 0 to 11 and 0 becomes 12, so 00:30 gives 12 AM and 13:05 gives 1
        // PM.
        int hour12 = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        // Names are formatted in the device locale, so they follow its language; the sec argument
        // is always 0.
        mListener.onSet(mDialog, c, c.getTime(), c.get(Calendar.YEAR),
                format("MMMM", c), format("MMM", c), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                format("EEEE", c), format("EEE", c), c.get(Calendar.HOUR_OF_DAY), hour12,
                c.get(Calendar.MINUTE), 0, c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
    }

    private static String format(String pattern, Calendar c) {
        // MMMM gives the full month name and MMM the short one; EEEE and EEE do the same for the
        // weekday.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    public void set24HourFormat(boolean is24HourFormat) {
        // Only changes how the picker shows hours; onSet still sends both hour24 and hour12.
        mTimePicker.setIs24HourView(is24HourFormat);
    }

    /** The date and time the pickers show; they keep the last choice from then on. */
    public void setDate(Calendar calendar) {
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    public void showDialog() {
        mDialog.show();
    }
}
