/*
 * Stand-in for the month calendar widget of a modified fork of a calendar library that the app
 * used; the fork cannot be had here. It is a plain month grid: a header with the previous / next
 * month buttons and the month name, then the days; days outside the min/max range are disabled,
 * days with events are marked, the selected day is highlighted, and a tap reports the day.
 */
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.applandeo.materialcalendarview.listeners.PageChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.calendar.helper.CalendarHelper;
import app.calendar.util.CalendarEvent;

/**
 * Months change only through the header buttons. The library's calendar also turns months by
 * swiping.
 */
public class CalendarView extends LinearLayout {
    private static final int EVENT_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    private static final int SELECTED_COLOR = Color.rgb(0xFF, 0xE0, 0x82);

    private final TextView monthTitle;
    private final GridLayout days;
    private final Calendar month = Calendar.getInstance();
    private Calendar selected = Calendar.getInstance();
    private Calendar minimumDate;
    private Calendar maximumDate;
    private List<CalendarEvent> events = new ArrayList<>();
    private OnDayClickListener onDayClickListener;
    private PageChangeListener forwardListener;
    private PageChangeListener previousListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setText("<");
        monthTitle = new TextView(context);
        monthTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        header.addView(previous);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        days = new GridLayout(context);
        days.setColumnCount(7);
        addView(days);
        previous.setOnClickListener(v -> turn(-1, previousListener));
        next.setOnClickListener(v -> turn(1, forwardListener));
        CalendarHelper.normalize(selected);
        showMonth(selected);
    }

    private void turn(int months, PageChangeListener listener) {
        month.add(Calendar.MONTH, months);
        render();
        if (listener != null) listener.onChange((Calendar) month.clone());
    }

    private void showMonth(Calendar date) {
        month.setTimeInMillis(date.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        CalendarHelper.normalize(month);
        render();
    }

    private void render() {
        monthTitle.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));
        days.removeAllViews();
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < offset; i++) days.addView(new TextView(getContext()));
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= count; d++) {
            final Calendar day = (Calendar) month.clone();
            day.set(Calendar.DAY_OF_MONTH, d);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(16, 16, 16, 16);
            boolean inRange = isInRange(day);
            cell.setEnabled(inRange);
            cell.setTextColor(!inRange ? Color.LTGRAY : hasEvent(day) ? EVENT_COLOR : Color.BLACK);
            if (day.equals(selected)) cell.setBackgroundColor(SELECTED_COLOR);
            cell.setOnClickListener(v -> {
                selected = day;
                render();
                if (onDayClickListener != null) onDayClickListener.onDayClick(new CalendarEvent((Calendar) day.clone()));
            });
            days.addView(cell);
        }
    }

    private boolean isInRange(Calendar day) {
        return (minimumDate == null || !day.before(minimumDate)) && (maximumDate == null || !day.after(maximumDate));
    }

    private boolean hasEvent(Calendar day) {
        for (CalendarEvent e : events) {
            Calendar c = (Calendar) e.getDate().clone();
            CalendarHelper.normalize(c);
            if (c.equals(day)) return true;
        }
        return false;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        onDayClickListener = listener;
    }

    public void setOnForwardPageChangeListener(PageChangeListener listener) {
        forwardListener = listener;
    }

    public void setOnPreviousPageChangeListener(PageChangeListener listener) {
        previousListener = listener;
    }

    public void setMinimumDate(Calendar date) {
        minimumDate = day(date);
        render();
    }

    public void setMaximumDate(Calendar date) {
        maximumDate = day(date);
        render();
    }

    public Calendar getMinimumDate() {
        return minimumDate;
    }

    public Calendar getMaximumDate() {
        return maximumDate;
    }

    private static Calendar day(Calendar date) {
        if (date == null) return null;
        Calendar c = (Calendar) date.clone();
        CalendarHelper.normalize(c);
        return c;
    }

    /**
     * Shows and selects a date; a date outside the range is refused.
     */
    public void setDate(Calendar date) throws OutOfDateRangeException {
        Calendar c = day(date);
        if (!isInRange(c)) throw new OutOfDateRangeException("Date out of range: " + c.getTime());
        selected = c;
        showMonth(c);
    }

    public List<Calendar> getSelectedDates() {
        List<Calendar> result = new ArrayList<>();
        result.add((Calendar) selected.clone());
        return result;
    }

    public void setEvents(List<CalendarEvent> events) {
        this.events = events == null ? new ArrayList<>() : new ArrayList<>(events);
        render();
    }
}
