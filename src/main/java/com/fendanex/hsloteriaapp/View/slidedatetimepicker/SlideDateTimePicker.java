/*
 * Builds a date-and-time dialog around a DialogFragment. The Builder fills one
 * SlideDateTimePicker, and show() hands it to a new DialogoFechaHora, which places a DatePicker
 * above a TimePicker inside an AlertDialog. The chosen values are merged into a Calendar and
 * passed to the listener.
 */
package com.fendanex.hsloteriaapp.View.slidedatetimepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog that picks a date and then a time, starting at the initial date. OK gives
 * onDateTimeSet; CANCELAR, back or a touch outside gives onDateTimeCancel.
 */
public class SlideDateTimePicker {
    private FragmentManager fragmentManager;
    /**
     * Must be set before show(), since every button and cancel path calls it without a null check.
     */
    private SlideDateTimeListener listener;
    /**
     * Null means the current date and time.
     */
    private Date initialDate;
    private boolean is24HourTime;

    public void show() {
        DialogoFechaHora dialogo = new DialogoFechaHora();
        // The picker reaches the fragment only through this field, set before show() attaches it,
        // so onCreateDialog can read it.
        dialogo.picker = this;
        dialogo.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        /**
         * Each Builder owns one picker. The setters change it, and build() returns that same
         * instance, so building twice gives the same object.
         */
        private SlideDateTimePicker picker = new SlideDateTimePicker();

        public Builder(FragmentManager fragmentManager) {
            picker.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /**
     * Public with the default constructor, as a fragment must be. The callers' filter dialog locks
     * the orientation, so it is not recreated while open.
     */
    public static class DialogoFechaHora extends DialogFragment {
        private SlideDateTimePicker picker;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            // Calendar.getInstance() already holds the current time, so only a given date
            // overrides it.
            if (picker.initialDate != null) calendar.setTime(picker.initialDate);
            final DatePicker datePicker = new DatePicker(getActivity());
            // Calendar months are zero-based, as DatePicker's are, so the month passes through
            // unchanged: March is 2 in both.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(picker.is24HourTime);
            // setCurrentHour takes HOUR_OF_DAY (0 to 23) in both the 12-hour and 24-hour views.
            // For example, 15:40 shows as 3:40 PM when is24HourTime is false.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            // The scroll view lets both pickers be reached on short screens, where stacked they
            // would not fit.
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(layout);

            return new AlertDialog.Builder(getActivity())
                    .setView(scrollView)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Seconds and milliseconds stay those of the initial date.
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                            picker.listener.onDateTimeSet(calendar.getTime());
                        }
                    })
                    .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            picker.listener.onDateTimeCancel();
                        }
                    })
                    .create();
        }

        /**
         * Back and outside touches come here rather than to the negative button, so the cancel
         * callback is also sent from this path. A tap on CANCELAR only dismisses the dialog, so it
         * calls its own button listener and not this method.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            picker.listener.onDateTimeCancel();
        }
    }
}
