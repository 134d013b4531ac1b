/*
 * Action 0 opens the system downloads view; any other code builds a PDF of the selected materials.
 * Before exporting, the current room may be snapshotted. Material maps are then grouped by room in
 * insertion order, and each group is drawn through MainActivity's static page helpers. A single
 * PdfState carries the document, page, canvas and cursor between those helper calls. With more
 * than one room a merged total section follows on a new page, then the footer. The bytes are
 * stored in pdfBytes before requestPdfSaveLocation is called.
 */
package app;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.gallatec.materiale.MainActivity;

public final class PdfExportListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public PdfExportListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final MainActivity host = activity;
        switch (action) {
            case 0: {
                    String[] labels = MainActivity.sectionLabels;
                    try {
                        // If no app on the device handles VIEW_DOWNLOADS, startActivity throws
                        // ActivityNotFoundException. That exception is caught here and shown as a
                        // toast.
                        host.startActivity(new Intent("android.intent.action.VIEW_DOWNLOADS"));
                    } catch (Exception e) {
                        host.showStyledToast("Nu pot deschide Downloads.", Toast.LENGTH_LONG);
                    }
                }
                break;
            default: {
                    String[] labels = MainActivity.sectionLabels;
                    LinkedHashMap savedRooms = host.roomSelections;
                    LinkedHashMap currentMaterials = host.selectionsByCategory;
                    String room = host.getRoomName();
                    // Whole-house mode needs the spinner to show "Casa-integral" and nameInput to
                    // be empty; any typed name turns it off.
                    boolean wholeHouse = "Casa-integral".equals(MainActivity.getSelectedValue(host.roomSpinner))
                            && TextUtils.isEmpty(MainActivity.textOf(host.nameInput));
                    // Outside whole-house mode, a named room goes to saveRoomSnapshot if it is
                    // already saved or has a positive count. An unsaved room with no counts is
                    // skipped.
                    if (!wholeHouse && !TextUtils.isEmpty(room)
                            && (savedRooms.containsKey(room) || MainActivity.hasPositiveCount(currentMaterials))) {
                        host.saveRoomSnapshot(room);
                    }
                    PdfDocument pdf = new PdfDocument();
                    // The finally block closes the document on both success and failure, after
                    // writeTo has run or thrown.
                    try {
                        PdfState state = new PdfState();
                        state.document = pdf;
                        state.header = host.currentProjectName();
                        EditText beneficiary = host.beneficiaryField;
                        state.projectName = beneficiary == null ? "" : MainActivity.textOf(beneficiary);
                        // The first page starts before anything is drawn, since the empty-project
                        // message below draws straight onto state.canvas.
                        MainActivity.startPdfPage(state);
                        LinkedHashMap materialsByRoom = new LinkedHashMap<>();
                        // Whole-house mode exports only the current materials under the
                        // "Casa-integral" key, ignoring saved rooms; with no positive count it
                        // exports nothing.
                        if (wholeHouse) {
                            if (MainActivity.hasPositiveCount(currentMaterials)) {
                                materialsByRoom.put("Casa-integral", currentMaterials);
                            }
                        } else {
                            // Saved rooms keep their LinkedHashMap insertion order, and rooms
                            // without a positive count are dropped.
                            for (Map.Entry roomEntry : (Set<Map.Entry>) savedRooms.entrySet()) {
                                if (MainActivity.hasPositiveCount((Map) roomEntry.getValue())) {
                                    materialsByRoom.put((String) roomEntry.getKey(), (Map) roomEntry.getValue());
                                }
                            }
                            // Fallback when no saved room has counts: the current materials go
                            // under the room name, or "Încăpere" when that name is empty.
                            if (materialsByRoom.isEmpty() && MainActivity.hasPositiveCount(currentMaterials)) {
                                materialsByRoom.put(TextUtils.isEmpty(room) ? "Încăpere" : room, currentMaterials);
                            }
                        }
                        if (materialsByRoom.isEmpty()) {
                            Paint paint = MainActivity.makePaint(11.0f, 0xFF66798B, false);
                            // The message is drawn at x 40, with y set 18 below the current
                            // cursor.
                            state.canvas.drawText("Nu există materiale selectate în proiect.", 40.0f, state.cursorY + 18.0f, paint);
                        } else {
                            for (Map.Entry roomEntry : (Set<Map.Entry>) materialsByRoom.entrySet()) {
                                MainActivity.drawMaterialSection(state, "CAMERA  •  " + roomEntry.getKey(),
                                        host.buildBrandSummary((String) roomEntry.getKey()), (Map) roomEntry.getValue());
                            }
                            // A single room would only repeat its own section, so totals need two
                            // or more rooms. They start on a fresh page, with a subtitle such as
                            // "3 camere".
                            if (materialsByRoom.size() > 1) {
                                LinkedHashMap combined = MainActivity.mergeCounts(materialsByRoom);
                                MainActivity.startPdfPage(state);
                                MainActivity.drawMaterialSection(state, "TOTAL PROIECT", materialsByRoom.size() + " camere", combined);
                            }
                        }
                        MainActivity.drawFooter(state);
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        pdf.writeTo(output);
                        // The bytes are stored on the activity before requestPdfSaveLocation runs.
                        host.pdfBytes = output.toByteArray();
                        host.requestPdfSaveLocation();
                    } catch (Exception e) {
                        // Any exception, including one from writeTo, becomes a toast carrying its
                        // message.
                        host.showStyledToast("Eroare PDF: " + e.getMessage(), Toast.LENGTH_LONG);
                    } finally {
                        pdf.close();
                    }
                }
                break;
        }
    }
}
