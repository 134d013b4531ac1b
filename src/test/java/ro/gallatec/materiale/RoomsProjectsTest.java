/*
 * Robolectric tests for saving rooms as cards, showing, editing and deleting them, and for saving,
 * opening and deleting project files. living and twoRooms build rooms through fill, which selects
 * spinner positions and adds one junction box, then save each room with homeAddCameraBtn; twoRooms
 * leaves Baie as the current room. The tests compare MainActivity's per-room maps (roomSelections,
 * roomMeta, presetCountsByRoom) with its live ones (selectionsByCategory, selectedCounts) to check
 * what each action keeps or clears. saveProject goes through the save dialog, and the project
 * tests read back the JSON written under projects in the app's files directory.
 */
package ro.gallatec.materiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.gallatec.materiale.client.R;

/**
 * Rooms (save, card and summary, edit, delete) and project files (save, open, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsProjectsTest {
    /**
     * Labels of the box picker's first and second rows. living adds BOX with row 0 and twoRooms
     * adds BOX2 to Baie with row 1.
     */
    private static final String BOX = "Doză derivație 80x80x40 (interior, îngropat)";
    private static final String BOX2 = "Doză derivație 100x100x50 (interior, îngropat)";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        MainActivity a = Start.launch().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Both flags are set, so one helper reaches picture tiles by description and buttons by
        // text. It clicks the first match and throws IndexOutOfBoundsException when nothing
        // matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    private static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Picks room, brand, range and frame profile by position and adds the junction box at row box.
     */
    private static void fill(MainActivity a, int room, int brand, int range, int frame, int box) {
        // Each selection is idled before the next, since a brand choice refills the range spinner
        // and a range choice resets the frame profile.
        a.roomSpinner.setSelection(room);
        idle();
        a.brandSpinner.setSelection(brand);
        idle();
        a.rangeSpinner.setSelection(range);
        idle();
        a.frameProfileSpinner.setSelection(frame);
        idle();
        click(a, R.id.selectDozeDerivatieBtn);
        // Checks row box in the picker list; the positive button then adds it to the current room.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(box);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Living: TEM / LOGIQ, second frame, Rigips, one box and one Schuko combination, saved.
     */
    private static MainActivity living(MainActivity a) {
        // Brand position 5 is TEM and range position 2 is LOGIQ. The frame profile is taken by
        // position, so its label is read back from the spinner or from roomMeta.
        fill(a, 1, 5, 2, 2, 0);
        click(a, R.id.dozaRigipsBtn);
        click(a, R.id.homeVisualBtn);
        View picker = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        tap(picker, "Priză Schuko");
        tap(picker, "Adaugă combinația");
        // Closing the picker after one Schuko combination leaves one preset for the room, which
        // the later checks on presetCountsByRoom size 1 rely on.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(a, R.id.homeAddCameraBtn);
        return a;
    }

    /**
     * Living as above, then Baie: Gewiss / Chorus, another box, saved.
     */
    private static MainActivity twoRooms() {
        MainActivity a = living(start());
        // Brand position 4 is Gewiss and range position 2 is Chorus. Box row 1 adds BOX2, and
        // Îngropată is chosen before saving Baie.
        fill(a, 2, 4, 2, 1, 1);
        click(a, R.id.dozaIngropataBtn);
        click(a, R.id.homeAddCameraBtn);
        return a;
    }

    private static ViewGroup card(MainActivity a, int i) {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.camerePreviewContainer)).getChildAt(i);
    }

    private static void cardButton(MainActivity a, int i, int button) {
        ((ViewGroup) card(a, i).getChildAt(2)).getChildAt(button).performClick();
        idle();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String chosen(MainActivity a) {
        // Joins brand, range, frame profile, install type and room into one string, so a single
        // assertEquals compares the whole context.
        return MainActivity.getSelectedValue(a.brandSpinner) + "/" + MainActivity.getSelectedValue(a.rangeSpinner)
                + "/" + MainActivity.getSelectedValue(a.frameProfileSpinner) + "/" + a.installType + "/" + a.getRoomName();
    }

    private static Map<String, Integer> boxes(MainActivity a) {
        return a.selectionsByCategory.get("doze_derivatie");
    }

    @Test
    public void savingARoomDrawsItsCardAndCounts() {
        MainActivity a = living(start());
        ViewGroup card = card(a, 0);
        assertEquals("Living", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("TEM / LOGIQ  ·  " + a.frameProfileSpinner.getItemAtPosition(2), ((TextView) card.getChildAt(1)).getText().toString());
        assertEquals("Camere adăugate  1", text(a, R.id.homeRoomsCount));
        assertEquals("Materiale  5", text(a, R.id.homeMaterialsCount));
        assertEquals("Număr camere: 1", text(a, R.id.numCamereText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.homeRoomsSection).getVisibility());
        // After saving, Living stays the current room: the action title still names it and its
        // quick chip stays lit.
        assertEquals("⊕  Adaugă pentru Living", text(a, R.id.homeActionTitle));
        assertEquals(a.getDrawable(R.drawable.home_chip_selected).getConstantState(),
                a.findViewById(R.id.quickLivingBtn).getBackground().getConstantState());
        assertEquals("rigips", a.roomMeta.get("Living").get("tipDoza"));
        assertEquals(Integer.valueOf(1), a.roomSelections.get("Living").get("doze_derivatie").get(BOX));
        assertEquals(1, a.presetCountsByRoom.get("Living").size());
    }

    @Test
    public void savingWithoutANameOrTwiceKeepsOneCard() {
        MainActivity a = start();
        click(a, R.id.homeAddCameraBtn);
        // Saving with no room chosen or typed shows the error and stores nothing.
        assertEquals("Alege sau scrie o cameră.", text(a, R.id.cameraError));
        assertTrue(a.findViewById(R.id.cameraError).isShown());
        assertTrue(a.roomSelections.isEmpty());
        click(a, R.id.homeRoomsBtn);
        // On the Camere screen, pressing Done with an empty name gives a different message from
        // the one for saving without a room.
        a.nameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Scrie numele încăperii.", text(a, R.id.cameraError));
        assertTrue(a.findViewById(R.id.cameraError).isShown());
        living(a);
        click(a, R.id.homeAddCameraBtn);
        // Living is saved three times in all, but rooms are keyed by name, so there is still one
        // card and a count of 1.
        click(a, R.id.homeAddCameraBtn);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.camerePreviewContainer)).getChildCount());
        assertEquals("Camere adăugate  1", text(a, R.id.homeRoomsCount));
    }

    @Test
    public void seeShowsAndHidesTheRoomSummary() {
        MainActivity a = living(start());
        cardButton(a, 0, 0);
        TextView details = (TextView) card(a, 0).getChildAt(3);
        Button see = (Button) ((ViewGroup) card(a, 0).getChildAt(2)).getChildAt(0);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(details.getText().toString().contains(BOX + " x 1 (doze_derivatie)"));
        assertEquals("Ascunde", see.getText().toString());
        assertEquals(Boolean.TRUE, a.roomPreviewOpen.get("Living"));
        // No idle is needed here: the second click hides the summary and records false at once.
        see.performClick();
        assertEquals(View.GONE, details.getVisibility());
        assertEquals("Vezi", see.getText().toString());
        assertEquals(Boolean.FALSE, a.roomPreviewOpen.get("Living"));
    }

    @Test
    public void editBringsTheRoomBack() {
        MainActivity a = twoRooms();
        // Living's frame profile was chosen by position, so the expected context reads its label
        // from roomMeta.
        String living = "TEM/LOGIQ/" + a.roomMeta.get("Living").get("ramaProfile") + "/rigips/Living";
        assertEquals("Gewiss/Chorus/ONE (Standard)/ingropata/Baie", chosen(a));
        cardButton(a, 0, 1);
        assertEquals("Editezi camera: Living", ShadowToast.getTextOfLatestToast());
        assertEquals(living, chosen(a));
        // Editing loads Living's lists and combination counts into the live maps and relights its
        // Rigips chip.
        assertEquals(a.roomSelections.get("Living"), a.selectionsByCategory);
        assertEquals(a.presetCountsByRoom.get("Living"), a.selectedCounts);
        assertEquals(1, a.selectedCounts.size());
        assertEquals(a.getDrawable(R.drawable.home_chip_selected).getConstantState(),
                a.findViewById(R.id.dozaRigipsBtn).getBackground().getConstantState());
    }

    @Test
    public void deleteAsksThenRemovesTheRoom() {
        MainActivity a = twoRooms();
        cardButton(a, 0, 2);
        assertEquals("Șterge camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Living is not the current room: Baie's live lists stay.
        assertFalse(a.roomSelections.containsKey("Living") || a.roomMeta.containsKey("Living") || a.presetCountsByRoom.containsKey("Living"));
        assertEquals("Camere adăugate  1", text(a, R.id.homeRoomsCount));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.camerePreviewContainer)).getChildCount());
        // Baie's BOX2 stays in the live list and in the preview container.
        assertEquals(Integer.valueOf(1), boxes(a).get(BOX2));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.previewDozeDerivatieContainer)).getChildCount());
        // Baie is the current room: deleting it clears the live lists.
        cardButton(a, 0, 2);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.roomSelections.isEmpty() && boxes(a).isEmpty() && a.selectedCounts.isEmpty());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.previewDozeDerivatieContainer)).getChildCount());
        assertEquals("Camere adăugate  0", text(a, R.id.homeRoomsCount));
        assertEquals("Materiale  0", text(a, R.id.homeMaterialsCount));
    }

    private static void saveProject(MainActivity a, String beneficiary) {
        // The beneficiary text becomes both clientName and, once cleaned, the file name.
        a.beneficiaryField.setText(beneficiary);
        click(a, R.id.homeSaveBtn);
        assertEquals("Salvează proiect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void saveProjectWritesACleanedFile() throws Exception {
        MainActivity a = twoRooms();
        saveProject(a, "  Ion  Pop/Casa:*?\"<>|\\ ");
        // Outer spaces are trimmed, the double space becomes one, and each of the eight characters
        // from / to \ becomes "_". So "  Ion  Pop/Casa:*?\"<>|\\ " is saved as "Ion
        // Pop_Casa________". clientName keeps the trimmed text unchanged.
        String name = "Ion Pop_Casa________";
        File file = new File(a.getFilesDir(), "projects/" + name + ".json");
        JSONObject json = new JSONObject(MainActivity.readFileText(file));
        assertEquals("Ion  Pop/Casa:*?\"<>|\\", json.getString("clientName"));
        assertEquals("Gewiss", json.getString("brandAparataj"));
        assertEquals("Baie", json.getString("incapere"));
        assertEquals("ingropata", json.getString("tipDoza"));
        // The current room's lists go under temp and each saved room's lists under camere.
        // Settings go under camereMeta, combination counts under presetCountsByCamera, and the one
        // combination used under presetDefinitions.
        assertEquals(1, json.getJSONObject("temp").getJSONObject("doze_derivatie").getInt(BOX2));
        assertTrue(json.has("presetCounts") && json.has("cameraPreviewOpen") && json.has("myPresetIdsByBrandGama"));
        assertEquals(1, json.getJSONObject("camere").getJSONObject("Living").getJSONObject("doze_derivatie").getInt(BOX));
        assertEquals("rigips", json.getJSONObject("camereMeta").getJSONObject("Living").getString("tipDoza"));
        assertEquals(1, json.getJSONObject("presetCountsByCamera").getJSONObject("Living").length());
        assertEquals(1, json.getJSONObject("presetDefinitions").length());
        assertEquals("▣  " + name, text(a, R.id.homeProjectName));
        // The current room stays on screen after saving.
        assertEquals(Integer.valueOf(1), boxes(a).get(BOX2));
    }

    @Test
    public void openProjectBringsEverythingBack() {
        MainActivity a = twoRooms();
        // Living's summary is opened before saving, so its open state is written and the Ascunde
        // label returns after opening.
        cardButton(a, 0, 0);
        // A name typed beside the chosen room is saved as the current room and comes back with it.
        a.nameInput.setText("Hol");
        saveProject(a, "Ion Pop");
        // The outer maps are copied, so the rooms deleted later still appear in the expected
        // values.
        Map<String, Map<String, Map<String, Integer>>> rooms = new LinkedHashMap<>(a.roomSelections);
        Map<String, Map<String, String>> settings = new LinkedHashMap<>(a.roomMeta);
        Map<String, Map<String, Integer>> combos = new LinkedHashMap<>(a.presetCountsByRoom);
        String context = chosen(a);
        // The screen changes: Living deleted, Baie's box gone, another beneficiary, room, brand and install type.
        cardButton(a, 0, 2);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        boxes(a).clear();
        a.beneficiaryField.setText("Altcineva");
        click(a, R.id.homeRoomsBtn);
        a.roomSpinner.setSelection(3);
        Start.layOut(a);
        idle();
        a.brandSpinner.setSelection(1);
        idle();
        click(a, R.id.dozaAparentaBtn);
        // Position 1 of the brand spinner is Bticino, which preselects Matix and its default
        // profile. Together with Aparentă and Dormitor this gives a context different from the
        // saved one.
        assertEquals("Bticino/Matix/Matix Standard (Standard)/aparenta/Dormitor", chosen(a));
        click(a, R.id.openProjectBtn);
        assertEquals("Ion Pop", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Start.layOut(a);
        idle();
        assertEquals("Proiect încărcat: Ion Pop", ShadowToast.getTextOfLatestToast());
        assertEquals(rooms, a.roomSelections);
        assertEquals(settings, a.roomMeta);
        assertEquals(combos, a.presetCountsByRoom);
        assertEquals(context, chosen(a));
        assertEquals(rooms.get("Baie"), a.selectionsByCategory);
        assertEquals("Ion Pop", a.beneficiaryField.getText().toString());
        assertEquals("▣  Ion Pop", text(a, R.id.homeProjectName));
        assertEquals("Ascunde", ((Button) ((ViewGroup) card(a, 0).getChildAt(2)).getChildAt(0)).getText().toString());
        // Three rooms come back: Living, Baie and Hol, the typed name saved as the current room.
        assertEquals("Camere adăugate  3", text(a, R.id.homeRoomsCount));
    }

    @Test
    public void openListsNewestFirstAndRefusesAnUnreadableFile() throws Exception {
        MainActivity a = living(start());
        click(a, R.id.openProjectBtn);
        assertEquals("Nu există proiecte salvate.", ShadowToast.getTextOfLatestToast());
        saveProject(a, "Nou");
        File bad = new File(a.getFilesDir(), "projects/Vechi.json");
        try (FileWriter w = new FileWriter(bad)) {
            w.write("{\"camere\": nu");
        }
        // An old modified time of 1000 ms sorts Vechi after Nou in the newest-first list.
        bad.setLastModified(1000L);
        Map<String, Map<String, Map<String, Integer>>> rooms = new LinkedHashMap<>(a.roomSelections);
        click(a, R.id.openProjectBtn);
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals("Nou,Vechi", items[0] + "," + items[1]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Eroare la deschidere proiect: "));
        // A file that cannot be parsed only raises the error toast: the rooms and the project name
        // from Nou stay as they were.
        assertEquals(rooms, a.roomSelections);
        assertEquals("▣  Nou", text(a, R.id.homeProjectName));
    }

    @Test
    public void deleteProjectAsksThenDeletesTheFile() {
        MainActivity a = living(start());
        saveProject(a, "De sters");
        click(a, R.id.deleteProjectBtn);
        assertEquals("Șterge proiect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The first dialog lists the saved projects; picking one opens a second, confirming
        // dialog, and only its positive button deletes the file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("Confirmare ștergere", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Proiect șters.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getFilesDir(), "projects/De sters.json").exists());
    }
}
