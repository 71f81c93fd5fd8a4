/*
 * Counts down on a text button with a one-second tick. The constructor remembers the button's text
 * and disables it, each tick rewrites the label with the seconds left, and onFinish restores the
 * label and enables the button. Call start() to run it.
 */
package com.thl.thl_advertlibrary.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Keeps a button disabled while a countdown runs, showing the seconds left after its text; at the
 * end the button gets its own text back and is enabled.
 */
public class TimerCountUtils extends CountDownTimer {
    private final Activity activity;
    private final TextView textView;
    private final CharSequence text;

    public TimerCountUtils(Activity activity, long millisInFuture, TextView textView) {
        super(millisInFuture, 1000);
        this.activity = activity;
        this.textView = textView;
        this.text = textView.getText();
        textView.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Label updates stop once the activity is finishing.
        if (activity.isFinishing()) return;
        textView.setEnabled(false);
        // The seconds are rounded up, so 4200 ms left shows (5s) and 1 ms shows (1s), never (0s).
        textView.setText(text + "(" + ((millisUntilFinished + 999) / 1000) + "s)");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(text);
    }
}
