/*
 * Stand-in for the platform's PDF writer (android.graphics.pdf.PdfDocument), whose native part the
 * Robolectric host lacks. Registered for every Robolectric run through
 * src/test/resources/robolectric.properties: shadows=shadows.ShadowPdfDocument
 *
 * Each page draws into an ARGB bitmap of the page's size in points (white paper); writeTo hands the
 * finished pages to Apache PDFBox, one PDF page per page, each page the bitmap image at that size.
 * Needs Robolectric's native graphics (graphicsMode=NATIVE): in the default LEGACY mode a Canvas
 * on a Bitmap draws rects but no text or lines, so the PDF is written but mostly blank.
 * Written from the callers; only the members the app uses are covered.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private Page current;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected Page startPage(PageInfo info) {
        checkOpen();
        if (current != null) throw new IllegalStateException("Current page not finished!");
        currentBitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        try { // Page's only constructor is private: Page(Canvas, PageInfo)
            Constructor<Page> c = Page.class.getDeclaredConstructor(Canvas.class, PageInfo.class);
            c.setAccessible(true);
            current = c.newInstance(new Canvas(currentBitmap), info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build PdfDocument.Page", e);
        }
        return current;
    }

    @Implementation
    protected void finishPage(Page page) {
        checkOpen();
        if (page != current) throw new IllegalStateException("invalid page");
        bitmaps.add(currentBitmap);
        try { // a finished page hands out no canvas, as on a device
            Field f = Page.class.getDeclaredField("mCanvas");
            f.setAccessible(true);
            f.set(page, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        current = null;
        currentBitmap = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        checkOpen();
        if (current != null) throw new IllegalStateException("Current page not finished!");
        try (PDDocument doc = new PDDocument()) {
            for (Bitmap bmp : bitmaps) {
                int w = bmp.getWidth(), h = bmp.getHeight();
                int[] argb = new int[w * h];
                bmp.getPixels(argb, 0, w, 0, 0, w, h);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                img.setRGB(0, 0, w, h, argb, 0, w);
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                PDImageXObject image = LosslessFactory.createFromImage(doc, img);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(image, 0, 0, w, h);
                }
            }
            doc.save(out);
        }
    }

    @Implementation
    protected void close() {
        if (current != null) throw new IllegalStateException("Current page not finished!");
        closed = true;
        bitmaps.clear();
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("document is closed!");
    }
}
