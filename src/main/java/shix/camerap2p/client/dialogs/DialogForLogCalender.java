package shix.camerap2p.client.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import licon.camerap2p.client.R;
import shix.camerap2p.client.mode.NativeLogModelVo;

/**
 * Month calendar of the alarm log screen. The days given by setKeys ("yyyy-MM-dd", the camera's
 * alarm days) are marked; a tap hands the day to the listener.
 */
public class DialogForLogCalender implements View.OnClickListener {

    public interface OnSelectListener {
        void onSelect(NativeLogModelVo vo);
    }

    private static DialogForLogCalender instance;
    private final Activity activity;
    private final AlertDialog dialog;
    private final TextView tvMonth;
    private final LinearLayout linDays;
    private final Calendar month = Calendar.getInstance();
    private final List<String> keys = new ArrayList<String>();
    private OnSelectListener listener;

    private DialogForLogCalender(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_calendar, null);
        tvMonth = (TextView) view.findViewById(R.id.tv_cal_month);
        linDays = (LinearLayout) view.findViewById(R.id.lin_cal_days);
        view.findViewById(R.id.btn_cal_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_cal_next).setOnClickListener(this);
        month.set(Calendar.DAY_OF_MONTH, 1);
        dialog = new AlertDialog.Builder(activity).setView(view).create();
    }

    // One instance per screen.
    public static synchronized DialogForLogCalender getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new DialogForLogCalender(activity);
        }
        return instance;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setKeys(List<String> dates) {
        keys.clear();
        keys.addAll(dates);
    }

    public void showCalender() {
        setDate();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    // Redraws the shown month with the marked days.
    public void setDate() {
        int year = month.get(Calendar.YEAR);
        int mon = month.get(Calendar.MONTH) + 1;
        tvMonth.setText(String.format("%d-%02d", year, mon));
        linDays.removeAllViews();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            row.addView(newCell(names[i]));
        }
        int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < lead + days; cell++) {
            if (cell % 7 == 0) {
                row = newRow();
            }
            if (cell < lead) {
                row.addView(newCell(""));
                continue;
            }
            final NativeLogModelVo vo = new NativeLogModelVo();
            vo.setYear(year);
            vo.setMonth(mon);
            vo.setDay(cell - lead + 1);
            vo.setHasVedio(keys.contains(String.format("%04d-%02d-%02d", year, mon, vo.getDay())));
            TextView tv = newCell(String.valueOf(vo.getDay()));
            if (vo.isHasVedio()) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundResource(R.color.dlg_calendar_marked);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(vo);
                    }
                }
            });
            row.addView(tv);
        }
        for (int i = (lead + days) % 7; i > 0 && i < 7; i++) {
            row.addView(newCell(""));
        }
    }

    @Override
    public void onClick(View v) {
        month.add(Calendar.MONTH, v.getId() == R.id.btn_cal_next ? 1 : -1);
        setDate();
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        linDays.addView(row);
        return row;
    }

    private TextView newCell(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }
}
