/*
 * Mutable holder shared across PDF drawing calls: document, current page and canvas, page number,
 * vertical cursor and both titles.
 */
package app;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

public final class PdfState {
    public PdfDocument document;
    public PdfDocument.Page page;
    public Canvas canvas;
    public int pageNumber;
    public float cursorY;
    public String header;
    public String projectName;
}
