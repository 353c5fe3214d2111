package ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad network, which is not rebuilt here: an ad container gets a plain "Ad"
 * label in place of an ad.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void loadAd(Activity activity, ViewGroup container) {
        TextView label = new TextView(activity);
        label.setText("Ad");
        container.removeAllViews();
        container.addView(label);
    }
}
