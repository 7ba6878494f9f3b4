package com.lanmenix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar: a row of weekday names over six weeks of days. Tapping a day of the shown month
 * reports it. With multiple selection, a tap on a second day stretches the selected day to a range.
 */
public class CalendarView extends View {

    /**
     * Hears a tapped day, with the selected range (both ends are the tapped day unless a range was
     * stretched).
     */
    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final int ROWS = 7;

    private Calendar month = Calendar.getInstance();
    private boolean selectMore;
    private Date selectedStartDate;
    private Date selectedEndDate;
    private OnItemClickListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] weekdays = new DateFormatSymbols().getShortWeekdays();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCalendarData(new Date());
    }

    /**
     * Shows the month of the given date.
     */
    public void setCalendarData(Date date) {
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * @return the shown month as "year-month", month from 1, e.g. "2015-1"
     */
    public String getYearAndmonth() {
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
    }

    /**
     * Goes one month back.
     *
     * @return the new month, as getYearAndmonth
     */
    public String clickLeftMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    /**
     * The date in a grid cell: row 0 is the weekday header, the days start on row 1. Days outside
     * the shown month give null.
     */
    private Date dateAt(int row, int column) {
        int day = (row - 1) * 7 + column - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        if (row < 1 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    private boolean isSelected(Date date) {
        if (selectedStartDate == null) {
            return false;
        }
        return !date.before(selectedStartDate) && !date.after(selectedEndDate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) ROWS;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(cellH * 0.4f);
        Calendar c = Calendar.getInstance();
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < 7; column++) {
                float x = cellW * column + cellW / 2;
                float y = cellH * row + cellH * 0.65f;
                if (row == 0) {
                    paint.setColor(0xFF888888);
                    canvas.drawText(weekdays[Calendar.SUNDAY + column], x, y, paint);
                    continue;
                }
                Date date = dateAt(row, column);
                if (date == null) {
                    continue;
                }
                if (isSelected(date)) {
                    paint.setColor(0xFF3A8EE6);
                    canvas.drawCircle(x, cellH * row + cellH / 2, Math.min(cellW, cellH) * 0.45f, paint);
                    paint.setColor(0xFFFFFFFF);
                } else {
                    paint.setColor(0xFF333333);
                }
                c.setTime(date);
                canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), x, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        int column = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / (float) ROWS));
        Date downDate = dateAt(row, Math.min(column, 6));
        if (downDate == null) {
            return true;
        }
        if (selectMore && selectedStartDate != null && selectedStartDate.equals(selectedEndDate)) {
            if (downDate.before(selectedStartDate)) {
                selectedStartDate = downDate;
            } else {
                selectedEndDate = downDate;
            }
        } else {
            selectedStartDate = downDate;
            selectedEndDate = downDate;
        }
        invalidate();
        if (listener != null) {
            listener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
        }
        return true;
    }
}
