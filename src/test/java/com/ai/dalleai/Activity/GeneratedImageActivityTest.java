/*
 * Drives GeneratedImageActivity under Robolectric against the local server that ScreenTest sets
 * up, and checks what the screen requests, what it shows and which screens it opens. Each test
 * queues its replies before opening the screen, because the /generate request is sent during
 * setup. nextRequest reads requests in the order the app sent them, so the /generate request must
 * be taken before any /process one. State that depends on a reply is checked only after waitUntil
 * has run the main looper. Checks made straight after a click or setup, with no wait, pin what the
 * screen does at once. The controller field lets a test pause and resume the latest screen, so it
 * picks up an image handed back through AppUtils.pendingImagePath.
 */
package com.ai.dalleai.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ai.dalleai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import utils.AppUtils;

public class GeneratedImageActivityTest extends ScreenTest {

    /**
     * Holds the controller of the most recent open(). Each call replaces it, so pause() and
     * resume() always act on the last screen opened.
     */
    ActivityController<GeneratedImageActivity> controller;

    /** Opens the launcher screen as the app does, with no extras. */
    GeneratedImageActivity open() {
        // setup() runs create, start, resume and visible, so the generate request goes out before
        // this returns.
        controller = Robolectric.buildActivity(GeneratedImageActivity.class).setup();
        return controller.get();
    }

    /**
     * Queues the success reply first, because the request leaves during open(). It then takes the
     * /generate request so that later nextRequest calls in the test reach /process.
     */
    GeneratedImageActivity openWithResult() throws Exception {
        replies.add(success("/generated.png"));
        GeneratedImageActivity activity = open();
        nextRequest("/generate");
        waitUntil(() -> shown(activity.binding.outputImage));
        return activity;
    }

    static String status(GeneratedImageActivity activity) {
        return activity.binding.statusText.getText().toString();
    }

    /**
     * The shadow hands out each started intent once. A click that starts nothing gives null here.
     */
    static Intent clickAndGetStarted(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void generatesTheImageOnOpenAndShowsIt() throws Exception {
        replies.add(success("/generated.png"));
        GeneratedImageActivity activity = open();
        // Read before any looper idling, so this is the loading text shown while the reply is
        // still pending.
        assertEquals(activity.getString(R.string.almost_there), status(activity));
        // Exact body, field order included. premium is false because the billing stub answers
        // unpaid.
        assertEquals("{\"packageName\":\"com.ai.dalleai\",\"prompt\":\"Studio Ghibli\",\"appVersion\":\"1.0\","
                + "\"key\":\"\",\"count\":\"1\",\"osName\":\"android\",\"deviceModel\":\"" + AppUtils.DEVICE_MODEL
                + "\",\"deviceToken\":\"\",\"premium\":false,\"language\":\"" + AppUtils.LANGUAGE + "\"}", nextRequest("/generate"));

        waitUntil(() -> shown(activity.binding.outputImage));
        assertTrue(shown(activity.binding.resultLayout));
        assertFalse(shown(activity.binding.loadingLayout));
        assertEquals(url("/generated.png"), activity.imagePath);

        // The bar keeps advancing on main-looper time after the result is shown, so 5 s of idling
        // must raise it.
        int progress = activity.binding.progressBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.binding.progressBar.getProgress() > progress);
    }

    @Test
    public void generationErrorsShowTheirMessage() throws Exception {
        // The reply's msg and the expected status differ in one word, so this pins that the screen
        // shows its own text for this message rather than msg as sent.
        replies.add(json("{\"status\":\"failed\",\"image\":\"\",\"msg\":\"No explict prompts\"}"));
        GeneratedImageActivity activity = open();
        waitUntil(() -> shown(activity.binding.errorLayout));
        assertEquals("No explicit prompts", status(activity));
        assertFalse(shown(activity.binding.progressBar));

        replies.add(new MockResponse().setResponseCode(500));
        GeneratedImageActivity failed = open();
        waitUntil(() -> shown(failed.binding.errorLayout));
        assertEquals(failed.getString(R.string.server_error), status(failed));

        server.shutdown();
        GeneratedImageActivity offline = open();
        waitUntil(() -> shown(offline.binding.errorLayout));
        assertEquals(offline.getString(R.string.no_internet), status(offline));
    }

    @Test
    public void expiredSessionReturnsToTextToImage() throws Exception {
        replies.add(new MockResponse().setResponseCode(401));
        GeneratedImageActivity activity = open();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        // The toast appears at once, but the screen stays open until 2 s of looper time pass. Only
        // then is TextToImageActivity started.
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TextToImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upscalesTheShownImageByUrl() throws Exception {
        GeneratedImageActivity activity = openWithResult();
        replies.add(success("/upscaled.png"));
        activity.binding.optionSix.performClick();
        assertEquals(activity.getString(R.string.upscaling_image), status(activity));
        // A generated result is sent by URL in the image part, not as a file.
        String body = nextRequest("/process");
        assertEquals(url("/generated.png"), part(body, "image"));
        assertEquals("image_upscale", part(body, "api"));
        assertEquals("false", part(body, "premium"));

        waitUntil(() -> activity.imagePath.equals(url("/upscaled.png")));
        waitUntil(() -> shown(activity.binding.outputImage));
    }

    @Test
    public void upscalesAHandedBackFileAndReportsAMissingOne() throws Exception {
        GeneratedImageActivity activity = openWithResult();
        File edited = image("edited.png");
        // onResume picks up a handed-back path, so pause().resume() stands in for returning from
        // an editor.
        AppUtils.pendingImagePath = edited.getPath();
        controller.pause().resume();
        replies.add(success("/upscaled.png"));
        activity.binding.optionSix.performClick();
        String body = nextRequest("/process");
        // A local file goes up as a file part named after the file, together with the scale part.
        assertTrue(body.contains("name=\"image\"; filename=\"edited.png\""));
        assertEquals(AppUtils.SCALE, part(body, "scale"));
        waitUntil(() -> activity.imagePath.equals(url("/upscaled.png")));
        replies.add(success("/upscaled2.png"));
        activity.binding.optionSix.performClick();
        // After an upscale the result is a URL again, so the next upscale sends it by URL.
        assertEquals(url("/upscaled.png"), part(nextRequest("/process"), "image"));
        waitUntil(() -> activity.imagePath.equals(url("/upscaled2.png")));

        AppUtils.pendingImagePath = new File(folder.getRoot(), "gone.png").getPath();
        controller.pause().resume();
        // No reply is queued here, and the status is read without waiting. The missing file is
        // therefore reported straight after the click.
        activity.binding.optionSix.performClick();
        assertEquals(activity.getString(R.string.image_not_found), status(activity));
        assertTrue(shown(activity.binding.errorLayout));
    }

    @Test
    public void handedBackImageIsShownOnceThenCleared() throws Exception {
        GeneratedImageActivity activity = openWithResult();
        File edited = image("edited.png");
        AppUtils.pendingImagePath = edited.getPath();
        controller.pause().resume();
        // The handed-back path is taken once and cleared. The later resume with null keeps the
        // current imagePath ("kept").
        assertNull(AppUtils.pendingImagePath);
        assertEquals(edited.getPath(), activity.imagePath);
        assertTrue(activity.hasLocalFile);
        assertFalse(shown(activity.binding.errorLayout));

        activity.imagePath = "kept";
        controller.pause().resume();
        assertEquals("kept", activity.imagePath);
    }

    @Test
    public void optionsOpenTheirScreensWithTheImage() throws Exception {
        GeneratedImageActivity activity = openWithResult();
        String image = url("/generated.png");
        Intent crop = clickAndGetStarted(activity, activity.binding.optionTwo);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("TTI", crop.getStringExtra("FROM"));
        assertEquals(image, crop.getStringExtra("imagePath"));
        // Only the FROM extra is pinned for optionFive. Its target screen is not checked.
        assertEquals("IM_TTI", clickAndGetStarted(activity, activity.binding.optionFive).getStringExtra("FROM"));
        Intent background = clickAndGetStarted(activity, activity.binding.optionThree);
        assertEquals(BackgroundSelection.class.getName(), background.getComponent().getClassName());
        assertEquals(image, background.getStringExtra("imagePath"));
        Intent viewer = clickAndGetStarted(activity, activity.binding.outputImage);
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(image, viewer.getStringExtra("selectedImage"));
        assertTrue(shown(activity.binding.premiumBadge));
        Intent subscription = clickAndGetStarted(activity, activity.binding.premiumBadge);
        assertEquals(SubscriptionActivity.class.getName(), subscription.getComponent().getClassName());

        for (View result : new View[]{activity.binding.optionFour, activity.binding.optionOne}) {
            Intent intent = clickAndGetStarted(activity, result);
            assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(image, intent.getStringExtra("imagePath"));
        }
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());

        GeneratedImageActivity closed = openWithResult();
        assertTrue(shown(closed.binding.closeButton));
        closed.binding.closeButton.performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    @Config(shadows = PaidSubscription.class, instrumentedPackages = "billing")
    public void premiumHidesCloseButtonAndBadge() throws Exception {
        replies.add(success("/generated.png"));
        GeneratedImageActivity activity = open();
        assertTrue(nextRequest("/generate").contains("\"premium\":true"));
        assertEquals(View.GONE, activity.binding.closeButton.getVisibility());
        assertEquals(View.GONE, activity.binding.premiumBadge.getVisibility());
    }
}
