package billing;

import android.content.Context;

/** Stand-in for the billing service, which is not rebuilt here: it always answers unpaid. */
public class SubscriptionManager {
    public SubscriptionManager(Context context) {
    }

    public boolean isPremium() {
        return false;
    }
}
