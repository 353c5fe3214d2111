package utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.ai.dalleai.Activity.AdCallback;

import java.util.Locale;

import ads.AdManager;

/** Settings and request values shared by the screens, and their ad and analytics calls. */
public class AppUtils {
    /** The image server's address: the stub server on this machine unless set otherwise. */
    public static String BASE_URL = System.getProperty("dalleai.baseUrl", "http://127.0.0.1:8080/");
    public static final String PACKAGE_NAME = "com.ai.dalleai";
    public static final String APP_VERSION = "1.0";
    /** The key that the image server issues to the app; the stub server asks for none. */
    public static final String API_KEY = "";
    public static final String OS_NAME = "android";
    public static final String DEVICE_MODEL = Build.MODEL;
    /** The push token; push messaging is not part of this code, so none is sent. */
    public static final String DEVICE_TOKEN = "";
    public static final String LANGUAGE = Locale.getDefault().getLanguage();
    /** Factor of an upscale. */
    public static final String SCALE = "2";

    /** An edited local image that another screen hands back; the next screen resumed takes it. */
    public static String pendingImagePath;

    /** Analytics is not part of this code: the screen view is logged. */
    public static void trackScreen(Activity activity, String screenName) {
        Log.i("Analytics", screenName + " in " + activity.getClass().getSimpleName());
    }

    /** Pads view by the system bars, so that its content is not drawn under them. */
    public static void applyInsets(Activity activity, View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /** No ad network is here: the interstitial closes at once, so the action behind it goes on. */
    public static void showInterstitial(Activity activity, AdCallback callback) {
        callback.onAdDismiss();
    }

    public static void loadBanners(ViewGroup bannerOne, ViewGroup bannerTwo, ViewGroup bannerThree) {
        loadBanner(bannerOne);
        loadBanner(bannerTwo);
        loadBanner(bannerThree);
    }

    public static void loadBanner(ViewGroup banner) {
        AdManager.getInstance().loadAd((Activity) banner.getContext(), banner);
    }
}
