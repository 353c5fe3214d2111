package com.ai.dalleai.Activity;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.ai.dalleai.R;

import java.util.List;

/**
 * Counts down the expected seconds of one feature (timerValues at index) and shows the elapsed
 * share, in percent, in the screen's progressBar.
 */
public class CountdownTimer extends CountDownTimer {
    private final long total;
    private final ProgressBar progressBar;

    public CountdownTimer(Activity activity, List<Long> timerValues, int index) {
        super(timerValues.get(index) * 1000, 250);
        total = timerValues.get(index) * 1000;
        progressBar = activity.findViewById(R.id.progressBar);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        progressBar.setProgress((int) (100 * (total - millisUntilFinished) / total));
    }

    @Override
    public void onFinish() {
        progressBar.setProgress(100);
    }
}
