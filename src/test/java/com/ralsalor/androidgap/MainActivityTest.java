/*
 * Starts the app's activity through the CordovaPage helper under Robolectric, then checks the page
 * it loads and what happens when the bootstrap fails. The first test prints a text picture of the
 * window's view tree using the recursive describe helper. It then reads the index.html the page
 * points at through its file URL, strips the markup and checks that the script it references sits
 * on disk beside it. The second test empties the bundle directory before a fresh start, so the
 * bootstrap fails and an alert dialog appears. Both take the bundle location from ConfigStore, so
 * the page URL must point into that path.
 */
package com.ralsalor.androidgap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralsalor.androidgap.bootstrap.AndroidGapManager;
import com.ralsalor.androidgap.bootstrap.InstallResult;
import com.ralsalor.common.ConfigStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start; run alone, it prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndLoadsThePage() throws Exception {
        CordovaPage page = new CordovaPage();
        assertEquals("file://" + ConfigStore.getInstance().getBundlePath() + "/index.html", page.url);

        StringBuilder screen = new StringBuilder("Screen of ").append(page.activity.getClass().getName()).append('\n');
        // Starts at the decor view, so the printout begins at the window root and each level is
        // indented two spaces deeper.
        describe(page.activity.getWindow().getDecorView(), "  ", screen);
        screen.append("Page ").append(page.url).append(":\n");
        try (InputStream in = new URL(page.url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The first pattern uses (?s) so that . spans line breaks; it drops the whole head,
            // then every remaining tag, and whitespace runs collapse to one space, so
            // "<p>Hi</p>\n<p>there</p>" becomes "Hi there".
            screen.append("  ").append(html.replaceAll("(?s)<head>.*</head>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            // the page script that the page names (Cordova's bridge to the plugins) is installed beside it
            Matcher script = Pattern.compile("<script src=\"([^\"]+)\"").matcher(html);
            // Only the first script tag with a double-quoted src is used, and its src is resolved
            // against the bundle directory.
            assertTrue(script.find());
            File installed = new File(ConfigStore.getInstance().getBundlePath(), script.group(1));
            // Checking the text and not just existence means an empty or unrelated file at that
            // path fails.
            assertTrue(Files.readString(installed.toPath()).contains("cordova.exec"));
            screen.append("\n  with script ").append(script.group(1)).append(' ').append(installed.length()).append(" bytes");
        }
        // The screen description is only printed, so view sizes and page text never fail the test.
        System.out.println(screen);
    }

    @Test
    public void aFailedBootstrapShowsItsMessageAndLoadsNoPage() throws Exception {
        // The bundle directory is taken as the parent of the page file after a first start; only
        // its direct entries are deleted and the directory itself stays.
        File bundle = new File(new CordovaPage().url.substring("file://".length())).getParentFile();
        for (File file : bundle.listFiles()) {
            file.delete();
        }
        // This second start finds the emptied bundle.
        ActivityController<MainActivity> controller = CordovaPage.start();
        // the same bootstrap again, for the result that the start was handed
        CompletableFuture<InstallResult> result = new CompletableFuture<>();
        // initializeAsync runs again on the started activity only to capture an InstallResult,
        // since the start gives the test no handle on its own result.
        AndroidGapManager.requireInstance().initializeAsync(controller.get(), result::complete);
        // Tries up to 2000 times at 10 ms, about 20 seconds, idling the main looper each turn so
        // posted callbacks and the dialog run; it stops once the dialog is showing and the result
        // has arrived.
        for (int i = 0; i < 2000 && (ShadowAlertDialog.getLatestAlertDialog() == null || !result.isDone()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The result's failure message must match the latest alert dialog's text exactly.
        assertEquals(InstallResult.STATUS_FAILED, result.get().getStatus());
        assertEquals(result.get().getMessage(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No page view may be found under the window's decor view after the failed bootstrap.
        assertNull(CordovaPage.find(controller.get().getWindow().getDecorView()));
    }

    /**
     * Appends one line per view with its simple class name and width x height, then recurses into
     * ViewGroup children in index order with two more spaces of indent; a view that was never laid
     * out reports 0x0.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
