/*
 * Application object that publishes itself through a static field and, at start, asks the server
 * for the face-swap categories without waiting for the answer. Until that reply arrives, or if the
 * request fails, getCategories returns an empty list.
 */
package com.ai.dalleai;

import android.app.Application;

import androidx.annotation.NonNull;

import com.ai.dalleai.ApiClasses.ApiService;
import com.ai.dalleai.ApiClasses.Model.GetCategoryResponse;
import com.ai.dalleai.ApiClasses.RetrofitClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppUtils;

/**
 * The application. It fetches the face-swap template categories when the app starts and holds
 * the expected duration of each feature.
 */
public class AppController extends Application {
    public static AppController instance;

    /** Expected seconds of each feature; index 2 is the face swap, 3 text-to-image. */
    private final List<Long> timerValues = Arrays.asList(15L, 15L, 30L, 20L);
    /**
     * The reply's list replaces this one as a whole and is never merged, so a second fetch drops
     * the first fetch's entries.
     */
    private List<GetCategoryResponse> categories = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiService apiService = RetrofitClient.getRetrofitInstance(AppUtils.BASE_URL).create(ApiService.class);
        apiService.getCategories().enqueue(new Callback<List<GetCategoryResponse>>() {
            @Override
            public void onResponse(@NonNull Call<List<GetCategoryResponse>> call, @NonNull Response<List<GetCategoryResponse>> response) {
                // Retrofit leaves the body null for a non-success status, so such a reply keeps
                // the current list.
                if (response.body() != null) {
                    categories = response.body();
                }
            }

            // A failed request is ignored, and the list keeps its last value.
            @Override
            public void onFailure(@NonNull Call<List<GetCategoryResponse>> call, @NonNull Throwable t) {
            }
        });
    }

    public List<GetCategoryResponse> getCategories() {
        return categories;
    }

    public List<Long> getTimerValues() {
        return timerValues;
    }
}
