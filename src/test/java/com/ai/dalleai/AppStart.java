package com.ai.dalleai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ai.dalleai.Activity.GeneratedImageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * Starts the app: the stub image server from stubs/server, then the launcher screen under
 * Robolectric against it, and prints what the screen shows. Left out of the test run; start it
 * with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static Process server;

    @BeforeClass
    public static void startServer() throws IOException {
        String java = System.getProperty("java.home") + "/bin/java";
        server = new ProcessBuilder(java, "stubs/server/ImageServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.out.println(line);
        // Read by AppUtils when the app starts.
        System.setProperty("dalleai.baseUrl", line.substring(line.indexOf("http")));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void start() throws InterruptedException {
        GeneratedImageActivity activity = Robolectric.buildActivity(GeneratedImageActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30_000;
        while (activity.binding.outputImage.getVisibility() != View.VISIBLE
                && activity.binding.errorLayout.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("Status text: " + activity.binding.statusText.getText());
        System.out.println("Result image shown: " + (activity.binding.outputImage.getVisibility() == View.VISIBLE));
        System.out.println("Result image: " + activity.imagePath);
    }
}
