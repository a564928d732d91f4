package com.galletra.onecontrol.Utils;

import android.app.Activity;
import android.app.Dialog;

import java.util.Calendar;
import java.util.Date;

// Compile skeleton; the timers issue makes it a working date and time picker.
public class CustomDateTimePicker {

    public interface ICustomDateTimeListener {
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year,
                   String monthFullName, String monthShortName, int monthNumber, int date,
                   String weekDayFullName, String weekDayShortName, int hour24, int hour12,
                   int min, int sec, String AM_PM);

        void onCancel();
    }

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
    }

    public void set24HourFormat(boolean is24HourFormat) {
    }

    public void setDate(Calendar calendar) {
    }

    public void showDialog() {
    }
}
