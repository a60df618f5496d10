/*
 * Saves a base64-encoded PDF from the web layer to a file the user picks, then tries to open it.
 * saveAndOpenPdf checks the input and starts the system create-document picker. The picker's
 * result comes back to savePdfResult on the same call, which reads filename and base64 again,
 * checks the PDF header and writes the bytes. It then resolves with the name, the URI and whether
 * a viewer opened.
 */
package ph.gov.ixlelio.hdmplogistics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.OutputStream;
import java.util.Locale;

@CapacitorPlugin(name = "ReceiptFile")
public class ReceiptFilePlugin extends Plugin {
    private static final String MIME_PDF = "application/pdf";

    @PluginMethod
    public void saveAndOpenPdf(PluginCall call) {
        // Null for a missing or blank name, so the check below rejects both.
        String filename = sanitizeFilename(call.getString("filename"));
        String base64 = call.getString("base64");
        if (filename == null) {
            call.reject("A valid PDF filename is required.");
            return;
        }
        if (base64 == null || base64.trim().isEmpty()) {
            call.reject("The generated PDF is empty.");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_PDF);
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        // The callback name must match savePdfResult, which reads the call's options again.
        startActivityForResult(call, intent, "savePdfResult");
    }

    @ActivityCallback
    private void savePdfResult(PluginCall call, ActivityResult result) {
        // Without a call there is nothing to resolve or reject.
        if (call == null) {
            return;
        }
        // A cancelled picker or a result without a document URI is reported as a cancellation.
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            call.reject("PDF save was cancelled.");
            return;
        }

        Uri uri = result.getData().getData();
        // Sanitized the same way as before, so the reported name matches the title given to the
        // picker.
        String filename = sanitizeFilename(call.getString("filename"));
        String base64 = call.getString("base64");
        if (filename == null || base64 == null) {
            call.reject("The PDF save request could not be restored.");
            return;
        }

        try {
            // Malformed base64 makes decode throw IllegalArgumentException, which the first catch
            // below handles.
            byte[] pdf = Base64.decode(base64, Base64.DEFAULT);
            // A PDF file starts with the "%PDF-" header
            if (pdf.length < 5 || pdf[0] != '%' || pdf[1] != 'P' || pdf[2] != 'D' || pdf[3] != 'F' || pdf[4] != '-') {
                call.reject("The generated document is not a valid PDF payload.");
                return;
            }
            // Try-with-resources closes the stream even when the write throws.
            try (OutputStream output = getContext().getContentResolver().openOutputStream(uri, "w")) {
                if (output == null) {
                    call.reject("Android could not open the selected destination for writing.");
                    return;
                }
                output.write(pdf);
                output.flush();
            }

            // Having no viewer does not fail the call; it only sets opened to false.
            boolean opened = openPdf(uri);
            JSObject response = new JSObject();
            response.put("filename", filename);
            response.put("uri", uri.toString());
            response.put("opened", opened);
            call.resolve(response);
        } catch (IllegalArgumentException invalidBase64) {
            call.reject("The generated PDF payload could not be decoded.", invalidBase64);
        } catch (Exception unknown) {
            call.reject("Android could not save the generated Delivery Receipt PDF.", unknown);
        }
    }

    private boolean openPdf(Uri uri) {
        Intent viewer = new Intent(Intent.ACTION_VIEW);
        viewer.setDataAndType(uri, MIME_PDF);
        // The clip data and read flag let the viewer app read the picked content URI.
        viewer.setClipData(ClipData.newRawUri("Delivery Receipt", uri));
        viewer.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getActivity().startActivity(viewer);
            return true;
        } catch (ActivityNotFoundException noViewer) {
            return false;
        }
    }

    private String sanitizeFilename(String rawFilename) {
        if (rawFilename == null) {
            return null;
        }
        String filename = rawFilename.trim();
        if (filename.isEmpty()) {
            return null;
        }
        // Example: " my receipt#1 " trims to "my receipt#1", becomes "my_receipt_1", then
        // "my_receipt_1.pdf"; "Report.PDF" keeps its extension because the check ignores case.
        filename = filename.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!filename.toLowerCase(Locale.US).endsWith(".pdf")) {
            filename += ".pdf";
        }
        return filename;
    }
}
