package com.ralsalor.androidgap.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsalor.util.AppUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yxoteagt.B;

@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest {
    @Test
    public void getInstanceLeavesTheCaFileEmptyThenStopsAtTheNativeLibraries() {
        Context context = RuntimeEnvironment.getApplication();
        // the native libraries' asset paths are hidden names, so System.load finds no file
        assertThrows(UnsatisfiedLinkError.class, () -> SecurityManager.getInstance(context));
        // every certificate stops at the hidden charset name of its header (B.a(8)): the file stays empty
        File caFile = new File(AppUtils.getPrivateDir(context), B.a(6));
        assertTrue(caFile.isFile());
        assertEquals(0, caFile.length());
    }
}
