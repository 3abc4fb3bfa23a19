/*
 * Calls the EVNETOR plugin through CordovaPage.exec and checks the messages it sends back to the
 * page. One action turns a file path into Base64 and deletes the file. Two others start
 * DocumentSnapper or ScanWorkPermit for a result, then read the photo path from the result intent,
 * encode it into a JSON object and delete the file. Messages are matched as text: S01 with a JSON
 * object on success, F09 with an error payload, F07 for an unknown action, each tagged with the
 * callback id EVNETOR plus the call's sequence number on the page.
 */
package evnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Base64;

import com.ralsalor.androidgap.CordovaPage;

import evnetor.checkauto.camera.com.DocumentSnapper;
import evnetor.checkauto.camera.com.ScanPassport;
import evnetor.checkauto.camera.com.ScanWorkPermit;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import strings.StringTable;

/** The document-capture plugin, called through the launched app's Cordova bridge. */
@RunWith(RobolectricTestRunner.class)
public class EVNETORTest {
    private final CordovaPage page = new CordovaPage();
    /**
     * Nine fixed bytes whose Base64 form is compared with what the plugin returns.
     */
    private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};

    private File writePhoto() throws Exception {
        // Each call overwrites the same photo.jpg in the activity's cache directory.
        File file = new File(page.activity.getCacheDir(), "photo.jpg");
        Files.write(file.toPath(), photo);
        return file;
    }

    @Test
    public void fileToBase64AnswersTheBytesAndDeletesTheFile() throws Exception {
        File file = writePhoto();
        // The path goes in as the first element of the JSON arguments array.
        String messages = page.exec("EVNETOR", StringTable.get(4022), new JSONArray().put(file.getPath()).toString());

        assertTrue(messages.contains(Base64.encodeToString(photo, Base64.NO_WRAP)));
        // The plugin is expected to delete the file after reading it.
        assertFalse(file.exists());
    }

    @Test
    public void fileToBase64WithoutAPathAnswersAnError() throws Exception {
        String messages = page.exec("EVNETOR", StringTable.get(4022), "[]");

        // An empty arguments array yields an error on the first callback id, whose payload is a
        // string, marked by the s before the text.
        assertTrue(messages, messages.contains(" F09 EVNETOR1 s" + StringTable.get(4023)));
    }

    @Test
    public void snapADocumentReturnsThePhotoAsJson() throws Exception {
        page.exec("EVNETOR", StringTable.get(4017), new JSONArray().put("card").toString());
        // The scan runs in another activity started for a result, and the shadow captures that
        // intent so the test can answer it.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(DocumentSnapper.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("card", started.intent.getStringExtra(StringTable.get(4020)));

        File file = writePhoto();
        // Answering RESULT_OK with the photo path under the result key makes the plugin encode the
        // file and delete it.
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(StringTable.get(4024), file.getPath()));

        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), resultJson().getString(StringTable.get(4025)));
        assertFalse(file.exists());
    }

    @Test
    public void scanAWorkPermitReturnsThePhotoAsJson() throws Exception {
        page.exec("EVNETOR", StringTable.get(4021), "[]");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(ScanWorkPermit.class.getName(), started.intent.getComponent().getClassName());

        File file = writePhoto();
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(StringTable.get(4026), file.getPath()));

        assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), resultJson().getString(StringTable.get(4027)));
    }

    @Test
    public void cancelledScansAnswerTheResultCodeAsAnError() throws Exception {
        String[] actions = {StringTable.get(4017), StringTable.get(4021)};
        for (int i = 0; i < actions.length; i++) {
            page.exec("EVNETOR", actions[i], "[]");
            ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
            // RESULT_CANCELED is 0, so the error carries n0; the callback id ends in i + 1 because
            // each exec on the same page takes the next id.
            shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

            String messages = page.messages();
            assertTrue(messages, messages.contains(" F09 EVNETOR" + (i + 1) + " n0"));
        }
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        String messages = page.exec("EVNETOR", "none", "[]");

        // An unknown action is refused with F07 on the first callback id.
        assertTrue(messages, messages.contains(" F07 EVNETOR1 "));
    }

    @Test
    public void cameraScreensStopAtTheirHiddenLayoutName() {
        for (Class<? extends Activity> screen : new Class[] {DocumentSnapper.class, ScanPassport.class, ScanWorkPermit.class}) {
            Intent intent = new Intent(page.activity, screen);
            // Each screen resolves to its own activity entry in the manifest.
            assertEquals(screen.getName(), intent.resolveActivityInfo(page.activity.getPackageManager(), 0).name);
            try {
                // Creating the screen is expected to throw Resources.NotFoundException while
                // loading its layout, with 0x0 in the message; reaching the next line means the
                // layout was found.
                Robolectric.buildActivity(screen, intent).create();
                throw new AssertionError(screen + " found its layout");
            } catch (Resources.NotFoundException expected) {
                assertTrue(expected.getMessage().contains("0x0"));
            }
        }
    }

    /** The JSON object of the one success message that the page gets. */
    private JSONObject resultJson() throws Exception {
        String messages = page.messages();
        assertTrue(messages, messages.contains(" S01 EVNETOR1 {"));
        // The JSON is parsed from the first brace onward, so it must be the last part of the
        // message text.
        return new JSONObject(messages.substring(messages.indexOf('{')));
    }
}
