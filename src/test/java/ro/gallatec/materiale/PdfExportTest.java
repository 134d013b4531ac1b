/*
 * Tests PDF export end to end under Robolectric. A click on the export button starts a
 * document-creation request, and the test answers it as the system picker would. The bytes written
 * to the registered stream are then loaded and rendered with PDFBox, so the test can count pages
 * and look for ink in set boxes. It also covers a cancelled picker, a stream whose writes fail, a
 * row long enough to span two pages, and the Downloads button with and without an activity that
 * can open it.
 */
package ro.gallatec.materiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import ro.gallatec.materiale.client.R;

/**
 * Exporting the project: "Export PDF" through the system picker, and the Downloads button.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
    /**
     * The document the picker is made to return; an in-memory stream is registered for it before
     * each answer.
     */
    private static final Uri DOC = Uri.parse("content://docs/proiect_materiale.pdf");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // The dialog open at launch is dismissed with its positive button so that the home screen
        // can be used.
        MainActivity a = Start.launch().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    /**
     * Selects a spinner row by position, then idles so the activity reacts before the next step.
     */
    private static void pick(MainActivity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Ticks one junction box in the "Doze derivație" checklist and confirms it.
     */
    private static void addBox(MainActivity a, int item) {
        a.selectDozeDerivatieBtn.performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Items are ticked by index, so 0 and 1 are the first two boxes in the list.
        shadowOf(d).clickOnItem(item);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Clicks "Export PDF" and returns the picker's request, checking what it asks for.
     */
    private static Intent export(MainActivity a) {
        a.exportPdfBtn.performClick();
        idle();
        // The export starts an activity for result; the shadow returns that request so the test
        // can answer it.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("application/pdf", request.getType());
        assertEquals("proiect_materiale.pdf", request.getStringExtra(Intent.EXTRA_TITLE));
        return request;
    }

    /**
     * Exports, answers the picker with DOC and returns the bytes written there.
     */
    private static byte[] exportAndSave(MainActivity a) {
        Intent request = export(a);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Registered before the result is sent, so the activity's write for DOC goes into out.
        shadowOf(a.getContentResolver()).registerOutputStream(DOC, out);
        // Answering RESULT_OK with DOC as the data is what makes the activity write the PDF.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(DOC));
        idle();
        // The success toast shows that the write finished before the bytes are returned.
        assertEquals("PDF salvat.", ShadowToast.getTextOfLatestToast());
        return out.toByteArray();
    }

    /**
     * True when some pixel in the box (PDF points, origin top left) is not white.
     */
    private static boolean ink(BufferedImage page, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Alpha is masked off, so only pure white counts as blank; at 72 DPI one pixel
                // equals one PDF point.
                if ((page.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) return true;
            }
        }
        return false;
    }

    @Test
    public void exportOfTwoRoomsWritesTheirPagesToThePickedDocument() throws Exception {
        MainActivity a = start();
        // A long name, used below to check that the header cuts it off at the right edge.
        a.beneficiaryField.setText("Ion Popescu Ionescu Vasilescu Georgescu Marinescu");
        pick(a, R.id.brandSpinner, 1);
        pick(a, R.id.gamaSpinner, 1);
        pick(a, R.id.incapereSpinner, 1);
        addBox(a, 0);
        // Opens a second room; the first room keeps its box.
        a.findViewById(R.id.homeAddCameraBtn).performClick();
        idle();
        // The second room is not saved by hand: the export saves it first.
        pick(a, R.id.incapereSpinner, 2);
        addBox(a, 1);
        try (PDDocument pdf = Loader.loadPDF(exportAndSave(a))) {
            // Page 1: both rooms; page 2: "TOTAL PROIECT", drawn for two or more rooms.
            assertEquals(2, pdf.getNumberOfPages());
            // A4 in points: 595 x 842.
            assertEquals(595f, pdf.getPage(0).getMediaBox().getWidth(), 0.5f);
            assertEquals(842f, pdf.getPage(0).getMediaBox().getHeight(), 0.5f);
            // 72 DPI makes the image pixels match PDF points for the ink boxes.
            BufferedImage first = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            // "PROIECT: Proiect nou" on the left, the long beneficiary clipped on the right.
            assertFalse(ink(first, 200, 78, 380, 92));
            assertTrue(ink(first, 450, 78, 555, 92));
        }
    }

    @Test
    public void nothingSelectedPrintsTheMessageOnOnePage() throws Exception {
        MainActivity a = start();
        try (PDDocument pdf = Loader.loadPDF(exportAndSave(a))) {
            // With nothing selected, a single page carries the message.
            assertEquals(1, pdf.getNumberOfPages());
            BufferedImage page = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            // The message line under the header, and no room table bar beside it.
            assertTrue(ink(page, 40, 130, 200, 146));
            assertFalse(ink(page, 400, 124, 555, 155));
        }
    }

    @Test
    public void cancelledPickerWritesNothingAndAFailedWriteIsReported() {
        MainActivity a = start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(a.getContentResolver()).registerOutputStream(DOC, out);
        // On a cancelled result nothing may be written and the success toast must not appear.
        shadowOf(a).receiveResult(export(a), Activity.RESULT_CANCELED, new Intent().setData(DOC));
        idle();
        assertEquals(0, out.size());
        assertFalse("PDF salvat.".equals(ShadowToast.getTextOfLatestToast()));

        // Every write to this stream throws, which forces the save to fail.
        shadowOf(a.getContentResolver()).registerOutputStream(DOC, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disc plin");
            }
        });
        shadowOf(a).receiveResult(export(a), Activity.RESULT_OK, new Intent().setData(DOC));
        idle();
        // The error toast adds the exception's message after its own text.
        assertEquals("Eroare la salvare: disc plin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowTooLongForOnePageContinuesOnTheNext() throws Exception {
        MainActivity a = start();
        // About 60 wrapped lines: more than one page holds (46), fewer than two.
        String name = "DOZĂ MARE CU CAPAC ȘI GARNITURĂ ".repeat(150).trim();
        // The typed-dimension button lets one very long name become a single row.
        a.addDozeDerivatieDimBtn.performClick();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        try (PDDocument pdf = Loader.loadPDF(exportAndSave(a))) {
            // The long row runs onto a second page.
            assertEquals(2, pdf.getNumberOfPages());
            // The row starts on the first page, under its table and category headers.
            assertTrue(ink(new PDFRenderer(pdf).renderImageWithDPI(0, 72), 53, 202, 400, 218));
        }
    }

    @Test
    public void downloadsOpensTheSystemViewOrSaysItCannot() {
        MainActivity a = start();
        // With checkActivities on, starting an activity that nothing can handle fails as it would
        // on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.openDownloadsBtn.performClick();
        idle();
        // With no handler registered, the button reports that Downloads cannot be opened.
        assertEquals("Nu pot deschide Downloads.", ShadowToast.getTextOfLatestToast());

        ResolveInfo downloads = new ResolveInfo();
        downloads.activityInfo = new ActivityInfo();
        downloads.activityInfo.packageName = "com.android.documentsui";
        downloads.activityInfo.name = "Downloads";
        // Registering a handler for the VIEW_DOWNLOADS action makes the second click start it.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.VIEW_DOWNLOADS"), downloads);
        a.openDownloadsBtn.performClick();
        idle();
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(a).getNextStartedActivity().getAction());
    }
}
