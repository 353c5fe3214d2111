package com.ai.dalleai.Activity;

/** Told when an interstitial ad is closed, so that the action behind it goes on. */
public interface AdCallback {
    void onAdDismiss();
}
