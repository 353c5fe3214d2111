package com.ai.dalleai.ApiClasses;

import billing.SubscriptionManager;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Builds the premium part of every multipart request. */
public class PremiumPart {
    public static RequestBody create(SubscriptionManager subscriptionManager, MediaType mediaType) {
        return RequestBody.create(mediaType, String.valueOf(subscriptionManager.isPremium()));
    }
}
