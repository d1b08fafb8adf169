/*
 * Draws a month grid into a LinearLayout inside an AlertDialog. The grid is a weekday header row,
 * blank cells before day 1, one cell per day, then blanks to fill the last week. The prev and next
 * buttons move the Calendar, kept on day 1, by one month and redraw. isMarked and onDay are the
 * hooks a subclass overrides to change which days are highlighted and what a tap reports. A static
 * instance is reused while the same Context asks for it.
 */
package shix.camerap2p.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import licon.camerap2p.client.R;
import object.p2pipcam.adapter.CalendarAdapter;
import shix.camerap2p.client.mode.DateVo;
import shix.camerap2p.client.mode.VideoVo;

/**
 * Month calendar for picking a playback day. Days listed in VideoVo.keys (the camera's record
 * days, "yyyyMMdd" or "yyyy-MM-dd") are marked; a tap hands the day to the listener. The alarm log's
 * calendar (DialogForLogCalender) draws the same month with its own marks and listener.
 */
public class DialogForCalendar implements View.OnClickListener {
    private static DialogForCalendar instance;
    protected final Context context;
    private final AlertDialog dialog;
    private final TextView tvMonth;
    private final LinearLayout linDays;
    /**
     * Always kept on day 1 of the shown month, so DAY_OF_WEEK gives the weekday the month starts
     * on.
     */
    private final Calendar month = Calendar.getInstance();
    private CalendarAdapter.OnItemClickListenr listener;

    protected DialogForCalendar(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar, null);
        tvMonth = view.findViewById(R.id.tv_cal_month);
        linDays = view.findViewById(R.id.lin_cal_days);
        view.findViewById(R.id.btn_cal_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_cal_next).setOnClickListener(this);
        // setDate depends on this: lead is computed from the weekday of this day, so it must be
        // the first.
        month.set(Calendar.DAY_OF_MONTH, 1);
        dialog = new AlertDialog.Builder(context).setView(view).create();
    }

    // One instance per screen: a new screen gets a new dialog.
    public static synchronized DialogForCalendar getInstance(Context context) {
        // The comparison is by identity; a different Context gets a fresh dialog, and the old
        // instance's listener is not carried over.
        if (instance == null || instance.context != context) {
            instance = new DialogForCalendar(context);
        }
        return instance;
    }

    public void addOnItemClickListener(CalendarAdapter.OnItemClickListenr listener) {
        this.listener = listener;
    }

    public void showCalender() {
        setDate();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // Redraws the shown month with the current record days.
    public void setDate() {
        final int year = month.get(Calendar.YEAR);
        final int mon = month.get(Calendar.MONTH) + 1;
        // The month is 0-based in Calendar, hence the +1 above; month 7 prints as "07".
        tvMonth.setText(String.format("%d-%02d", year, mon));
        linDays.removeAllViews();
        // getShortWeekdays is indexed by Calendar.SUNDAY..SATURDAY (1..7), and index 0 is empty,
        // so the loop runs from SUNDAY.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            row.addView(newCell(names[i]));
        }
        // For a month starting on a Wednesday, DAY_OF_WEEK is 4, so lead is 3 and three blank
        // cells come first.
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        row = newRow();
        // Every seventh cell starts a new row, so each row is one week; cell 0 goes into the row
        // created just above.
        for (int cell = 0; cell < lead + days; cell++) {
            if (cell > 0 && cell % 7 == 0) {
                row = newRow();
            }
            if (cell < lead) {
                row.addView(newCell(""));
                continue;
            }
            // With lead 3, cell 3 becomes day 1.
            final int day = cell - lead + 1;
            // Computed once per redraw and captured by the click listener, so a change to the
            // marked days shows only after setDate runs again.
            final boolean marked = isMarked(year, mon, day);
            TextView tv = newCell(String.valueOf(day));
            if (marked) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundResource(R.color.dlg_calendar_marked);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDay(year, mon, day, marked);
                }
            });
            row.addView(tv);
        }
        // Pads the last row to 7 cells; the outer %7 gives 0 when the grid already ends on a
        // Saturday. With lead 3 and 30 days, 33 % 7 = 5, so rest is 2.
        int rest = (7 - (lead + days) % 7) % 7;
        for (int i = 0; i < rest; i++) {
            row.addView(newCell(""));
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not the next button counts as previous.
        month.add(Calendar.MONTH, v.getId() == R.id.btn_cal_next ? 1 : -1);
        setDate();
    }

    // A tap on a day of the shown month.
    protected void onDay(int year, int mon, int day, boolean marked) {
        // If no listener has been added, a tap does nothing.
        if (listener != null) {
            DateVo vo = new DateVo();
            vo.setYear(year);
            vo.setMonth(mon);
            vo.setDay(day);
            vo.setHasVedio(marked);
            listener.onItemClick(vo);
        }
    }

    protected boolean isMarked(int year, int mon, int day) {
        // Stored dates in either form reduce to the same eight digits once non-digits are
        // stripped, so both match this zero-padded key.
        String key = String.format("%04d%02d%02d", year, mon, day);
        for (String date : VideoVo.keys) {
            if (date != null && key.equals(date.replaceAll("[^0-9]", ""))) {
                return true;
            }
        }
        return false;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        linDays.addView(row);
        return row;
    }

    private TextView newCell(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels using the screen density.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        // Zero width with weight 1 gives seven equal columns in each row.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }
}
