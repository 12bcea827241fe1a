package cn.welsadex.course.common.widget.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.BottomSheetDialog;
import cn.welsadex.course.common.widget.dialog.DialogViewHolder;
import cn.welsadex.course.common.widget.wheelscroller.NumericWheelAdapter;
import cn.welsadex.course.common.widget.wheelscroller.WheelListeners;
import cn.welsadex.course.common.widget.wheelscroller.WheelView;

import java.util.Calendar;

/**
 * Shows a bottom-sheet date picker with year, month and day wheels. The constructor presets the
 * wheels from a "year-month-day" string in sourceDate. Every wheel change calls updateDays, which
 * rebuilds the day range for the chosen year and month and writes an era-and-sign label into
 * select_date. Submit copies that label to targetDate and writes the numeric date back into
 * sourceDate. Year wheel index i always stands for the current year minus 80 plus i.
 */
public class BirthdayPicker {
    private Activity activity;
    private View contentView;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Button submitButton;
    private Button cancelButton;
    private BottomSheetDialog dialog;

    /**
     * Both constructor branches overwrite these three defaults before use.
     */
    private int defaultYearOffset = 78;
    private int defaultMonth = 4;
    private int defaultDay = 13;
    private String[] dateParts;
    private NumericWheelAdapter dayAdapter;
    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;

    public BirthdayPicker(Activity activity, final TextView targetDate, final TextView sourceDate) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_birthday_picker, null);
        contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        yearWheel = (WheelView) contentView.findViewById(R.id.year);
        monthWheel = (WheelView) contentView.findViewById(R.id.month);
        dayWheel = (WheelView) contentView.findViewById(R.id.day);
        submitButton = (Button) contentView.findViewById(R.id.submit);
        cancelButton = (Button) contentView.findViewById(R.id.cancel);
        dialog = new BottomSheetDialog.DialogPlusBuilder(activity)
                .setContentHolder(new DialogViewHolder(contentView))
                .build();
        // Read in the same "year-month-day" form that submit writes, with a 1-based month and day.
        String old = sourceDate.getText().toString();
        //Add listeners
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sign = ((TextView) contentView.findViewById(R.id.select_date)).getText().toString();
                // With current year Y, index 0 gives Y-80 and index 70 gives Y-10, which are the
                // two year adapter bounds.
                int year = Calendar.getInstance().get(Calendar.YEAR) + yearWheel.getCurrentItem() - 80;
                // Month and day are not zero-padded: month index 0 and day index 4 give "...-1-5".
                String date = year + "-" + (monthWheel.getCurrentItem() + 1) + "-" + (dayWheel.getCurrentItem() + 1);
                sourceDate.setText(date);
                targetDate.setText(sign);
                targetDate.setTextColor(BirthdayPicker.this.activity.getResources().getColor(R.color.personal_item_edit));
                hide();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        final Calendar today = Calendar.getInstance();
        final WheelListeners.ValueChangedListener listener = new WheelListeners.ValueChangedListener() {
            @Override
            public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dayWheel);
            }
        };
        int year = today.get(Calendar.YEAR);
        if (old != null && old.contains("-")) {
            String[] dates = old.split("-");
            // If the stored year is Y-30, the offset is 80-30 = 50. The string must have three
            // numeric parts, otherwise parseInt or the array index throws.
            defaultYearOffset = 80 - (year - Integer.parseInt(dates[0]));
            defaultMonth = Integer.parseInt(dates[1]) - 1;
            defaultDay = Integer.parseInt(dates[2]) - 1;
        } else {
            // With no stored date, index 60 selects Y-20, January, day 1.
            defaultYearOffset = 60;
            defaultMonth = 0;
            defaultDay = 0;
        }
        // Elements 0, 1 and 2 give the year, month and day labels.
        dateParts = this.activity.getResources().getStringArray(R.array.date);
        monthAdapter = new NumericWheelAdapter(activity, 1, 12);
        monthAdapter.setLabel(dateParts[1]);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(defaultMonth);
        monthWheel.addChangedListener(listener);
        // The range is inclusive, so the wheel has 71 years, from Y-80 to Y-10.
        yearAdapter = new NumericWheelAdapter(activity, year - 80, year - 10);
        yearAdapter.setLabel(dateParts[0]);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(defaultYearOffset);
        yearWheel.addChangedListener(listener);
        // The day adapter has to exist with the right range before the saved day is selected.
        updateDays(yearWheel, monthWheel, dayWheel);
        dayWheel.setCurrentItem(defaultDay);
        // Called again so that the restored day is clamped to the month length and the label shows
        // it.
        updateDays(yearWheel, monthWheel, dayWheel);
        dayWheel.addChangedListener(listener);
    }

    /**
     * 根据公历日期计算年代和星座
     */
    public static String getHoroscope(Context context, int year, int month, int day) {
        // Out-of-range inputs are clamped into year ≥ 1, month 1–12 and day 1–31, so that the
        // array index below stays in range.
        if (year <= 0) {
            year = 1;
        }
        if (month <= 0) {
            month = 1;
        }
        if (month > 12) {
            month = 12;
        }
        if (day <= 0) {
            day = 1;
        } else if (day > 31) {
            day = 31;
        }
        String sign;
        int flag;
        // flag is the first day of the month on which the next sign starts. For March, flag is 21:
        // day 20 gives index 2 and day 21 gives index 3.
        flag = month == 2 ? 19 : (month == 1) ? 20 : (month == 3 || month == 4 || month == 5) ? 21 :
                (month == 6 || month == 12) ? 22 : (month == 7 || month == 8 || month == 9 || month == 11) ? 23 : 24;
        // Indexes run from 1 to 12; a January date before its flag wraps to 12. So the array needs
        // at least 13 entries, and this method never reads index 0.
        String star = context.getResources().getStringArray(R.array.horoscopes)[(day < flag) ? ((month == 1) ? 12 : month - 1) : month];
        // The era is the last digit of year/10 followed by 0 or 5. For year 1234, 123 gives "3"
        // and 4 < 5 gives "0", so the result is "30" followed by the suffix and the sign.
        sign = Integer.toString(year / 10).substring(Integer.toString(year / 10).length() - 1) + Integer.toString(year % 10 < 5 ? 0 : 5) + "后、" + star;
        return sign;
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // Uses the same index-to-year mapping as submit.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem() - 80);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // Day is set to 1 so that today's day of month cannot roll the date into the next month.
        // For example, a 31st combined with a 30-day month would move into the next month and give
        // the wrong maximum.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // For example, month index 1 in a leap year gives 29.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new NumericWheelAdapter(activity, 1, maxDays);
        dayAdapter.setLabel(dateParts[2]);

        day.setViewAdapter(dayAdapter);

        month.setViewAdapter(monthAdapter);
        year.setViewAdapter(yearAdapter);

        // Keeps the selected day within the new month: index 30 (the 31st) becomes index 29 when
        // maxDays is 30.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        // Reads the mapped year back from the calendar; the month and day come from the wheels as
        // 1-based values.
        int y = calendar.get(Calendar.YEAR);
        int m = month.getCurrentItem() + 1;
        int d = day.getCurrentItem() + 1;
        TextView sign = (TextView) contentView.findViewById(R.id.select_date);
        String horoscope = getHoroscope(activity, y, m, d);
        sign.setText(horoscope);
    }

    public void show() {
        if ((dialog != null) && (!dialog.isShowing())) {
            dialog.show();
        }
    }

    public void hide() {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }
}
