/*
 * Robolectric tests that open the face-swap result screen and check both the requests it sends and
 * what it shows. Each test queues server replies in replies, opens or acts on the screen, reads
 * the next recorded request with nextRequest, and waits for views to change. The controller field
 * keeps the lifecycle driver, so tests can pause and resume. AppUtils.pendingImagePath and
 * AppController's category list are static state that the screen reads.
 */
package com.ai.dalleai.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ai.dalleai.AppController;
import com.ai.dalleai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import utils.AppUtils;

public class GeneratedFaceSwapActivityTest extends ScreenTest {

    /**
     * Set by open; later pause().resume() calls on it replay the screen's resume handling.
     */
    ActivityController<GeneratedFaceSwapActivity> controller;

    /** Opens the screen as the app does, with the swap's two paths. */
    GeneratedFaceSwapActivity open(String selectedPath, boolean isFromUrl) throws Exception {
        // selectedPath is the swap target, either a file path or a URL as isFromUrl says, while
        // selectedFacePath here is always the local face.png.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratedFaceSwapActivity.class)
                .putExtra("selectedPath", selectedPath)
                .putExtra("selectedFacePath", image("face.png").getPath())
                .putExtra("isFromUrl", isFromUrl);
        // setup() drives the new activity through create, start and resume, so the screen has
        // started its swap by the time open returns.
        controller = Robolectric.buildActivity(GeneratedFaceSwapActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Queues one successful swap, opens the screen on a URL target, drains that request and waits
     * for the result. The caller gets a screen ready for follow-up actions and must queue its own
     * reply before each later request.
     */
    GeneratedFaceSwapActivity openWithResult() throws Exception {
        replies.add(success("/swapped.png"));
        GeneratedFaceSwapActivity activity = open(url("/target.png"), true);
        nextRequest("/process");
        waitUntil(() -> shown(activity.binding.resultLayout));
        return activity;
    }

    static String status(GeneratedFaceSwapActivity activity) {
        return activity.binding.statusText.getText().toString();
    }

    /**
     * Clicks view and returns the started screen's short class name, which is relative to the app
     * package, then a space and the value of the chosen extra.
     */
    static String started(GeneratedFaceSwapActivity activity, View view, String extra) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getExtras().get(extra);
    }

    @Test
    public void swapsTwoFilesOnOpenAndShowsTheResult() throws Exception {
        replies.add(success("/swapped.png"));
        GeneratedFaceSwapActivity activity = open(image("target.png").getPath(), false);
        // The status is checked before any reply is read, while the swap is still pending.
        assertEquals(activity.getString(R.string.swap_in_progress), status(activity));
        String body = nextRequest("/process");
        // Both images go as file parts with their own file names: the face under face_image and
        // the target under image.
        assertTrue(body.contains("name=\"face_image\"; filename=\"face.png\""));
        assertTrue(body.contains("name=\"image\"; filename=\"target.png\""));
        assertEquals("face_swap", part(body, "api"));

        waitUntil(() -> shown(activity.binding.outputImage));
        assertTrue(shown(activity.binding.resultLayout));
        assertFalse(shown(activity.binding.loadingView));
        assertEquals(url("/swapped.png"), activity.imagePath);
        // No category list has been loaded in this test, so the tab strip stays empty.
        assertEquals(0, activity.binding.tabLayout.getTabCount());
    }

    @Test
    public void swapsOntoAnImageUrl() throws Exception {
        replies.add(success("/swapped.png"));
        GeneratedFaceSwapActivity activity = open(url("/target.png"), true);
        String body = nextRequest("/process");
        // With isFromUrl set to true, the target travels as a text part holding the URL, while the
        // face is still sent as a file.
        assertEquals(url("/target.png"), part(body, "image"));
        assertTrue(body.contains("name=\"face_image\"; filename=\"face.png\""));
        waitUntil(() -> shown(activity.binding.outputImage));
        assertEquals(url("/swapped.png"), activity.imagePath);
    }

    @Test
    public void swapErrorsShowTheirMessageAndRetry() throws Exception {
        // Three kinds of failure in turn: a JSON status of failed, an HTTP 500, and a body that is
        // not JSON.
        MockResponse[] errors = {json("{\"status\":\"failed\",\"msg\":\"No explict faces\"}"),
                new MockResponse().setResponseCode(500), json("not json")};
        Context app = RuntimeEnvironment.getApplication();
        // The expected statuses follow the same order. For the failed reply, the screen must show
        // No explicit faces rather than the msg text as sent; then server_error for the 500 and
        // no_internet for the unparsable body.
        String[] messages = {"No explicit faces", app.getString(R.string.server_error), app.getString(R.string.no_internet)};
        for (int i = 0; i < errors.length; i++) {
            replies.add(errors[i]);
            GeneratedFaceSwapActivity activity = open(url("/target.png"), true);
            waitUntil(() -> shown(activity.binding.retryButton));
            assertEquals(messages[i], status(activity));
            assertFalse(shown(activity.binding.generatingLayout));
            // The failed request is drained only now, so the next nextRequest returns the retry
            // instead of it.
            nextRequest("/process");
            replies.add(success("/swapped.png"));
            // Retry repeats the face swap, which is checked by its api part, and must then reach
            // the result.
            activity.binding.retryButton.performClick();
            assertEquals("face_swap", part(nextRequest("/process"), "api"));
            waitUntil(() -> shown(activity.binding.resultLayout));
        }
    }

    @Test
    public void upscalesTheResultByUrl() throws Exception {
        GeneratedFaceSwapActivity activity = openWithResult();
        // The first upscale fails with a 500, so the retry that follows belongs to the upscale and
        // not to the swap.
        replies.add(new MockResponse().setResponseCode(500));
        activity.binding.optionFive.performClick();
        nextRequest("/process");
        waitUntil(() -> shown(activity.binding.retryButton));
        replies.add(success("/upscaled.png"));
        activity.binding.retryButton.performClick();
        // After the retry, the status names the upscale, and the request carries the swap result's
        // URL with api image_upscale.
        assertEquals(activity.getString(R.string.upscale_in_progress), status(activity));
        String body = nextRequest("/process");
        assertEquals(url("/swapped.png"), part(body, "image"));
        assertEquals("image_upscale", part(body, "api"));
        waitUntil(() -> activity.imagePath.equals(url("/upscaled.png")));
        waitUntil(() -> shown(activity.binding.resultLayout));
    }

    @Test
    public void upscaleOfAMissingFileOffersRetry() throws Exception {
        GeneratedFaceSwapActivity activity = openWithResult();
        // The file is named but not yet written, so the handed-back path points at nothing.
        File edited = new File(folder.getRoot(), "edited.png");
        AppUtils.pendingImagePath = edited.getPath();
        // Resume makes the screen take the pending path as its current image.
        controller.pause().resume();
        activity.binding.optionFive.performClick();
        // Upscaling a missing local file fails before any request is sent, with image_not_found
        // and a retry button; the next request read is the retry's upload.
        assertEquals(activity.getString(R.string.image_not_found), status(activity));
        assertTrue(shown(activity.binding.retryButton));

        Files.write(edited.toPath(), PNG);
        replies.add(success("/upscaled.png"));
        activity.binding.retryButton.performClick();
        String body = nextRequest("/process");
        // Once the file exists, retry uploads it as a file part together with the scale part taken
        // from AppUtils.SCALE.
        assertTrue(body.contains("name=\"image\"; filename=\"edited.png\""));
        assertEquals(AppUtils.SCALE, part(body, "scale"));
        waitUntil(() -> activity.imagePath.equals(url("/upscaled.png")));
        replies.add(success("/upscaled2.png"));
        activity.binding.optionFive.performClick();
        // After a successful upscale, the current image is the returned URL, so the next upscale
        // sends that URL as text.
        assertEquals(url("/upscaled.png"), part(nextRequest("/process"), "image"));
    }

    @Test
    public void removesTheBackgroundOfAUrlOrAFile() throws Exception {
        GeneratedFaceSwapActivity activity = openWithResult();
        replies.add(new MockResponse().setResponseCode(500));
        // Here startFaceSwap issues background removal on the current URL image; it fails once so
        // that the retry is covered.
        GeneratedFaceSwapActivity.startFaceSwap(activity);
        nextRequest("/process");
        waitUntil(() -> shown(activity.binding.retryButton));
        replies.add(success("/cut.png"));
        activity.binding.retryButton.performClick();
        assertEquals(activity.getString(R.string.removing_background), status(activity));
        String body = nextRequest("/process");
        assertEquals(url("/swapped.png"), part(body, "image"));
        assertEquals("remove_bg", part(body, "api"));
        waitUntil(() -> activity.imagePath.equals(url("/cut.png")));

        // A handed-back local file switches background removal to a file upload.
        AppUtils.pendingImagePath = image("edited.png").getPath();
        controller.pause().resume();
        replies.add(success("/cut2.png"));
        GeneratedFaceSwapActivity.startFaceSwap(activity);
        body = nextRequest("/process");
        assertTrue(body.contains("name=\"image\"; filename=\"edited.png\""));
        assertEquals("remove_bg", part(body, "api"));
        waitUntil(() -> activity.imagePath.equals(url("/cut2.png")));
        waitUntil(() -> shown(activity.binding.resultLayout));
        replies.add(success("/cut3.png"));
        GeneratedFaceSwapActivity.startFaceSwap(activity);
        assertEquals(url("/cut2.png"), part(nextRequest("/process"), "image"));
    }

    @Test
    public void categoryTabsFollowPagesAndATemplateSwapsAgain() throws Exception {
        replies.add(json("[{\"categoryName\":\"Portraits\",\"imageLinks\":[{\"url\":\"" + url("/t1.png") + "\"}]},"
                + "{\"categoryName\":\"Fantasy\",\"imageLinks\":[{\"url\":\"" + url("/t2.png") + "\"},{\"url\":\"" + url("/t3.png") + "\"}]}]"));
        // onCreate is called again so that the app fetches categories now, using the queued reply;
        // the list fills asynchronously, hence the wait.
        AppController.instance.onCreate();
        nextRequest("/categories");
        waitUntil(() -> !AppController.instance.getCategories().isEmpty());

        GeneratedFaceSwapActivity activity = openWithResult();
        assertEquals(2, activity.binding.tabLayout.getTabCount());
        assertEquals("Fantasy", activity.binding.tabLayout.getTabAt(1).getText().toString());
        // Selecting a tab moves the pager, and moving the pager selects the tab, so the two stay
        // in step in both directions.
        activity.binding.tabLayout.getTabAt(1).select();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        activity.binding.viewPager.setCurrentItem(0, false);
        assertEquals(0, activity.binding.tabLayout.getSelectedTabPosition());
        // After 100 ms of main-looper time, imageOne must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown(activity.binding.imageOne));

        activity.binding.viewPager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentStateAdapter tags each page fragment with f plus its item id, here position 1.
        // The fragment's root is the scroll view, whose only child is the template row.
        ViewGroup templates = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("f1").getView()).getChildAt(0);
        assertEquals(2, templates.getChildCount());
        replies.add(success("/swapped-again.png"));
        // Tapping the second Fantasy template sends a URL face swap onto t3 with the same face
        // file.
        templates.getChildAt(1).performClick();
        String body = nextRequest("/process");
        assertEquals(url("/t3.png"), part(body, "image"));
        assertTrue(body.contains("name=\"face_image\"; filename=\"face.png\""));
        waitUntil(() -> activity.imagePath.equals(url("/swapped-again.png")));
        waitUntil(() -> shown(activity.binding.resultLayout));
    }

    @Test
    public void optionsOpenTheirScreensWithTheResult() throws Exception {
        GeneratedFaceSwapActivity activity = openWithResult();
        String image = url("/swapped.png");
        // optionOne is clicked twice to read two extras of the same crop intent.
        assertEquals(".Activity.CropActivity FaceSwap", started(activity, activity.binding.optionOne, "FROM"));
        assertEquals(".Activity.CropActivity " + image, started(activity, activity.binding.optionOne, "imagePath"));
        assertEquals(".Activity.BackgroundSelection " + image, started(activity, activity.binding.optionTwo, "imagePath"));
        assertEquals(".Activity.GeneratedBgActivity true", started(activity, activity.binding.optionSix, "IsFromFaceSwap"));
        assertEquals(".Activity.ImageViewer " + image, started(activity, activity.binding.outputImage, "selectedImage"));
        assertEquals(".Activity.SubscriptionActivity ", started(activity, activity.binding.premiumBadge, "From"));
        assertEquals(".Activity.ResultActivity " + image, started(activity, activity.binding.doneButton, "imagePath"));
        assertEquals(".Activity.ResultActivity " + image, started(activity, activity.binding.saveButton, "imagePath"));
        assertFalse(activity.isFinishing());
        // The screen is not finishing right after these clicks, but it is after one second of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handedBackImageIsShownOnceAndAdsLoad() throws Exception {
        GeneratedFaceSwapActivity activity = openWithResult();
        // Opening the screen loads ads: adLayout and bottomBar each hold one child.
        assertEquals(1, activity.binding.adLayout.getChildCount());
        assertEquals(1, activity.binding.bottomBar.getChildCount());

        File edited = image("edited.png");
        AppUtils.pendingImagePath = edited.getPath();
        controller.pause().resume();
        // The pending path is used once: it is cleared on the first resume and taken as imagePath,
        // marked as a local file.
        assertNull(AppUtils.pendingImagePath);
        assertEquals(edited.getPath(), activity.imagePath);
        assertTrue(activity.hasLocalFile);
        waitUntil(() -> shown(activity.binding.outputImage));

        // With nothing pending, a later resume leaves the current image alone.
        activity.imagePath = "kept";
        controller.pause().resume();
        assertEquals("kept", activity.imagePath);
    }
}
