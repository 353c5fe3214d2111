/*
 * Holds typed references to the generated-image screen's views, each looked up once by id in the
 * constructor; unlike the face-swap binding, it has no tab strip or pager and no adLayout.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.dalleai.R;

/** Binding of activity_generated_image, as the data-binding compiler would generate it. */
public class ActivityGeneratedImageBinding {
    /**
     * rootLayout is the constructor's argument, while rootView is a separate view found by id
     * inside it.
     */
    public final View rootLayout, rootView, headerLayout, bodyLayout, footerLayout, loadingLayout,
            generatingLayout, resultLayout, errorLayout, retryLayout, optionOne, optionTwo,
            optionThree, optionFour, optionFive, optionSix, titleText, closeButton, premiumBadge,
            backButton;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ImageView outputImage;
    public final FrameLayout bannerOne, bannerTwo, bannerThree, bottomBar;

    /**
     * A view that is absent from the layout leaves its field null rather than failing here, so
     * callers meet the error only when they first use that field.
     */
    public ActivityGeneratedImageBinding(View root) {
        rootLayout = root;
        rootView = root.findViewById(R.id.rootView);
        headerLayout = root.findViewById(R.id.headerLayout);
        bodyLayout = root.findViewById(R.id.bodyLayout);
        footerLayout = root.findViewById(R.id.footerLayout);
        loadingLayout = root.findViewById(R.id.loadingLayout);
        generatingLayout = root.findViewById(R.id.generatingLayout);
        resultLayout = root.findViewById(R.id.resultLayout);
        errorLayout = root.findViewById(R.id.errorLayout);
        retryLayout = root.findViewById(R.id.retryLayout);
        optionOne = root.findViewById(R.id.optionOne);
        optionTwo = root.findViewById(R.id.optionTwo);
        optionThree = root.findViewById(R.id.optionThree);
        optionFour = root.findViewById(R.id.optionFour);
        optionFive = root.findViewById(R.id.optionFive);
        optionSix = root.findViewById(R.id.optionSix);
        titleText = root.findViewById(R.id.titleText);
        closeButton = root.findViewById(R.id.closeButton);
        premiumBadge = root.findViewById(R.id.premiumBadge);
        backButton = root.findViewById(R.id.backButton);
        // The typed lookups below throw ClassCastException during construction if the layout holds
        // a different view class under that id.
        statusText = root.findViewById(R.id.statusText);
        progressBar = root.findViewById(R.id.progressBar);
        outputImage = root.findViewById(R.id.outputImage);
        bannerOne = root.findViewById(R.id.bannerOne);
        bannerTwo = root.findViewById(R.id.bannerTwo);
        bannerThree = root.findViewById(R.id.bannerThree);
        bottomBar = root.findViewById(R.id.bottomBar);
    }
}
