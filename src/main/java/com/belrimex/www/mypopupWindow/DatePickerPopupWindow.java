/*
 * Lets the user pick a date on three linked wheels whose ranges shrink so that no date outside
 * minDate..maxDate can be reached. The constructor builds the window and calls setCurrentDate,
 * which sets the range and the fields year, month and day and fills all three wheels. Each wheel's
 * change listener then stores its value; for year and month it also refills the wheels below
 * through fillMonths and fillDays. The updating flag is raised around every refill, because those
 * refills call setCurrentItem, which fires the same listeners. onClick reads the three fields, so
 * they must match what the wheels show.
 */
package com.belrimex.www.mypopupWindow;

import android.app.Activity;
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
 * Year, month and day wheels bounded by today: a date in the past (today included) when isFuture
 * is false, as for a birthday, and today or later when it is true. The confirm button reports the
 * date as "2020年", "05月", "03日" and closes the window.
 */
public class DatePickerPopupWindow extends PopupWindow implements View.OnClickListener {
    /** How many years the open side of the range reaches from today. */
    private static final int YEARS_SPAN = 100;

    private final Context context;
    private final boolean isFuture;
    private final TextView btnSure;
    private final TextView btnCancel;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    /**
     * A new adapter replaces the old one on every refill, and the listeners read through whichever
     * adapter is current.
     */
    private NumberWheelAdapter yearAdapter;
    private NumberWheelAdapter monthAdapter;
    private NumberWheelAdapter dayAdapter;

    /** Bounds of the range as {year, month 1-12, day}. */
    private int[] minDate;
    /**
     * One of the two bounds is the very array holding today's date, and the other covers a whole
     * year YEARS_SPAN years away, starting on its first day or ending on its last.
     */
    private int[] maxDate;
    /**
     * The chosen date, with month 1-12; fillMonths and fillDays pull each field into the range its
     * wheel shows.
     */
    private int year;
    private int month;
    private int day;
    /** Set while the wheels are refilled, so their change events are not taken for the user's. */
    private boolean updating;
    private OnBirthListener onBirthListener;

    public DatePickerPopupWindow(Activity context, boolean isFuture) {
        super(context);
        this.context = context;
        this.isFuture = isFuture;

        View view = View.inflate(context, R.layout.pop_date_picker, null);
        View lyDatePicker = view.findViewById(R.id.ly_datePicker);
        wvYear = view.findViewById(R.id.wv_datePicker_year);
        wvMonth = view.findViewById(R.id.wv_datePicker_month);
        wvDay = view.findViewById(R.id.wv_datePicker_day);
        btnSure = view.findViewById(R.id.btn_datePicker_sure);
        btnCancel = view.findViewById(R.id.btn_datePicker_cancel);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        // Clicks on the outer layout also reach onClick; as they do not come from the confirm
        // button, they only close the window, like cancel.
        lyDatePicker.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        wvYear.setVisibleItems(5);
        wvMonth.setVisibleItems(5);
        wvDay.setVisibleItems(5);
        // A new year can narrow or widen the month range, since only the range's first and last
        // years are partial, and with it the day range. So months are refilled before days, which
        // read the month fillMonths may have clamped.
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (updating) {
                    return;
                }
                year = yearAdapter.valueAt(newValue);
                yearAdapter.highlight(newValue);
                updating = true;
                fillMonths();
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
        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (updating) {
                    return;
                }
                // Days constrain no other wheel, so only the field and the enlarged row change.
                day = dayAdapter.valueAt(newValue);
                dayAdapter.highlight(newValue);
            }
        });

        setCurrentDate(null);
    }

    /**
     * Shows the window sliding up from the bottom.
     */
    public void setAnimationUpIn() {
        setAnimationStyle(R.style.ButtonPopupAnimation);
    }

    /**
     * Closing only dismisses; there is no separate exit step.
     */
    public void setAnimationUpOut() {
        dismiss();
    }

    /**
     * Turns the wheels to {year, month, day} (as "2020", "5" or "05", "3"), or to today when ymd
     * is null or not a date. A date outside the allowed range is moved to its nearest end.
     */
    public void setCurrentDate(String[] ymd) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1.
        int[] now = new int[]{today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
        if (isFuture) {
            minDate = now;
            maxDate = new int[]{now[0] + YEARS_SPAN, 12, 31};
        } else {
            minDate = new int[]{now[0] - YEARS_SPAN, 1, 1};
            maxDate = now;
        }

        int[] date = now;
        if (ymd != null && ymd.length >= 3) {
            try {
                date = new int[]{Integer.parseInt(ymd[0].trim()), Integer.parseInt(ymd[1].trim()),
                        Integer.parseInt(ymd[2].trim())};
            } catch (NumberFormatException e) {
                date = now;
            }
            // Only the month and a day below 1 are checked here. A day past the month's end, such
            // as 31 with month 4, passes and is lowered to 30 by the min with daysInMonth below.
            if (date[1] < 1 || date[1] > 12 || date[2] < 1) {
                date = now;
            }
        }
        // The parsed date, or today's, is clamped into the range, so in the past-only mode a date
        // after today shows as today.
        if (compare(date, minDate) < 0) {
            date = minDate;
        } else if (compare(date, maxDate) > 0) {
            date = maxDate;
        }
        year = date[0];
        month = date[1];
        day = Math.min(date[2], daysInMonth(year, month));

        updating = true;
        // The year wheel covers YEARS_SPAN + 1 years, from minDate's year to maxDate's.
        yearAdapter = new NumberWheelAdapter(context, minDate[0], maxDate[0], "%d年", year);
        wvYear.setViewAdapter(yearAdapter);
        wvYear.setCurrentItem(yearAdapter.indexOf(year));
        fillMonths();
        fillDays();
        updating = false;
    }

    private void fillMonths() {
        // Only the range's first and last years are cut short. In the past-only picker the current
        // year ends at the current month, so a month 12 kept from an earlier year is pulled down
        // to it.
        int first = year == minDate[0] ? minDate[1] : 1;
        int last = year == maxDate[0] ? maxDate[1] : 12;
        month = Math.max(first, Math.min(last, month));
        monthAdapter = new NumberWheelAdapter(context, first, last, "%02d月", month);
        wvMonth.setViewAdapter(monthAdapter);
        wvMonth.setCurrentItem(monthAdapter.indexOf(month));
    }

    private void fillDays() {
        // The first day comes from minDate only in minDate's own month, and the last day from
        // maxDate only in maxDate's own month; any other month runs from 1 to its length.
        int first = (year == minDate[0] && month == minDate[1]) ? minDate[2] : 1;
        int last = (year == maxDate[0] && month == maxDate[1]) ? maxDate[2] : daysInMonth(year, month);
        last = Math.min(last, daysInMonth(year, month));
        day = Math.max(first, Math.min(last, day));
        dayAdapter = new NumberWheelAdapter(context, first, last, "%02d日", day);
        wvDay.setViewAdapter(dayAdapter);
        wvDay.setCurrentItem(dayAdapter.indexOf(day));
    }

    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear drops today's time and other fields, so only year and month decide the answer;
        // month - 1 converts back to Calendar's 0-based month. February of a leap year gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int compare(int[] a, int[] b) {
        // Packs each date as year * 10000 + month * 100 + day; because month and day stay below
        // 100, the packed numbers sort in date order.
        return Integer.compare(a[0] * 10000 + a[1] * 100 + a[2], b[0] * 10000 + b[1] * 100 + b[2]);
    }

    public void setChangeDateListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSure && onBirthListener != null) {
            // Locale.US keeps the digits ASCII whatever the device language, and %02d pads month
            // and day to two digits.
            onBirthListener.onClick(String.format(Locale.US, "%d年", year),
                    String.format(Locale.US, "%02d月", month),
                    String.format(Locale.US, "%02d日", day));
        }
        // Every click, whether on confirm, cancel or the outer layout, closes the window.
        setAnimationUpOut();
    }

    public interface OnBirthListener {
        /**
         * Each value ends with its unit: "2020年", "05月", "03日".
         */
        void onClick(String year, String month, String day);
    }
}
