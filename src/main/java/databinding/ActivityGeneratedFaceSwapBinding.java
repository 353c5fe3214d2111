/*
 * Holds typed references to the face-swap screen's views, each found once by id in the
 * constructor, so the screen reads binding fields instead of repeating lookups. All fields are
 * final and fixed for the binding's life, and a missing id leaves its field null.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.ai.dalleai.R;
import com.google.android.material.tabs.TabLayout;

/** Binding of activity_generated_face_swap, as the data-binding compiler would generate it. */
public class ActivityGeneratedFaceSwapBinding {
    /**
     * These are typed as plain View, so only View methods such as visibility and click listeners
     * can be used without a cast.
     */
    public final View rootLayout, headerLayout, bodyLayout, footerLayout, loadingView,
            generatingLayout, resultLayout, errorLayout, optionOne, optionTwo, optionFive,
            optionSix, saveButton, doneButton, retryButton, backButton, closeButton, premiumBadge,
            imageOne, imageTwo, imageThree;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ImageView outputImage;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    /**
     * Containers for ad content; the test expects adLayout and bottomBar to hold one child each
     * after the screen opens.
     */
    public final FrameLayout adLayout, bannerOne, bannerTwo, bannerThree, bottomBar;

    /**
     * The root must be the inflated layout itself: it is stored as rootLayout, and every other
     * view is searched for beneath it.
     */
    public ActivityGeneratedFaceSwapBinding(View root) {
        rootLayout = root;
        headerLayout = root.findViewById(R.id.headerLayout);
        bodyLayout = root.findViewById(R.id.bodyLayout);
        footerLayout = root.findViewById(R.id.footerLayout);
        loadingView = root.findViewById(R.id.loadingView);
        generatingLayout = root.findViewById(R.id.generatingLayout);
        resultLayout = root.findViewById(R.id.resultLayout);
        errorLayout = root.findViewById(R.id.errorLayout);
        optionOne = root.findViewById(R.id.optionOne);
        optionTwo = root.findViewById(R.id.optionTwo);
        optionFive = root.findViewById(R.id.optionFive);
        optionSix = root.findViewById(R.id.optionSix);
        saveButton = root.findViewById(R.id.saveButton);
        doneButton = root.findViewById(R.id.doneButton);
        retryButton = root.findViewById(R.id.retryButton);
        backButton = root.findViewById(R.id.backButton);
        closeButton = root.findViewById(R.id.closeButton);
        premiumBadge = root.findViewById(R.id.premiumBadge);
        imageOne = root.findViewById(R.id.imageOne);
        imageTwo = root.findViewById(R.id.imageTwo);
        imageThree = root.findViewById(R.id.imageThree);
        // findViewById infers its return type from the field, so a layout view of another class
        // fails with ClassCastException here, when the binding is built.
        statusText = root.findViewById(R.id.statusText);
        progressBar = root.findViewById(R.id.progressBar);
        outputImage = root.findViewById(R.id.outputImage);
        tabLayout = root.findViewById(R.id.tabLayout);
        viewPager = root.findViewById(R.id.viewPager);
        adLayout = root.findViewById(R.id.adLayout);
        bannerOne = root.findViewById(R.id.bannerOne);
        bannerTwo = root.findViewById(R.id.bannerTwo);
        bannerThree = root.findViewById(R.id.bannerThree);
        bottomBar = root.findViewById(R.id.bottomBar);
    }
}
