/* Stand-in for florent37's SingleDateAndTimePickerDialog: a platform AlertDialog with the title, a DatePicker and a
   TimePicker set to the default date, and an "OK" button that hands the chosen date to the listener. The background
   colour is applied and the main colour tints the button; the title colour and minute step are accepted only. */
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {
    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int backgroundColor;
        private int mainColor;
        private boolean mustBeOnFuture;
        private Date defaultDate;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder mainColor(int color) {
            this.mainColor = color;
            return this;
        }

        public Builder minutesStep(int step) {
            return this;
        }

        public Builder mustBeOnFuture() {
            this.mustBeOnFuture = true;
            return this;
        }

        public Builder defaultDate(Date date) {
            this.defaultDate = date;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final DatePicker datePicker = new DatePicker(context, null, 0);
            datePicker.setCalendarViewShown(false);
            final TimePicker timePicker = new TimePicker(context, null, 0);
            Calendar calendar = Calendar.getInstance();
            // The library's mustBeOnFuture keeps the whole chosen date and time from falling in
            // the past; here only the date picker gets the current moment as its minimum, so on
            // today's date an earlier time can still be confirmed and is passed to the listener.
            if (mustBeOnFuture) {
                datePicker.setMinDate(calendar.getTimeInMillis());
            }
            if (defaultDate != null) {
                calendar.setTime(defaultDate);
            }
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(backgroundColor);
            layout.addView(datePicker);
            layout.addView(timePicker);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Calendar chosen = Calendar.getInstance();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute(), 0);
                            chosen.set(Calendar.MILLISECOND, 0);
                            if (listener != null) {
                                listener.onDateSelected(chosen.getTime());
                            }
                        }
                    })
                    .show();
            if (mainColor != 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mainColor);
            }
        }
    }
}
