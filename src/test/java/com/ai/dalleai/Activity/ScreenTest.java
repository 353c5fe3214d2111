/*
 * Gives each screen test a fresh MockWebServer and the helpers to script and read it. Before each
 * test the server starts, AppUtils.BASE_URL points at it and the static pendingImagePath is
 * cleared, so no state carries over between tests. A test queues replies, opens a screen, checks
 * requests with nextRequest and part, and waits on the UI with waitUntil and shown.
 */
package com.ai.dalleai.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import billing.SubscriptionManager;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import utils.AppUtils;

/**
 * Runs the screens against a local test server: an image path serves a small PNG, every other
 * request takes the next reply of {@link #replies}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Flag 0 is Base64.DEFAULT. These bytes are served for every .png path and written by image().
     */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR42mO4YGAARww4OQAdlg5B5W/1ZQAAAABJRU5ErkJggg==", 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, port and reply
     * queue.
     */
    final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher polls from server threads while the test adds on its own thread. Replies are
     * used in order, once each.
     */
    final Queue<MockResponse> replies = new ConcurrentLinkedQueue<>();

    /** Makes the billing stand-in answer paid, for the tests that name it in their config. */
    @Implements(SubscriptionManager.class)
    public static class PaidSubscription {
        @Implementation
        public boolean isPremium() {
            return true;
        }
    }

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Image downloads are answered before the queue is touched, so a test queues only
                // API replies.
                if (request.getPath().endsWith(".png")) {
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                MockResponse reply = replies.poll();
                // An empty queue answers 500, which the screen reports as a server error.
                return reply != null ? reply : new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        AppUtils.BASE_URL = server.url("/").toString();
        AppUtils.pendingImagePath = null;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    String url(String path) {
        return server.url(path).toString();
    }

    MockResponse success(String path) {
        return json("{\"status\":\"success\",\"image\":\"" + url(path) + "\",\"msg\":\"\"}");
    }

    MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /** The next request other than an image, as the server read it. */
    String nextRequest(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(10, TimeUnit.SECONDS);
        } while (request != null && request.getPath().endsWith(".png"));
        assertTrue("no request to " + path, request != null && request.getPath().equals(path));
        return request.getBody().readUtf8();
    }

    /** The value of the named part of a multipart body, or null. */
    static String part(String body, String name) {
        // Matches the name's header line, any further header lines and the blank line, then
        // captures lazily up to the CRLF before the next "--". For a part named api with body
        // image_upscale, this gives "image_upscale".
        Matcher matcher = Pattern.compile("name=\"" + name + "\"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        return matcher.find() ? matcher.group(1) : null;
    }

    File image(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // The file lives in the TemporaryFolder, which the rule deletes after the test.
        Files.write(file.toPath(), PNG);
        return file;
    }

    static boolean shown(View view) {
        // INVISIBLE and GONE both count as not shown. The parents' visibility is not checked.
        return view.getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step, so one that already holds returns without
        // idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances main-looper time by 10 ms and also sleeps 10 ms of real time.
            // Posted callbacks and replies from the server threads both get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
