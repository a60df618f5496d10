/*
 * Robolectric tests drive MainActivity's ReceiptFile plugin through the stub bridge, as both the
 * web layer and the user would. save() wraps the options in a PluginCall and invokes
 * saveAndOpenPdf, which either rejects at once or starts the document picker; pick() then answers
 * that picker, and the assertions read the call's stored result or error. pick() must follow a
 * save() that started the picker, because it takes the next started-for-result intent. The nested
 * Example runs the same flow with the filename, PDF path and destination taken from system
 * properties.
 */
package ph.gov.ixlelio.hdmplogistics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds only a PDF header and end marker; tests compare the saved file with these bytes
     * exactly.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();
    private static final String PDF_BASE64 = Base64.getEncoder().encodeToString(PDF);
    /**
     * JUnit creates a new instance for each test, so each test gets a freshly created and resumed
     * activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final File dest = new File(activity.getCacheDir(), "picked.pdf");

    // As the web layer.
    PluginCall save(String filename, String base64) throws Exception {
        JSObject options = new JSObject();
        options.put("filename", filename);
        options.put("base64", base64);
        PluginCall call = new PluginCall(options);
        activity.callPlugin("ReceiptFile", "saveAndOpenPdf", call);
        return call;
    }

    // As the user: picks dest, or cancels where dest is null.
    Intent pick(File dest) {
        // Taking the intent consumes it, and receiveResult delivers the answer through
        // onActivityResult with that intent's request code.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel carries no data intent, just as a real picker dismissal would.
        shadowOf(activity).receiveResult(picker, dest == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                dest == null ? null : new Intent().setData(Uri.fromFile(dest)));
        return picker;
    }

    @Test
    public void startsWithTheReceiptFilePluginInItsBridge() throws Exception {
        assertEquals("HDMP Logistics", activity.getTitle());
        // A blank filename is rejected, which shows that the plugin is registered and reachable.
        assertEquals("A valid PDF filename is required.", save(" ", PDF_BASE64).getErrorMessage());
    }

    @Test
    public void savesThePdfWherePickedAndOpensIt() throws Exception {
        PluginCall call = save("Receipt 12/05", PDF_BASE64);
        // The space and slash in "Receipt 12/05" become underscores and ".pdf" is added, giving
        // "Receipt_12_05.pdf" as the picker's suggested title.
        assertEquals("#Intent;action=android.intent.action.CREATE_DOCUMENT;category=android.intent.category.OPENABLE;"
                + "type=application/pdf;S.android.intent.extra.TITLE=Receipt_12_05.pdf;end", pick(dest).toUri(0));
        assertArrayEquals(PDF, Files.readAllBytes(dest.toPath()));
        // launchFlags=0x1 is FLAG_GRANT_READ_URI_PERMISSION, so the viewer may read the picked
        // file.
        assertEquals(Uri.fromFile(dest) + "#Intent;type=application/pdf;launchFlags=0x1;end",
                shadowOf(activity).getNextStartedActivity().toUri(0));
        // JSONObject escapes slashes in toString, so they are unescaped before comparing.
        assertEquals("{\"filename\":\"Receipt_12_05.pdf\",\"uri\":\"" + Uri.fromFile(dest) + "\",\"opened\":true}",
                call.getResult().toString().replace("\\/", "/"));

        // With no PDF viewer the call still resolves.
        call = save("Receipt", PDF_BASE64);
        // From here on, starting an activity that nothing resolves throws, which simulates having
        // no PDF viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        pick(dest);
        assertFalse(call.getResult().getBoolean("opened"));
    }

    @Test
    public void refusesBadRequestsCancelledPicksAndBadPayloads() throws Exception {
        assertEquals("The generated PDF is empty.", save("Receipt", " ").getErrorMessage());
        // A blank payload is refused before any picker is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        PluginCall call = save("Receipt", PDF_BASE64);
        pick(null);
        assertEquals("PDF save was cancelled.", call.getErrorMessage());
        call = save("Receipt", Base64.getEncoder().encodeToString("<html>".getBytes()));
        pick(dest);
        assertEquals("The generated document is not a valid PDF payload.", call.getErrorMessage());
        // A payload without the PDF header is refused after the pick and leaves no file at dest.
        assertFalse(dest.exists());
        // Raw "%PDF-1.4" is not valid Base64, so decoding fails only after the pick.
        call = save("Receipt", "%PDF-1.4");
        pick(dest);
        assertEquals("The generated PDF payload could not be decoded.", call.getErrorMessage());
    }

    // The README's example, outside the test run.
    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        @Test
        public void saveAndOpenPdf() throws Exception {
            MainActivityTest app = new MainActivityTest();
            String dest = System.getProperty("dest");
            PluginCall call = app.save(System.getProperty("filename"),
                    Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(System.getProperty("pdf")))));
            if (call.getErrorMessage() == null) {
                // Picks only when the call was not refused up front; a missing dest property means
                // cancel.
                app.pick(dest == null ? null : new File(dest));
            }
            System.out.println(call.getErrorMessage() == null ? "resolved: " + call.getResult() : "rejected: " + call.getErrorMessage());
        }
    }
}
