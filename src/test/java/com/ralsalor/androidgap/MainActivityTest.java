package com.ralsalor.androidgap;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.ralsalor.common.ConfigStore;

import java.io.InputStream;
import java.net.URL;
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
        assertEquals("file://" + ConfigStore.getInstance().getBundlePath() + "/index.html", page.url);

        StringBuilder screen = new StringBuilder("Screen of ").append(page.activity.getClass().getName()).append('\n');
        describe(page.activity.getWindow().getDecorView(), "  ", screen);
        screen.append("Page ").append(page.url).append(":\n");
        try (InputStream in = new URL(page.url).openStream()) {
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
