/*
 * Runs a face swap on the images named in the intent, shows the returned picture, and offers crop,
 * background, upscale and result screens on it. onCreate reads the two paths and the fromUrl flag,
 * wires the buttons and the category tabs, and starts requestFaceSwap. requestFaceSwap,
 * startFaceSwap and startImageUpscale share one pattern: show the loading state, build a multipart
 * call, parse the JSON reply, then either load the returned URL with Glide or call showError. The
 * imagePath and hasLocalFile fields carry the current image between these steps. Each successful
 * reply replaces imagePath with the returned URL, and onResume can swap in a local file left in
 * AppUtils.pendingImagePath. The six action buttons (four options, save and done) act only once
 * AppUtils.showInterstitial reports the ad dismissed.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ai.dalleai.ApiClasses.ApiService;
import com.ai.dalleai.ApiClasses.Model.GetCategoryResponse;
import com.ai.dalleai.ApiClasses.Model.GetImageOutput;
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
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapters.CategoryPagerAdapter;
import ads.AdManager;
import anim.ScaleAnimator;
import billing.SubscriptionManager;
import databinding.ActivityGeneratedFaceSwapBinding;
import fragments.CategoryFragment;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppUtils;

/**
 * The static startFaceSwap and startImageUpscale read and write these public fields through the
 * activity reference they are given, so the fields form the shared state of every request.
 */
public class GeneratedFaceSwapActivity extends AppCompatActivity {
    /**
     * Set in onCreate; every other method goes through it, so none of them may run before onCreate
     * has set the content view.
     */
    public ActivityGeneratedFaceSwapBinding  binding;

    /**
     * imagePath is the image currently shown: empty until a request succeeds or onResume takes a
     * pending path. showError only offers the back button when it is non-empty. selectedPath is
     * the target image, text when fromUrl is true and a local file otherwise; selectedFacePath is
     * always read as a local file.
     */
    public String imagePath = "", selectedPath = "", selectedFacePath = "";
    /**
     * Holds what CountdownTimer.start returns so that onDestroy can cancel it.
     */
    public CountDownTimer timer;
    public GetImageOutput   imageOutput;
    /**
     * Sent to ImageViewer as the "DefaultValue" extra each time the output image is tapped.
     */
    public static final int DEFAULT_VALUE = 0;
    public Drawable         placeholder;

    public SubscriptionManager subscriptionManager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_generated_face_swap);
        // FLAG_SECURE makes the window content secure, so screenshots and non-secure displays
        // cannot capture it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        AdManager.getInstance().loadAd(this, binding.adLayout);

        // The screen starts in its waiting state at once, before requestFaceSwap has built or sent
        // anything.
        binding.loadingView.setVisibility(View.VISIBLE);

        // Each of the six action buttons gets its own ScaleAnimator, attached first and then given
        // a scale of 0.98.
        View[] views = {binding.optionOne, binding.optionTwo, binding.saveButton, binding.doneButton, binding.optionFive, binding.optionSix};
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
        AppUtils.trackScreen(this, "CU_SC_GeneratedFaceSwapActivity");
        AppUtils.applyInsets(this, binding.rootLayout);

        // fromUrl is false unless the caller set isFromUrl, and requestFaceSwap uses it to choose
        // how selectedPath is sent: as a text field or as an uploaded file.
        selectedPath = getIntent().getStringExtra("selectedPath");
        selectedFacePath = getIntent().getStringExtra("selectedFacePath");
        fromUrl = getIntent().getBooleanExtra("isFromUrl", false);
        Animation fadeInTop = AnimationUtils.loadAnimation(this, R.anim.fade_in_from_top);
        binding.headerLayout.startAnimation(fadeInTop);

        Animation fadeInMiddle = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        binding.bodyLayout.startAnimation(fadeInMiddle);

        Animation fadeInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        binding.footerLayout.startAnimation(fadeInBottom);
        // imagePath is read when the ad is dismissed, not when the button is pressed, so the crop
        // screen gets whatever image is current by then, e.g. an upscaled URL.
        binding.optionOne.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedFaceSwapActivity.this, CropActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("FROM", "FaceSwap");
                    startActivity(intent);
                }
            });

        });

        binding.optionTwo.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedFaceSwapActivity.this, BackgroundSelection.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            });
        });

        // Opens the result screen and finishes this one a second later, so pressing back from the
        // result does not return here; save below does the same.
        binding.doneButton.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedFaceSwapActivity.this, ResultActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> finish(), 1000);
                }
            });

        });

        // Upscales the current image in place on this screen; on success the new URL replaces
        // imagePath.
        binding.optionFive.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    startImageUpscale(GeneratedFaceSwapActivity.this);
                }
            });
        });


        binding.saveButton.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedFaceSwapActivity.this, ResultActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> finish(), 1000);
                }
            });

        });

        // Hands the current image to GeneratedBgActivity with IsFromFaceSwap set to true.
        binding.optionSix.setOnClickListener(v -> {
            AppUtils.showInterstitial(this, new AdCallback() {
                @Override
                public void onAdDismiss() {
                    Intent intent = new Intent(GeneratedFaceSwapActivity.this, GeneratedBgActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    intent.putExtra("IsFromFaceSwap", true);
                    startActivity(intent);
                }
            });
        });
        binding.resultLayout.setOnClickListener(v -> {
        });
        // The face swap is sent asynchronously, so the tabs below are built while the request is
        // still running.
        requestFaceSwap();
        List<Fragment> list = new ArrayList<>();
        // With no categories, no tabs, fragments or adapter are created and the pager stays empty.
        List<GetCategoryResponse> categories = AppController.instance.getCategories();
        if (!categories.isEmpty()) {
            for (GetCategoryResponse category : categories) {
                List<GetCategoryResponse.ImageLink> imageLinks = category.getImageLinks();
                // One fragment and one tab per category, added in the same order, so tab i and
                // page i always describe the same category; each fragment gets that category's
                // image links and this activity as its listener.
                CategoryFragment fragment = new CategoryFragment();
                fragment.imageLinks = imageLinks;
                fragment.listener = this;
                list.add(fragment);
                TabLayout.Tab tab = binding.tabLayout.newTab();
                tab.setText(category.getCategoryName());
                binding.tabLayout.addTab(tab);
            }
            // The off-screen limit equals the page count, e.g. 5 categories keep all 5 pages built
            // instead of only the neighbours of the visible one.
            binding.viewPager.setOffscreenPageLimit(list.size());

            CategoryPagerAdapter adapter = new CategoryPagerAdapter(this, list);
            binding.viewPager.setAdapter(adapter);
            // Selecting a tab scrolls the pager smoothly to the same index; together with the page
            // callback below, this keeps tab and page in step in both directions.
            binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    binding.viewPager.setCurrentItem(tab.getPosition(), true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // A swipe selects the tab at the same position; the null check covers positions that
            // have no tab.
            binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    TabLayout.Tab tab = binding.tabLayout.getTabAt(position);
                    if (tab != null) {
                        binding.tabLayout.selectTab(tab);
                    }

                }
            });
        }

        // Registered even when there are no categories: 100 ms after any page is selected, the
        // three images are made visible on the main thread.
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    binding.imageOne.setVisibility(View.VISIBLE);
                    binding.imageTwo.setVisibility(View.VISIBLE);
                    binding.imageThree.setVisibility(View.VISIBLE);
                }, 100);

            }
        });
        // Premium users do not see the close button or the premium badge; the listeners below are
        // still set on the hidden views.
        boolean isPro = subscriptionManager.isPremium();

        if (isPro) {
            binding.closeButton.setVisibility(View.GONE);
            binding.premiumBadge.setVisibility(View.GONE);
        }

        binding.closeButton.setOnClickListener(v -> {

            onBackPressed();

        });
        // Opens the subscription screen with an empty "From" extra.
        binding.premiumBadge.setOnClickListener(v -> {
            Intent i = new Intent(this, SubscriptionActivity.class);
            i.putExtra("From", "");
            startActivity(i);
        });


        // The timer values come from AppController; the started timer is kept in the timer field
        // for onDestroy.
        List<Long> timerValues = AppController.instance.getTimerValues();
        timer = new CountdownTimer(this, timerValues, 2).start();
    }

    /**
     * Cancelling stops further CountDownTimer callbacks from running against a destroyed activity
     * and its binding.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    /**
     * The interstitial's callback is empty, so the request does not wait for the ad to close. The
     * view is reset to the loading state, and retry is pointed back at this method, so each retry
     * shows an ad again and rebuilds the request from the same selectedPath and selectedFacePath.
     */
    public final void requestFaceSwap() {
        AppUtils.showInterstitial(this, new AdCallback() {
            @Override
            public void onAdDismiss() {
            }
        });
        binding.loadingView.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.statusText.setText(getString(R.string.swap_in_progress));
        binding.generatingLayout.setVisibility(View.VISIBLE);
        binding.resultLayout.setVisibility(View.GONE);
        binding.outputImage.setVisibility(View.INVISIBLE);
        binding.retryButton.setVisibility(View.GONE);
        binding.retryButton.setOnClickListener(v -> requestFaceSwap());
        binding.errorLayout.setVisibility(View.GONE);

        // A Retrofit service is created on every call from AppUtils.BASE_URL.
        ApiService apiService = RetrofitClient.getRetrofitInstance(AppUtils.BASE_URL).create(ApiService.class);
        Call<ResponseBody> call;

        // URL case: selectedPath goes out as a plain text field and only the face is uploaded as a
        // file, through faceSwapFromUrl.
        if (fromUrl) {
            // Case: Face file + Image URL
            File faceFile = new File(selectedFacePath);

            // MultipartBody.FORM is used as the media type for every part, text and file alike.
            MediaType mediaType = MultipartBody.FORM;


            // OkHttp reads the file only when the request is written, so a missing face file
            // surfaces as a call failure and reaches onFailure, not an exception here.
            RequestBody requestFile = RequestBody.create(mediaType, faceFile);
            // "face_image" and "image" are the part names the server receives; the uploaded file
            // name is the last segment of the path.
            MultipartBody.Part faceImagePart = MultipartBody.Part.createFormData("face_image", faceFile.getName(), requestFile);
            RequestBody apiValue = RequestBody.create(mediaType, "face_swap");
            call = apiService.faceSwapFromUrl(
                    RequestBody.create(mediaType, selectedPath),
                    apiValue,
                    faceImagePart,
                    RequestBody.create(mediaType, AppUtils.API_KEY),
                    RequestBody.create(mediaType, String.valueOf(1)),
                    PremiumPart.create(subscriptionManager, mediaType),
                    RequestBody.create(mediaType, AppUtils.LANGUAGE)
            );
        } else {
            // Case: Face file + Image file
            File faceFile = new File(selectedFacePath);
            // File case: both the face and the target image are uploaded as file parts through
            // faceSwapFiles.
            File imageFile = new File(selectedPath);

            MediaType mediaType = MultipartBody.FORM;

            RequestBody requestFileFaceSwap = RequestBody.create(mediaType, faceFile);
            MultipartBody.Part faceImagePartFaceSwap = MultipartBody.Part.createFormData("face_image", faceFile.getName(), requestFileFaceSwap);

            RequestBody imageFileBody = RequestBody.create(mediaType, imageFile);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", imageFile.getName(), imageFileBody);

            RequestBody apiValue = RequestBody.create(mediaType, "face_swap");
            call = apiService.faceSwapFiles(
                    faceImagePartFaceSwap,
                    apiValue,
                    imagePart,
                    RequestBody.create(mediaType, AppUtils.API_KEY),
                    RequestBody.create(mediaType, String.valueOf(1)),
                    PremiumPart.create(subscriptionManager, mediaType),
                    RequestBody.create(mediaType, AppUtils.LANGUAGE)
            );
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status or a missing body shows the server_error text without reading
                // the body.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // bytes() reads the whole reply into memory, and the String is decoded
                        // with the platform default charset.
                        String json = new String(response.body().bytes());
                        JSONObject jsonObject = new JSONObject(json);

                        // optString returns an empty string for a missing key, so a reply without
                        // status takes the error branch, and one without msg shows an empty error
                        // text.
                        String status = jsonObject.optString("status");
                        String msg = jsonObject.optString("msg");
                        // The pattern has only plain letters, so every "explict" in the server
                        // message becomes "explicit", e.g. "explict content" turns into "explicit
                        // content".
                        String message = msg.replaceAll("explict", "explicit");
                        String image = jsonObject.optString("image");
                        Log.e("FaceSwap", "onResponse: " + jsonObject);
                        // equalsIgnoreCase means "Success" and "SUCCESS" also count as success.
                        if ("success".equalsIgnoreCase(status)) {
                            // imagePath takes the returned URL before Glide finishes, so the
                            // action buttons and showError's back-button check see the new image
                            // even if the load then fails.
                            imagePath = image;

                            // DiskCacheStrategy.NONE keeps nothing on disk, so each load fetches
                            // the URL again; SIZE_ORIGINAL decodes at the image's full pixel size
                            // instead of the view's size.
                            Glide.with(GeneratedFaceSwapActivity.this)
                                    .load(image)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .listener(new RequestListener<Drawable>() {
                                        // Returning false lets Glide carry on with its own failure
                                        // handling; this code only logs, and the loading state set
                                        // earlier stays as it is.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.e("GLIDE", "onLoadFailed: ", e);
                                            return false;
                                        }

                                        // The result view is shown only once the image is decoded,
                                        // and the tap-to-view listener is attached at that point
                                        // with the same URL. Returning false lets Glide still set
                                        // the drawable into outputImage.
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            showResultView();
                                            binding.outputImage.setOnClickListener(v -> {
                                                Intent intent = new Intent(GeneratedFaceSwapActivity.this, ImageViewer.class);
                                                intent.putExtra("selectedImage", image);
                                                intent.putExtra("DefaultValue", DEFAULT_VALUE);
                                                startActivity(intent);
                                            });
                                            return false;
                                        }
                                    })
                                    .into(binding.outputImage);

                        } else {
                            showError(message);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the body or parsing the JSON is reported
                        // with the no_internet text.
                        showError(getString(R.string.no_internet));
                    }
                } else {
                    showError(getString(R.string.server_error));
                }
            }

            // Called when the request could not be sent or no response was received, including an
            // unreadable upload file.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("FaceSwap", "Failure: ", t);
                showError(getString(R.string.no_internet));
            }
        });


    }

    /**
     * Set once in onCreate from the intent; only requestFaceSwap reads it.
     */
    public boolean fromUrl = false;

    /**
     * Used after a successful face swap and by loadImage. The back button is hidden because a
     * result is now on screen; generatingLayout is left as it is.
     */
    public final void showResultView() {
        binding.backButton.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);
        binding.outputImage.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.GONE);
        binding.resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows url in imageView and caps the view at 700 px high, keeping the width/height ratio
     * of the loaded image. Example: 1080x1440 gives a height of min(1440, 700) = 700 and a
     * width of (int)(0.75 × 700) = 525. A height of 500 is kept, with width = ratio × 500.
     */
    public final void loadImage(String url, ImageView imageView) {
        // The listener is set before the load starts, so a tap opens the url in ImageViewer even
        // while Glide is still loading it.
        binding.outputImage.setOnClickListener(v -> {
            Intent intent = new Intent(GeneratedFaceSwapActivity.this, ImageViewer.class);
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
                        // getSize calls back once the target knows its size. The callback ignores
                        // the width and height it is given and sizes the view from the drawable's
                        // intrinsic size instead.
                        target.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int width, int height) {
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                int maxHeight = 700;
                                // The int cast truncates: a 2000x1500 image has a ratio of 1.3333,
                                // so the height is capped at 700 and the width becomes 933.
                                int newHeight = Math.min(drawable.getIntrinsicHeight(), maxHeight);
                                float aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

                                int newWidth = (int) (aspectRatio * newHeight);
                                params.width = newWidth;
                                params.height = newHeight;
                                imageView.setLayoutParams(params);
                            }
                        });
                        // Returning false lets Glide place the drawable into imageView as usual;
                        // this listener only changes the view's size and visibility.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Runs on every resume, including the first one after onCreate. A path that another screen
     * left in AppUtils.pendingImagePath is taken as a local file, shown, and then cleared so it is
     * used only once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (AppUtils.pendingImagePath != null) {
            // hasLocalFile tells startFaceSwap and startImageUpscale to upload this path as a file
            // instead of sending it as a URL.
            hasLocalFile = true;
            imagePath = AppUtils.pendingImagePath;
            binding.loadingView.setVisibility(View.GONE);
            binding.outputImage.setVisibility(View.VISIBLE);
            binding.progressBar.setVisibility(View.GONE);
            binding.retryButton.setVisibility(View.GONE);
            loadImage(AppUtils.pendingImagePath, binding.outputImage);
            AppUtils.pendingImagePath = null;
        }
        // The banners are loaded again on every resume, not just the first.
        AppUtils.loadBanners(binding.bannerOne, binding.bannerTwo, binding.bannerThree);
        AppUtils.loadBanner(binding.bottomBar);
    }

    /**
     * Removes the background of imagePath: it uploads the file when hasLocalFile is true, and
     * otherwise sends imagePath as text. It is static and works through the given activity; retry
     * calls it again with the same activity. The interstitial's callback is empty, so nothing
     * waits for the ad.
     */
    public static void startFaceSwap(GeneratedFaceSwapActivity activity) {
        AppUtils.showInterstitial(activity, new AdCallback() {
            @Override
            public void onAdDismiss() {
            }
        });
        activity.binding.loadingView.setVisibility(View.VISIBLE);
        activity.binding.progressBar.setVisibility(View.VISIBLE);
        // The status text says the background is being removed while the request runs.
        activity.binding.statusText.setText(activity.getString(R.string.removing_background));
        activity.binding.generatingLayout.setVisibility(View.VISIBLE);
        activity.binding.resultLayout.setVisibility(View.GONE);
        activity.binding.outputImage.setVisibility(View.INVISIBLE);
        activity.binding.retryButton.setVisibility(View.GONE);
        activity.binding.retryButton.setOnClickListener(v -> startFaceSwap(activity));
        activity.binding.errorLayout.setVisibility(View.GONE);

        ApiService apiService = RetrofitClient
                .getRetrofitInstance(AppUtils.BASE_URL)
                .create(ApiService.class);

        // Stays null only in the missing-file branch, which returns before enqueue is reached.
        Call<ResponseBody> call = null;

        if (activity.hasLocalFile) {
            File file = new File(activity.imagePath);
            // A missing local file shows image_not_found and returns without sending a request.
            if (file.exists()) {
                MediaType mediaType = MultipartBody.FORM;

                RequestBody requestFile = RequestBody.create(mediaType, file);
                MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
                RequestBody apiValue = RequestBody.create(mediaType, "remove_bg");
                call = apiService.removeBackgroundFile(
                        imagePart,
                        apiValue,
                        RequestBody.create(mediaType, AppUtils.API_KEY),
                        RequestBody.create(mediaType, String.valueOf(1)),
                        PremiumPart.create(activity.subscriptionManager, mediaType),
                        RequestBody.create(mediaType, AppUtils.LANGUAGE)
                );
            } else {
                activity.showError(activity.getString(R.string.image_not_found));
                return;
            }
        } else {
            // After a face swap imagePath holds the server's URL, so this branch sends that URL to
            // processUrl with "remove_bg".
            MediaType mediaType = MultipartBody.FORM;
            RequestBody apiValue = RequestBody.create(mediaType, "remove_bg");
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
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = new String(response.body().bytes());
                        JSONObject jsonObject = new JSONObject(json);

                        String status = jsonObject.optString("status");
                        String image = jsonObject.optString("image");
                        String msg = jsonObject.optString("msg");
                        String message = msg.replaceAll("explict", "explicit");

                        // The same status, msg and spelling handling as the face-swap reply.
                        if ("success".equalsIgnoreCase(status)) {

                            // The returned URL replaces imagePath, which is no longer a local
                            // file.
                            activity.imagePath = image;
                            // With the flag cleared, the next upscale or background removal sends
                            // this URL instead of trying to open it as a file.
                            activity.hasLocalFile = false;
                            // The tap listener is attached before the load and captures the new
                            // URL.
                            activity.binding.outputImage.setOnClickListener(v -> {
                                Intent intent = new Intent(activity, ImageViewer.class);
                                intent.putExtra("selectedImage", image);
                                intent.putExtra("DefaultValue", DEFAULT_VALUE);
                                activity.startActivity(intent);
                            });
                            Glide.with(activity)
                                    .load(image)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.e("GLIDE", "onLoadFailed: ", e);
                                            return false;
                                        }

                                        // The views are switched by hand instead of through
                                        // showResultView: generatingLayout is hidden as well, and
                                        // the back button is left untouched.
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            activity.binding.outputImage.setVisibility(View.VISIBLE);
                                            activity.binding.generatingLayout.setVisibility(View.GONE);
                                            activity.binding.loadingView.setVisibility(View.GONE);
                                            activity.binding.progressBar.setVisibility(View.GONE);
                                            activity.binding.resultLayout.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    })
                                    .into(activity.binding.outputImage);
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
                Log.e("FaceSwap", "onFailure: ", t);
                activity.showError(activity.getString(R.string.no_internet));
            }
        });
    }

    /**
     * True only from the moment onResume takes a pending path until a background removal or
     * upscale succeeds.
     */
    public boolean hasLocalFile = false;

    /**
     * The same flow as startFaceSwap, with "image_upscale" as the operation and a different status
     * text. Only the file branch sends AppUtils.SCALE; the URL branch goes through processUrl
     * without it.
     */
    public static void startImageUpscale(GeneratedFaceSwapActivity activity) {
        AppUtils.showInterstitial(activity, new AdCallback() {
            @Override
            public void onAdDismiss() {
            }
        });
        activity.binding.loadingView.setVisibility(View.VISIBLE);
        activity.binding.progressBar.setVisibility(View.VISIBLE);
        activity.binding.statusText.setText(activity.getString(R.string.upscale_in_progress));
        activity.binding.outputImage.setVisibility(View.INVISIBLE);
        activity.binding.generatingLayout.setVisibility(View.VISIBLE);
        activity.binding.retryButton.setVisibility(View.GONE);
        // Retry repeats the upscale on whatever imagePath holds when it is pressed.
        activity.binding.retryButton.setOnClickListener(v -> startImageUpscale(activity));
        activity.binding.resultLayout.setVisibility(View.GONE);
        activity.binding.errorLayout.setVisibility(View.GONE);


        ApiService apiService = RetrofitClient
                .getRetrofitInstance(AppUtils.BASE_URL)
                .create(ApiService.class);

        Call<ResponseBody> call = null;

        // A missing local file ends the upscale with image_not_found before any call is made.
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
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String json = new String(response.body().bytes());
                        JSONObject jsonObject = new JSONObject(json);

                        String status = jsonObject.optString("status");
                        String image = jsonObject.optString("image");
                        String msg = jsonObject.optString("msg");
                        String message = msg.replaceAll("explict", "explicit");

                        // On success the URL replaces imagePath and hasLocalFile is cleared, so a
                        // later operation sends the upscaled URL.
                        if ("success".equalsIgnoreCase(status)) {

                            activity.imagePath = image;
                            activity.hasLocalFile = false;
                            activity.binding.outputImage.setOnClickListener(v -> {
                                Intent intent = new Intent(activity, ImageViewer.class);
                                intent.putExtra("selectedImage", image);
                                intent.putExtra("DefaultValue", DEFAULT_VALUE);
                                activity.startActivity(intent);
                            });
                            Glide.with(activity)
                                    .load(image)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            Log.e("GLIDE", "onLoadFailed: ", e);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            activity.binding.outputImage.setVisibility(View.VISIBLE);
                                            activity.binding.generatingLayout.setVisibility(View.GONE);
                                            activity.binding.loadingView.setVisibility(View.GONE);
                                            activity.binding.progressBar.setVisibility(View.GONE);
                                            activity.binding.resultLayout.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    })
                                    .into(activity.binding.outputImage);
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
                Log.e("FaceSwap", "onFailure: ", t);
                activity.showError(activity.getString(R.string.no_internet));
            }
        });


    }


    /**
     * Leaves only the message and the retry button. Example: if the first face swap fails,
     * imagePath is still empty and no back button appears; after an earlier success imagePath
     * holds a URL and the back button is shown. The message may be an empty string when the reply
     * had no msg.
     */
    public final void showError(String message) {
        binding.generatingLayout.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);
        binding.statusText.setText(message);
        binding.retryButton.setVisibility(View.VISIBLE);
        binding.outputImage.setVisibility(View.INVISIBLE);
        if (!imagePath.isEmpty()) {
            binding.backButton.setVisibility(View.VISIBLE);
            binding.backButton.setOnClickListener(v -> onBackPressed());
        }
    }
}
