package com.ralsalor.androidgap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start; run alone, it prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndLoadsThePage() throws Exception {
        CordovaPage page = new CordovaPage();
        assertEquals(CordovaPage.URL, shadowOf(page.webView).getLastLoadedUrl());

        StringBuilder screen = new StringBuilder("Screen of ").append(page.activity.getClass().getName()).append('\n');
        describe(page.activity.getWindow().getDecorView(), "  ", screen);
        screen.append("Page ").append(shadowOf(page.webView).getLastLoadedUrl()).append(":\n");
        try (InputStream in = page.activity.getAssets().open("www/index.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            screen.append("  ").append(html.replaceAll("(?s)<head>.*</head>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        }
        System.out.println(screen);
    }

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
