package anim;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/** Shrinks a view to scale while a finger is down on it and restores it on release. */
public class ScaleAnimator {
    public float scale = 0.95f;
    private final View view;

    private ScaleAnimator(View view) {
        this.view = view;
    }

    public static ScaleAnimator create(View view) {
        return new ScaleAnimator(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attach() {
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                v.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
            }
            // Not consumed, so the view's own click handling still runs.
            return false;
        });
    }
}
