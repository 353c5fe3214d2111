/*
 * Sends a fixed "Studio Ghibli" image-generation request when the screen opens, shows the returned
 * image at most 700 px high, and offers crop, background, result and upscale actions on it.
 * onCreate wires the six option buttons, each acting after the interstitial is dismissed, then
 * calls requestImageGeneration. That method posts an ImageGenerationRequest and hands the returned
 * URL to loadImage, which switches the view to the result once Glide has decoded the image.
 * imagePath and hasLocalFile hold the current image: generation and upscale replace it with a
 * server URL, and onResume replaces it with a local path taken from AppUtils.pendingImagePath. A
 * 401 reply sends the user back to TextToImageActivity.
 */
package com.ai.dalleai.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ai.dalleai.ApiClasses.ApiService;
import com.ai.dalleai.ApiClasses.Model.GetImageOutput;
import com.ai.dalleai.ApiClasses.Model.ImageGenerationRequest;
import com.ai.dalleai.ApiClasses.PremiumPart;
import com.ai.dalleai.ApiClasses.RetrofitClient;
import com.ai.dalleai.AppController;
import com.ai.dalleai.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import anim.ScaleAnimator;
import billing.SubscriptionManager;
import databinding.ActivityGeneratedImageBinding;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppUtils;

/**
 * The static startImageUpscale reaches the public fields through the activity it is given.
 */
public class GeneratedImageActivity extends AppCompatActivity {

    public ActivityGeneratedImageBinding binding;
    public SubscriptionManager           subscriptionManager;
    /**
     * Empty until a generation succeeds or onResume takes a pending path; showError offers the
     * back button only when it is non-empty.
     */
    public String imagePath = "";
    public CountDownTimer timer;
    public GetImageOutput   imageOutput;
    public Drawable         placeholder;
    public static final int DEFAULT_VALUE = 0;
    /**
     * True only while imagePath is a local file taken in onResume; a successful upscale clears it.
     */
    public boolean hasLocalFile = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_generated_image);
        // The window is marked secure, so screenshots and non-secure displays cannot capture its
        // content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        AppUtils.trackScreen(this, "CU_SC_GeneratedTTIActivity");
        AppUtils.applyInsets(this, binding.rootLayout);
        binding.loadingLayout.setVisibility(View.VISIBLE);

        // titleText gets the same 0.98 press scale as the option buttons.
        View[] views = {binding.optionOne, binding.optionTwo, binding.optionThree, binding.optionFour, binding.titleText, binding.optionFive, binding.optionSix};
        List<ScaleAnimator> animators = new ArrayList<>();
        for (View view : views) {
            ScaleAnimator animator = ScaleAnimator.create(view);
            animator.attach();
            animators.add(animator);
        }
        for (ScaleAnimator animator : animators) {
            animator.scale = 0.98f;
        }

        subscriptionManager = new SubscriptionManager(this);
        Animation fadeInTop = AnimationUtils.loadAnimation(this, R.anim.fade_in_from_top);
        binding.headerLayout.startAnimation(fadeInTop);
        Animation fadeInMiddle = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        binding.bodyLayout.startAnimation(fadeInMiddle);
        Animation fadeInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        binding.footerLayout.startAnimation(fadeInBottom);

        // Opens the result screen and finishes this one after one second; optionFour does the
        // same.
        binding.optionOne.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedImageActivity.this, ResultActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> finish(), 1000);
                }
            });
        });

        // Opens the crop screen with FROM set to "TTI"; optionFive opens the same screen with
        // "IM_TTI".
        binding.optionTwo.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedImageActivity.this, CropActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("FROM", "TTI");
                    startActivity(intent);
                }
            });
        });

        binding.optionThree.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedImageActivity.this, BackgroundSelection.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            });
        });

        binding.titleText.setOnClickListener(v -> {
        });

        binding.optionFive.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedImageActivity.this, CropActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("FROM", "IM_TTI");
                    startActivity(intent);
                }
            });

        });

        binding.optionFour.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedImageActivity.this, ResultActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> finish(), 1000);
                }
            });
        });

        // Upscales the current image in place; on success the result replaces imagePath.
        binding.optionSix.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    startImageUpscale(GeneratedImageActivity.this);
                }
            });

        });

        binding.resultLayout.setOnClickListener(v -> {

        });

        // Premium users do not see the close button or the premium badge.
        boolean isPro = subscriptionManager.isPremium();

        if (isPro) {
            binding.closeButton.setVisibility(View.GONE);
            binding.premiumBadge.setVisibility(View.GONE);
        }
        binding.closeButton.setOnClickListener(v -> {
            onBackPressed();
        });
        binding.premiumBadge.setOnClickListener(v -> {
            Intent i = new Intent(this, SubscriptionActivity.class);
            i.putExtra("From", "");
            startActivity(i);
        });

        // Generation starts only after every listener is in place; the started timer is kept for
        // onDestroy to cancel.
        requestImageGeneration();
        List<Long> timerValues = AppController.instance.getTimerValues();
        timer = new CountdownTimer(this, timerValues, 3).start();
    }

    /**
     * The interstitial's callback is empty, so the request is sent without waiting for the ad to
     * close. The view is reset to the loading state with the almost_there text before the call is
     * made.
     */
    public final void requestImageGeneration() {

        AppUtils.showInterstitial(this, new AdCallback() {
            @Override
            public void onAdDismiss() {
            }
        });
        // Insets are applied again, here to rootView, each time a request starts.
        AppUtils.applyInsets(GeneratedImageActivity.this, binding.rootView);
        binding.loadingLayout.setVisibility(View.VISIBLE);
        binding.generatingLayout.setVisibility(View.VISIBLE);
        binding.statusText.setText(R.string.almost_there);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.outputImage.setVisibility(View.INVISIBLE);
        binding.errorLayout.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.GONE);
        binding.retryLayout.setVisibility(View.GONE);

        ApiService apiService = RetrofitClient.getRetrofitInstance(AppUtils.BASE_URL).create(ApiService.class);

        subscriptionManager.isPremium();
        // The style is fixed to "Studio Ghibli"; the premium flag is read at the moment the
        // request is built, and the user token comes from SplashActivity's static field.
        ImageGenerationRequest request = new ImageGenerationRequest(
                AppUtils.PACKAGE_NAME, "Studio Ghibli",
                AppUtils.APP_VERSION,
                AppUtils.API_KEY, "1",
                AppUtils.OS_NAME, AppUtils.DEVICE_MODEL, AppUtils.DEVICE_TOKEN,
                subscriptionManager.isPremium(), SplashActivity.userToken, AppUtils.LANGUAGE);

        Call<GetImageOutput> call = apiService.generateImage(request);

        call.enqueue(new Callback<GetImageOutput>() {
            @Override
            public void onResponse(@NonNull Call<GetImageOutput> call, @NonNull Response<GetImageOutput> response) {
                // Retrofit leaves body() null for any non-2xx reply, so every HTTP error lands in
                // the else branch, where 401 gets its own handling.
                if (response.body() != null) {
                    GetImageOutput getImageOutput = response.body();
                    String status = getImageOutput.getStatus();
                    String msg = getImageOutput.getMsg();
                    String message = msg.replaceAll("explict", "explicit");
                    // A case-sensitive match: only the exact "success" counts here.
                    if (status.equals("success")) {
                        // loadImage gets the URL directly, so imagePath being set after it does
                        // not change which image is shown or opened on tap.
                        loadImage(getImageOutput.getImage(), binding.outputImage);
                        imagePath = getImageOutput.getImage();
                    } else {
                        showError(message);
                    }
                } else {
                    // On 401 a session_expired toast is shown, and two seconds later
                    // TextToImageActivity is opened and this screen finishes.
                    if (response.code() == 401) {
                        Toast.makeText(GeneratedImageActivity.this, getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Intent intent = new Intent(GeneratedImageActivity.this, TextToImageActivity.class);
                            startActivity(intent);
                            finish();
                        }, 2000);
                    } else {
                        showError(getString(R.string.server_error));
                    }
                }
            }

            // Called when no response arrived; shows the no_internet text.
            @Override
            public void onFailure(@NonNull Call<GetImageOutput> call, @NonNull Throwable t) {
                showError(getString(R.string.no_internet));
            }
        });


    }

    /**
     * Same sizing as the face-swap screen: height capped at 700 px with the image's ratio kept.
     * Example: 1024x1536 gives 700 high and (int)(0.6667 × 700) = 466 wide.
     */
    public final void loadImage(String url, ImageView imageView) {
        // The tap target is fixed to this url before the load starts.
        binding.outputImage.setOnClickListener(v -> {
            Intent intent = new Intent(GeneratedImageActivity.this, ImageViewer.class);
            intent.putExtra("selectedImage", url);
            intent.putExtra("DefaultValue", DEFAULT_VALUE);
            startActivity(intent);
        });
        Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("GLIDE", "onLoadFailed: ", e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        showResultView();
                        // The view is sized from the drawable's intrinsic size once the target is
                        // ready; the width and height passed to the callback are not used.
                        target.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int width, int height) {
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                int maxHeight = 700;
                                int newHeight = Math.min(drawable.getIntrinsicHeight(), maxHeight);
                                float aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

                                int newWidth = (int) (aspectRatio * newHeight);
                                params.width = newWidth;
                                params.height = newHeight;
                                imageView.setLayoutParams(params);
                            }
                        });
                        // Returning false lets Glide still set the drawable into imageView.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Unlike the face-swap screen, this also hides generatingLayout.
     */
    public final void showResultView() {
        binding.backButton.setVisibility(View.GONE);
        binding.loadingLayout.setVisibility(View.GONE);
        binding.outputImage.setVisibility(View.VISIBLE);
        binding.generatingLayout.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows errorLayout with the message and hides progress. Example: when the first generation
     * fails, imagePath is still empty, so no back button appears.
     */
    public final void showError(String message) {
        binding.loadingLayout.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.errorLayout.setVisibility(View.VISIBLE);
        binding.statusText.setText(message);
        binding.outputImage.setVisibility(View.INVISIBLE);
        if (!imagePath.isEmpty()) {
            binding.backButton.setVisibility(View.VISIBLE);
            binding.backButton.setOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * Upscales imagePath. hasLocalFile means imagePath is a local file, which onResume sets when
     * it takes pendingImagePath. That file is uploaded.
     */
    public static void startImageUpscale(GeneratedImageActivity activity) {
        // Nothing waits for the ad; the loading state and the request follow at once.
        AppUtils.showInterstitial(activity, new AdCallback() {
            @Override
            public void onAdDismiss() {
            }
        });
        AppUtils.applyInsets(activity, activity.binding.rootView);
        activity.binding.loadingLayout.setVisibility(View.VISIBLE);
        activity.binding.generatingLayout.setVisibility(View.VISIBLE);
        activity.binding.progressBar.setVisibility(View.VISIBLE);
        activity.binding.statusText.setText(R.string.upscaling_image);
        activity.binding.outputImage.setVisibility(View.INVISIBLE);
        activity.binding.errorLayout.setVisibility(View.GONE);
        activity.binding.resultLayout.setVisibility(View.GONE);
        activity.binding.retryLayout.setVisibility(View.GONE);

        ApiService apiService = RetrofitClient
                .getRetrofitInstance(AppUtils.BASE_URL)
                .create(ApiService.class);

        // Left null only in the missing-file branch, which returns before enqueue.
        Call<ResponseBody> call = null;

        // A missing local file shows image_not_found and returns without sending a request.
        if (activity.hasLocalFile) {
            File file = new File(activity.imagePath);
            if (file.exists()) {

                MediaType mediaType = MultipartBody.FORM;
                RequestBody requestFile = RequestBody.create(mediaType, file);
                MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
                RequestBody apiValue = RequestBody.create(mediaType, "image_upscale");
                call = apiService.upscaleFile(
                        imagePart,
                        apiValue,
                        RequestBody.create(mediaType, AppUtils.API_KEY),
                        RequestBody.create(mediaType, String.valueOf(1)),
                        PremiumPart.create(activity.subscriptionManager, mediaType),
                        RequestBody.create(mediaType, AppUtils.LANGUAGE),
                        RequestBody.create(mediaType, AppUtils.SCALE)
                );
            } else {
                activity.showError(activity.getString(R.string.image_not_found));
                return;
            }
        } else {
            // URL case: imagePath goes out as text with "image_upscale" and, unlike the file case,
            // without AppUtils.SCALE.
            MediaType mediaType = MultipartBody.FORM;
            RequestBody apiValue = RequestBody.create(mediaType, "image_upscale");
            call = apiService.processUrl(
                    RequestBody.create(mediaType, activity.imagePath),
                    apiValue,
                    RequestBody.create(mediaType, AppUtils.API_KEY),
                    RequestBody.create(mediaType, String.valueOf(1)),
                    PremiumPart.create(activity.subscriptionManager, mediaType),
                    RequestBody.create(mediaType, AppUtils.LANGUAGE)
            );
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx reply or missing body gives server_error; a parse exception gives
                // no_internet.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = new String(response.body().bytes());
                        JSONObject jsonObject = new JSONObject(json);

                        String status = jsonObject.optString("status");
                        String image = jsonObject.optString("image");
                        String msg = jsonObject.optString("msg");
                        String message = msg.replaceAll("explict", "explicit");

                        if ("success".equalsIgnoreCase(status)) {
                            // On success the URL is shown and stored, and hasLocalFile is cleared
                            // so the next upscale sends this URL.
                            activity.loadImage(image, activity.binding.outputImage);
                            activity.imagePath = image;
                            activity.hasLocalFile = false;
                        } else {
                            activity.showError(message);
                        }
                    } catch (Exception e) {
                        activity.showError(activity.getString(R.string.no_internet));
                    }
                } else {
                    activity.showError(activity.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                activity.showError(activity.getString(R.string.no_internet));
            }
        });

    }

    /**
     * Cancelling stops the countdown from calling back after the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (AppUtils.pendingImagePath != null) {
            // Until an upscale replaces it, upscaling treats imagePath as a file to upload. The
            // pending path is cleared so it is consumed only once.
            hasLocalFile = true;
            imagePath = AppUtils.pendingImagePath;
            loadImage(AppUtils.pendingImagePath, binding.outputImage);
            binding.errorLayout.setVisibility(View.GONE);
            AppUtils.pendingImagePath = null;
        }
        // The banners are loaded again on every resume.
        AppUtils.loadBanners(binding.bannerOne, binding.bannerTwo, binding.bannerThree);
        AppUtils.loadBanner(binding.bottomBar);

    }
}
