package androidx.datastore.preferences.protobuf;

import billing.SubscriptionManager;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Shrunk helper that builds the premium part of every multipart request. */
public class N_2 {
    public static RequestBody h(SubscriptionManager subscriptionManager, MediaType mediaType) {
        return RequestBody.create(mediaType, String.valueOf(subscriptionManager.isPremium()));
    }
}
