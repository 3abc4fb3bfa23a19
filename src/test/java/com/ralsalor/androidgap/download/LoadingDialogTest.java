/*
 * Drives LoadingDialog on a bare Robolectric activity through showing it, setting progress,
 * finishing, dismissing and a user cancel. It checks the ProgressDialog that appears and that the
 * cancel action passed to show runs once.
 */
package com.ralsalor.androidgap.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void showsProgressesFinishesAndDismissesOrCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger canceled = new AtomicInteger();
        LoadingDialog loading = new LoadingDialog();
        assertTrue(loading.show(activity, canceled::incrementAndGet, 100));
        // A second show while the dialog is already up returns false.
        assertFalse(loading.show(activity, canceled::incrementAndGet, 100));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // the texts' resource names are hidden: AppUtils gives its fallback for each
        assertEquals(StringTable.get(6654), shadowOf(dialog).getMessage().toString());

        assertTrue(loading.setProgress(40));
        assertEquals(40, dialog.getProgress());
        loading.finishProgress();
        // finishProgress moves the bar to its maximum, the 100 passed to show.
        assertEquals(100, dialog.getProgress());
        assertTrue(loading.dismiss());
        assertFalse(loading.isShowing());
        // Once dismissed, setProgress returns false.
        assertFalse(loading.setProgress(50));

        // a cancel by the user runs the cancel action and closes the dialog
        assertTrue(loading.show(activity, canceled::incrementAndGet, 10));
        // The cancel reaches LoadingDialog through the main looper, so the looper is idled before
        // the count and the showing state are checked.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, canceled.get());
        assertFalse(loading.isShowing());
    }
}
