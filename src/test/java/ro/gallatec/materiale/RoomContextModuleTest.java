/*
 * Robolectric tests that drive MainActivity through its spinners, chips and picture dialog, then
 * check its public lists and maps. Each test launches through start, which confirms the launch
 * dialog and selects brand, range and room by label. Every click is followed by idle so that
 * queued main-looper work runs before the assertions. The picture-dialog helpers (openModules,
 * tap, status, badge) search the latest dialog's decor view by text or content description, and
 * addCombination chains them to add one combination and close the dialog. The field a holds the
 * activity for title, list and rowButton.
 */
package ro.gallatec.materiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.CombinationEntry;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import ro.gallatec.materiale.client.R;

/**
 * The room context (brand, range, frame profile, install type, current room) and modules from pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomContextModuleTest {
    /**
     * Set by start; title, list, rowButton and every test read it, so start must run first in each
     * test.
     */
    private MainActivity a;

    private static void idle() {
        // Runs every task queued on the main looper, so spinner selection callbacks and dialog
        // updates land before the next assertion reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The values are picked in the order brand, range, room, each only when non-null. Choosing a
     * brand refills the range spinner, so the range can only be picked after it.
     */
    private MainActivity start(String brand, String range, String room) {
        a = Start.launch().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        if (brand != null) pick(a.brandSpinner, brand);
        if (range != null) pick(a.rangeSpinner, range);
        if (room != null) pick(a.roomSpinner, room);
        return a;
    }

    private static void pick(Spinner s, String value) {
        // getPosition gives -1 for a label the adapter lacks. The assert then fails with that
        // label as its message instead of selecting position -1.
        int position = ((ArrayAdapter) s.getAdapter()).getPosition(value);
        assertTrue(value, position >= 0);
        s.setSelection(position);
        idle();
    }

    private static ArrayList<String> items(Spinner s) {
        ArrayList<String> out = new ArrayList<>();
        // String.valueOf turns each adapter item into text, so the list prints as "[Alege, System,
        // Chorus]" for comparison.
        for (int i = 0; i < s.getCount(); i++) out.add(String.valueOf(s.getItemAtPosition(i)));
        return out;
    }

    private static boolean lit(View chip) {
        // A chip counts as lit when the Robolectric shadow records that its background was created
        // from home_chip_selected.
        return shadowOf(chip.getBackground()).getCreatedFromResId() == R.drawable.home_chip_selected;
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.homeActionTitle)).getText().toString();
    }

    private String list(String category) {
        // The map's toString gives the "{label=count}" form the tests compare; an absent category
        // throws NullPointerException here.
        return a.selectionsByCategory.get(category).toString();
    }

    /**
     * Opens the picture dialog with the module card's button and returns its content.
     */
    private View openModules() {
        a.addModuleBtn.performClick();
        idle();
        // Later helpers search this decor view, so it has to belong to the dialog that the click
        // just opened.
        return ShadowAlertDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View find(View root, String text, int flag) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, flag);
        // findViewsWithText matches views whose text contains the search string, ignoring case.
        // Only the first match is returned, or null when there is none.
        return out.isEmpty() ? null : out.get(0);
    }

    private static View tile(View root, String label) {
        return find(root, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    }

    private static void tap(View root, String... labels) {
        for (String label : labels) {
            // A leading "!" marks a button found by its visible text, such as "!Înapoi". Any other
            // label is a picture tile found by its content description. A label with no match
            // throws NullPointerException at performClick.
            View v = label.startsWith("!") ? find(root, label.substring(1), View.FIND_VIEWS_WITH_TEXT) : tile(root, label);
            v.performClick();
        }
        // idle runs once, after the whole batch of taps.
        idle();
    }

    /**
     * The status line under the tiles: the chosen assembly or the "none fits" hint.
     */
    private static String status(View root) {
        // The "Rezultat:" line is tried first, then the hint. If neither is on screen, the cast of
        // null leads to NullPointerException at getText.
        View v = find(root, "Rezultat:", View.FIND_VIEWS_WITH_TEXT);
        if (v == null) v = find(root, "Adaugă aparate pentru o combinație completă.", View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) v).getText().toString();
    }

    private static View badge(View tile) {
        // The tile's first child is a ViewGroup whose second child is the count badge. The tests
        // read its text ("2") and check that it becomes GONE once the selection is cleared.
        return ((ViewGroup) ((ViewGroup) tile).getChildAt(0)).getChildAt(1);
    }

    private void addCombination(String... labels) {
        View root = openModules();
        tap(root, labels);
        tap(root, "!Adaugă combinația");
        // Dismissing and idling leaves no dialog over the activity, so later clicks and
        // getLatestDialog calls are not affected by this picker.
        ShadowAlertDialog.getLatestDialog().dismiss();
        idle();
    }

    /**
     * In each row of modulesContainer, child 1 lowers and child 2 raises the combination count, as
     * plusAndMinusChangeTheCombinationCount shows.
     */
    private void rowButton(int row, int child) {
        ((ViewGroup) a.modulesContainer.getChildAt(row)).getChildAt(child).performClick();
        idle();
    }

    // ---- room context ----

    @Test
    public void brandFillsRangeAndRangeSwapsSeries() {
        // Choosing Gewiss fills the range spinner with its series and preselects the first one.
        // That in turn sets a default frame profile and loads that series' devices into
        // existingItems.
        start("Gewiss", null, null);
        assertEquals("[Alege, Bticino, Legrand, Schneider, Gewiss, TEM]", items(a.brandSpinner).toString());
        assertEquals("[Alege, System, Chorus]", items(a.rangeSpinner).toString());
        assertEquals("System", a.rangeSpinner.getSelectedItem());
        assertEquals("Top System (Standard)", a.frameProfileSpinner.getSelectedItem());
        assertTrue(a.existingItems.contains("Priză Schuko System"));
        pick(a.rangeSpinner, "Chorus");
        assertTrue(a.existingItems.contains("Priză Schuko Chorus"));
        assertTrue(items(a.frameProfileSpinner).contains("LUX (Glossy white)"));
        assertEquals("ONE (Standard)", a.frameProfileSpinner.getSelectedItem());
        // A brand with no series leaves the range spinner with its placeholder alone.
        a.loadRangeSpinner("Philips");
        // Philips is not in the brand list. Its range load keeps only the placeholder, which
        // getSelectedValue reads as an empty string.
        assertEquals("[Alege]", items(a.rangeSpinner).toString());
        assertEquals("", MainActivity.getSelectedValue(a.rangeSpinner));
    }

    @Test
    public void installTypeChipIsKeptForTheRoomAndMarksBoxes() throws Exception {
        // A room starts with the Îngropată chip lit. Choosing Rigips lights only that chip and
        // stores "rigips" under tipDoza in the room's meta.
        start("Gewiss", "System", "Living");
        assertTrue(lit(a.dozaIngropataBtn));
        a.dozaRigipsBtn.performClick();
        assertFalse(lit(a.dozaIngropataBtn));
        assertTrue(lit(a.dozaRigipsBtn));
        assertFalse(lit(a.dozaAparentaBtn));
        assertEquals("rigips", a.roomMeta.get("Living").get("tipDoza"));
        addCombination("Priză Schuko");
        // The box for the 2M combination carries the room's install type in its label.
        assertEquals("{Doză 2M (rigips)=1}", list("doze_aparataj"));
        // A room from an older project kept no tipDoza: it comes back as Îngropată.
        a.loadRoomMeta(new JSONObject("{\"Baie\":{\"brandAparataj\":\"Gewiss\"}}"));
        // Baie's loaded meta has a brand but no tipDoza, so switching to it lights the default
        // chip.
        a.quickBaieBtn.performClick();
        idle();
        assertTrue(lit(a.dozaIngropataBtn));
        assertFalse(lit(a.dozaRigipsBtn));
    }

    @Test
    public void switchingRoomsKeepsEachRoomsSelections() {
        start("Gewiss", "System", null);
        a.quickLivingBtn.performClick();
        idle();
        assertEquals("⊕  Adaugă pentru Living", title());
        assertTrue(lit(a.quickLivingBtn));
        assertFalse(lit(a.quickBaieBtn));
        addCombination("Priză Schuko");
        // These steps add one junction box: open the box picker, check its first row and confirm.
        a.selectDozeDerivatieBtn.performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Opening Camere lays its room spinner out; the box added in Living stays.
        a.findViewById(R.id.homeRoomsBtn).performClick();
        Start.layOut(a);
        idle();
        assertEquals("{Doză derivație 80x80x40 (interior, îngropat)=1}", list("doze_derivatie"));
        a.quickBaieBtn.performClick();
        idle();
        assertEquals("⊕  Adaugă pentru Baie", title());
        assertTrue(lit(a.quickBaieBtn));
        // Baie has no saved selections, so its frame list and combination rows start empty.
        assertEquals("{}", list("rame"));
        assertEquals(0, a.modulesContainer.getChildCount());
        // Back in Living its lists and combination return; a frame profile chosen meanwhile
        // merges both frames under its label.
        pick(a.frameProfileSpinner, "Virna (Standard)");
        pick(a.roomSpinner, "Living");
        assertEquals("{Rama 2 locuri [Top System]=1}", list("rame"));
        assertEquals(1, a.modulesContainer.getChildCount());
        // With the profile now Virna, one more combination adds its frame under Virna, beside the
        // Top System one.
        rowButton(0, 2);
        assertEquals("{Rama 2 locuri [Top System]=1, Rama 2 locuri [Virna]=1}", list("rame"));
        pick(a.frameProfileSpinner, "Virna (Sky blue)");
        // The two frames, one Top System and one Virna, become a single Sky blue entry with count
        // 2.
        assertEquals("{Rama 2 locuri [Virna] - Sky blue=2}", list("rame"));
    }

    @Test
    public void typedRoomWinsAndAnUnlistedOneStartsEmpty() {
        start("Gewiss", "System", "Living");
        addCombination("Priză Schuko");
        // The name is typed while the field has focus, so getRoomName returns the typed text over
        // the spinner's Living.
        a.nameInput.requestFocus();
        a.nameInput.setText("Mansardă");
        assertEquals("Mansardă", a.getRoomName());
        a.nameInput.clearFocus();
        idle();
        // Once focus leaves the field, the spinner drops to "Selectează". Mansardă is not listed,
        // so it starts with empty lists, while Living keeps its device.
        assertEquals("Selectează", a.roomSpinner.getSelectedItem());
        assertEquals("⊕  Adaugă pentru Mansardă", title());
        assertEquals("{}", list("aparate"));
        assertEquals("{Priză Schuko System=1}", a.roomSelections.get("Living").get("aparate").toString());
    }

    @Test
    public void addingAModuleNeedsBrandRangeAndRoom() {
        start("Gewiss", "System", null);
        assertFalse(a.addModuleBtn.isEnabled());
        assertEquals("Selectează brand, gamă și încăpere.", a.formError.getText().toString());
        // The notice is kept so that assertSame can show the visual button only toasted and opened
        // no new dialog.
        Dialog notice = ShadowAlertDialog.getLatestDialog();
        a.findViewById(R.id.homeVisualBtn).performClick();
        assertEquals("Selectează brand, gamă și încăpere.", ShadowToast.getTextOfLatestToast());
        assertSame(notice, ShadowAlertDialog.getLatestDialog());
        pick(a.roomSpinner, "Hol");
        assertTrue(a.addModuleBtn.isEnabled());
        assertEquals("", a.formError.getText().toString());
    }

    // ---- modules from pictures ----

    @Test
    public void composeAModuleFromPicturesAndAddIt() {
        start("Gewiss", "System", "Living");
        a.findViewById(R.id.homeVisualBtn).performClick();
        idle();
        Dialog d = ShadowAlertDialog.getLatestDialog();
        assertEquals("Adaugă modul din imagini", shadowOf((AlertDialog) d).getTitle().toString());
        View root = d.getWindow().getDecorView();
        View add = find(root, "Adaugă combinația", View.FIND_VIEWS_WITH_TEXT);
        View simplu = tile(root, "Întrerupător simplu");
        assertTrue(tile(root, "Obturator / tastă falsă") != null);
        // Two taps raise the badge to 2, Înapoi removes the last tap, and Șterge selecția hides
        // the badge and disables adding.
        tap(root, "Întrerupător simplu", "Întrerupător simplu");
        assertEquals("2", ((TextView) badge(simplu)).getText().toString());
        tap(root, "!Înapoi");
        assertEquals("1", ((TextView) badge(simplu)).getText().toString());
        tap(root, "!Șterge selecția");
        assertEquals(View.GONE, badge(simplu).getVisibility());
        assertFalse(add.isEnabled());
        tap(root, "Priză Schuko");
        // A lone Schuko already fills a 2M assembly, so adding becomes possible.
        assertTrue(status(root).startsWith("Rezultat: 2M"));
        assertTrue(add.isEnabled());
        add.performClick();
        idle();
        assertEquals("Combinație adăugată în camera selectată.", ShadowToast.getTextOfLatestToast());
        // One combination yields one box, one support, one frame and the device, each counted
        // once; the row text ends with " x 1".
        assertEquals("{Doză 2M (îngropată)=1}", list("doze_aparataj"));
        assertEquals("{Suport 2 locuri=1}", list("suporti"));
        assertEquals("{Rama 2 locuri [Top System]=1}", list("rame"));
        assertEquals("{Priză Schuko System=1}", list("aparate"));
        assertTrue(((TextView) ((ViewGroup) a.modulesContainer.getChildAt(0)).getChildAt(0)).getText().toString().endsWith(" x 1"));
    }

    @Test
    public void plusAndMinusChangeTheCombinationCount() {
        start("Gewiss", "System", "Living");
        // Schuko plus two singles gives a 4M assembly. Raising the count to 2 doubles every entry,
        // so the two singles become 2 × 2 = 4.
        addCombination("Priză Schuko", "Întrerupător simplu", "Întrerupător simplu");
        rowButton(0, 2);
        assertEquals("{Doză 4M (îngropată)=2}", list("doze_aparataj"));
        assertEquals("{Priză Schuko System=2, Întrerupător simplu System=4}", list("aparate"));
        assertTrue(((TextView) ((ViewGroup) a.modulesContainer.getChildAt(0)).getChildAt(0)).getText().toString().endsWith(" x 2"));
        rowButton(0, 1);
        // Two decrements from 2 reach 0. That removes the row, empties selectedCounts and clears
        // every material list.
        rowButton(0, 1);
        assertEquals(0, a.modulesContainer.getChildCount());
        assertTrue(a.selectedCounts.isEmpty());
        for (String c : new String[]{"doze_aparataj", "suporti", "rame", "aparate"}) assertEquals("{}", list(c));
    }

    @Test
    public void sizeChosenForSinglesAndForASchukoWithSingles() {
        start("Gewiss", "System", "Living");
        View root = openModules();
        tap(root, "Întrerupător simplu");
        // One single gives a 3M assembly with the centred one-place frame. Three singles give the
        // 3-place support and frame.
        assertTrue(status(root), status(root).startsWith("Rezultat: 3M"));
        assertTrue(status(root).contains("Rama 3M, 1 loc (mijloc)"));
        tap(root, "Întrerupător simplu", "Întrerupător simplu");
        assertTrue(status(root).startsWith("Rezultat: 3M"));
        assertTrue(status(root).contains("| Suport 3 locuri | Rama 3 locuri |"));
        tap(root, "Întrerupător simplu", "Întrerupător simplu");
        // Five modules fill no box; a sixth device would fill a 6M one.
        assertEquals("Adaugă aparate pentru o combinație completă.", status(root));
        assertFalse(find(root, "Adaugă combinația", View.FIND_VIEWS_WITH_TEXT).isEnabled());
        assertTrue(tile(root, "Priză TV").isEnabled());
        tap(root, "!Șterge selecția", "Priză Schuko", "Întrerupător simplu", "Întrerupător simplu");
        // Schuko plus two singles picks 4M, with a 4-place support and frame.
        assertTrue(status(root).startsWith("Rezultat: 4M"));
        assertTrue(status(root).contains("Suport 4 locuri | Rama 4 locuri"));
    }

    @Test
    public void aPickThatFitsNoSize() {
        // Bticino Matix has neither a 4-place support nor a 6M box.
        start("Bticino", "Matix", "Living");
        View root = openModules();
        tap(root, "Priză Schuko", "Priză Schuko");
        // Two Schukos need four places, which Matix has no support for. The result is the hint,
        // add stays disabled, and the Schuko tile is disabled too.
        assertEquals("Adaugă aparate pentru o combinație completă.", status(root));
        assertFalse(find(root, "Adaugă combinația", View.FIND_VIEWS_WITH_TEXT).isEnabled());
        assertFalse(tile(root, "Priză Schuko").isEnabled());
    }

    @Test
    public void threeModuleCentredAndTwoPlaceVariants() {
        CombinationEntry centred = new CombinationEntry("c", "c", 3, true, 0, 0, 1, 0, 0, 0);
        // The centred 3M entry passes only with the 3-place support and the centred one-place
        // frame. The other entries are checked against the two-place 3M support and frame: two
        // pass and one fails.
        assertTrue(MainActivity.matchesCountRule(centred, "Suport 3 locuri", "Rama 3M, 1 loc (mijloc)"));
        assertFalse(MainActivity.matchesCountRule(centred, "Suport 3M, 2 locuri", "Rama 3M, 2 locuri"));
        String support = "Suport 3M, 2 locuri";
        String frame = "Rama 3M, 2 locuri [Top System]";
        assertTrue(MainActivity.matchesCountRule(new CombinationEntry("s", "s", 3, false, 1, 0, 0, 0, 0, 0), support, frame));
        assertTrue(MainActivity.matchesCountRule(new CombinationEntry("d", "d", 3, false, 0, 0, 1, 0, 1, 0), support, frame));
        assertFalse(MainActivity.matchesCountRule(new CombinationEntry("t", "t", 3, false, 0, 0, 3, 0, 0, 0), support, frame));
    }

    @Test
    public void aCombinationWithAPartMissingFromTheSeriesIsRefused() throws Exception {
        start("Bticino", "Matix", "Living");
        // A 6M combination as an opened project defines it, its parts left to the series.
        a.loadModules(new JSONObject("{\"m6\":{\"moduleSize\":6,\"simplu\":6}}"));
        // Matix has no 6M box, so adjustCombination refuses m6 with a toast. It records no count,
        // adds no device and draws no row.
        a.adjustCombination("m6", 1);
        assertEquals("Combinația selectată nu poate fi aplicată pe selecția curentă.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.selectedCounts.containsKey("m6"));
        assertEquals("{}", list("aparate"));
        assertEquals(0, a.modulesContainer.getChildCount());
    }
}
