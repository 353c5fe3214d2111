package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ai.dalleai.R;

import databinding.ActivityGeneratedFaceSwapBinding;
import databinding.ActivityGeneratedImageBinding;

/**
 * Stand-in for the data-binding runtime, which no registry here serves: sets the layout and
 * returns the binding class of that layout, built on the inflated root, as the generated mapper
 * would.
 */
public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (layoutId == R.layout.activity_generated_image) {
            return (T) new ActivityGeneratedImageBinding(root);
        }
        return (T) new ActivityGeneratedFaceSwapBinding(root);
    }
}
