// Stand-in for top.defaults.view.DateTimePickerView: number wheels (year/month/day for type 3, hour/minute otherwise) that report the chosen date.
package top.defaults.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Starts at the current date and time. Each change of a wheel updates the selected date and
 * reports a copy of it to the listener.
 */
public class DateTimePickerView extends LinearLayout {

    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(Calendar date);
    }

    private static final int TYPE_YEAR_MONTH_DAY = 3;

    private final Calendar selectedDate = Calendar.getInstance();
    private int type;
    private NumberPicker dayPicker;
    private OnSelectedDateChangedListener listener;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        buildWheels();
    }

    public void setType(int type) {
        this.type = type;
        buildWheels();
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        this.listener = listener;
    }

    private void buildWheels() {
        removeAllViews();
        dayPicker = null;
        if (type == TYPE_YEAR_MONTH_DAY) {
            addWheel(Calendar.YEAR, 1900, 2100, 0);
            addWheel(Calendar.MONTH, 1, 12, 1);
            dayPicker = addWheel(Calendar.DAY_OF_MONTH, 1, selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH), 0);
        } else {
            addWheel(Calendar.HOUR_OF_DAY, 0, 23, 0);
            addWheel(Calendar.MINUTE, 0, 59, 0);
        }
    }

    /**
     * A wheel for one Calendar field; offset is what the shown value adds to the field value
     * (1 for the zero-based month).
     */
    private NumberPicker addWheel(final int field, int min, int max, final int offset) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(selectedDate.get(field) + offset);
        picker.setFormatter(value -> String.format("%02d", value));
        picker.setOnValueChangedListener((view, oldVal, newVal) -> {
            if (field == Calendar.DAY_OF_MONTH) {
                selectedDate.set(field, newVal);
            } else {
                int day = selectedDate.get(Calendar.DAY_OF_MONTH);
                selectedDate.set(Calendar.DAY_OF_MONTH, 1);
                selectedDate.set(field, newVal - offset);
                int maxDay = selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                selectedDate.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
                if (dayPicker != null) {
                    dayPicker.setMaxValue(maxDay);
                    dayPicker.setValue(selectedDate.get(Calendar.DAY_OF_MONTH));
                }
            }
            if (listener != null) {
                listener.onSelectedDateChanged((Calendar) selectedDate.clone());
            }
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(picker, params);
        return picker;
    }
}
