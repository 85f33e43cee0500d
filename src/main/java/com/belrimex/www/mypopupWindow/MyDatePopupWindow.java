/*
 * Offers one window that picks either a date or a time of day. All five wheels are filled at once,
 * and setDateType and setTimeType only change which of them are visible. The constructor shows the
 * date wheels and calls setCurrentTime(null), so every wheel starts at now; setCurrentTime may be
 * called again to start from another moment. The year and month listeners refill the day wheel
 * under the updating flag, which keeps a refill's setCurrentItem calls from reaching the
 * listeners. onClick reads type and formats the stored fields into the answer.
 */
package com.belrimex.www.mypopupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.mypopupWindow.wheelview.OnWheelChangedListener;
import com.belrimex.www.mypopupWindow.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker (year, month and day wheels, answering "yyyy-MM-dd") or, after setTimeType, a
 * time picker (hour and minute wheels, answering "HH:mm"). The confirm button reports the choice
 * and closes the window.
 */
public class MyDatePopupWindow extends PopupWindow implements View.OnClickListener {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_TIME = 1;
    /**
     * The year wheel spans from YEARS_BEFORE years before this year to YEARS_AFTER years after it,
     * widened to include a given moment that lies outside that span.
     */
    private static final int YEARS_BEFORE = 100;
    private static final int YEARS_AFTER = 50;

    private final Context context;
    private final TextView tvTitle;
    private final TextView btnSure;
    private final TextView btnCancel;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHour;
    private final WheelView wvMinute;
    private NumberWheelAdapter yearAdapter;
    private NumberWheelAdapter monthAdapter;
    private NumberWheelAdapter dayAdapter;
    private NumberWheelAdapter hourAdapter;
    private NumberWheelAdapter minuteAdapter;

    /**
     * Only onClick reads this, to choose the answer's format; switching type never refills or
     * resets the wheels.
     */
    private int type = TYPE_DATE;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /** Set while the wheels are refilled, so their change events are not taken for the user's. */
    private boolean updating;
    private OnMyDateChangeListener onMyDateChangeListener;

    public MyDatePopupWindow(Context context) {
        super(context);
        this.context = context;

        View view = View.inflate(context, R.layout.pop_my_date, null);
        View lyMyDate = view.findViewById(R.id.ly_myDate);
        tvTitle = view.findViewById(R.id.tv_myDate_title);
        btnSure = view.findViewById(R.id.btn_myDate_sure);
        btnCancel = view.findViewById(R.id.btn_myDate_cancel);
        wvYear = view.findViewById(R.id.wv_myDate_year);
        wvMonth = view.findViewById(R.id.wv_myDate_month);
        wvDay = view.findViewById(R.id.wv_myDate_day);
        wvHour = view.findViewById(R.id.wv_myDate_hour);
        wvMinute = view.findViewById(R.id.wv_myDate_minute);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The slide animation is set at construction, so it applies to every show and dismiss of
        // this window.
        setAnimationStyle(R.style.ButtonPopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Clicks on the outer layout reach onClick and, not being the confirm button, just close
        // the window.
        lyMyDate.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        WheelView[] wheels = {wvYear, wvMonth, wvDay, wvHour, wvMinute};
        for (WheelView wheel : wheels) {
            wheel.setVisibleItems(5);
        }
        // Months always run 1-12, so a new year or month only changes the number of days. A 29
        // picked in February falls to 28 when the year turns to a non-leap one.
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (updating) {
                    return;
                }
                year = yearAdapter.valueAt(newValue);
                yearAdapter.highlight(newValue);
                updating = true;
                fillDays();
                updating = false;
            }
        });
        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (updating) {
                    return;
                }
                month = monthAdapter.valueAt(newValue);
                monthAdapter.highlight(newValue);
                updating = true;
                fillDays();
                updating = false;
            }
        });
        // The day, hour and minute wheels constrain no other wheel, so they only store the value
        // and enlarge the picked row; refills made with updating raised leave the fields alone.
        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    day = dayAdapter.valueAt(newValue);
                    dayAdapter.highlight(newValue);
                }
            }
        });
        wvHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    hour = hourAdapter.valueAt(newValue);
                    hourAdapter.highlight(newValue);
                }
            }
        });
        wvMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    minute = minuteAdapter.valueAt(newValue);
                    minuteAdapter.highlight(newValue);
                }
            }
        });

        // Date mode is the default. setCurrentTime must run before the window is used, since it
        // creates every adapter the listeners read.
        setDateType();
        setCurrentTime(null);
    }

    /**
     * Picks a date: the answer is "yyyy-MM-dd".
     */
    public void setDateType() {
        type = TYPE_DATE;
        tvTitle.setText(R.string.popup_date_title);
        wvYear.setVisibility(View.VISIBLE);
        wvMonth.setVisibility(View.VISIBLE);
        wvDay.setVisibility(View.VISIBLE);
        wvHour.setVisibility(View.GONE);
        wvMinute.setVisibility(View.GONE);
    }

    /**
     * Picks a time of day: the answer is "HH:mm".
     */
    public void setTimeType() {
        type = TYPE_TIME;
        tvTitle.setText(R.string.popup_time_title);
        wvYear.setVisibility(View.GONE);
        wvMonth.setVisibility(View.GONE);
        wvDay.setVisibility(View.GONE);
        wvHour.setVisibility(View.VISIBLE);
        wvMinute.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the wheels to the moment time (ms since the epoch, read in the device's time zone);
     * null or 0 stands for now.
     */
    public void setCurrentTime(Long time) {
        Calendar calendar = Calendar.getInstance();
        // A null or zero time keeps the current moment from getInstance.
        if (time != null && time != 0L) {
            calendar.setTimeInMillis(time);
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // The span is centred on the current year, not on the year of time.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // For a moment 120 years back, the first year is that moment's year rather than 100 years
        // back.
        int firstYear = Math.min(thisYear - YEARS_BEFORE, year);
        int lastYear = Math.max(thisYear + YEARS_AFTER, year);

        // Listeners are muted while the five wheels are set; the fields above already hold the
        // values, so nothing else needs updating.
        updating = true;
        yearAdapter = new NumberWheelAdapter(context, firstYear, lastYear, "%d年", year);
        wvYear.setViewAdapter(yearAdapter);
        wvYear.setCurrentItem(yearAdapter.indexOf(year));
        monthAdapter = new NumberWheelAdapter(context, 1, 12, "%02d月", month);
        wvMonth.setViewAdapter(monthAdapter);
        wvMonth.setCurrentItem(monthAdapter.indexOf(month));
        // Called after year and month are stored, since the day count depends on both.
        fillDays();
        hourAdapter = new NumberWheelAdapter(context, 0, 23, "%02d时", hour);
        wvHour.setViewAdapter(hourAdapter);
        wvHour.setCurrentItem(hourAdapter.indexOf(hour));
        minuteAdapter = new NumberWheelAdapter(context, 0, 59, "%02d分", minute);
        wvMinute.setViewAdapter(minuteAdapter);
        wvMinute.setCurrentItem(minuteAdapter.indexOf(minute));
        updating = false;
    }

    private void fillDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // After clear, getActualMaximum gives the month's length, 28 to 31 days.
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day is only ever lowered: a 31 that became 30 in month 4 stays 30 when the month
        // turns back to one with 31 days.
        day = Math.min(day, last);
        dayAdapter = new NumberWheelAdapter(context, 1, last, "%02d日", day);
        wvDay.setViewAdapter(dayAdapter);
        wvDay.setCurrentItem(dayAdapter.indexOf(day));
    }

    public void setMyDateChangeListener(OnMyDateChangeListener onMyDateChangeListener) {
        this.onMyDateChangeListener = onMyDateChangeListener;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSure && onMyDateChangeListener != null) {
            // %04d pads years below 1000 to four digits, so the date is always yyyy-MM-dd;
            // Locale.US keeps the digits ASCII.
            String value = type == TYPE_TIME
                    ? String.format(Locale.US, "%02d:%02d", hour, minute)
                    : String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
            onMyDateChangeListener.onMyDateChange(value);
        }
        // Cancel, confirm and the outer layout all close the window.
        dismiss();
    }

    public interface OnMyDateChangeListener {
        /**
         * date is the formatted answer, either a date or a time depending on the current type.
         */
        void onMyDateChange(String date);
    }
}
