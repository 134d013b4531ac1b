/*
 * Drives the materials screen under Robolectric: each test launches the activity, dismisses the
 * launch dialog, then clicks buttons and rows in the AlertDialogs that open. It checks their
 * titles and item lists, the per-category selection maps and the rows built in each container. The
 * helpers pair each click with idling the main looper, because the work a click posts must run
 * before the next dialog or list can be read. The selection maps come straight from the activity,
 * keyed by category and then by full item label, each holding a count.
 */
package ro.gallatec.materiale;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ro.gallatec.materiale.client.R;

/**
 * Choosing materials: the material pickers and the quantity editing of their lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialPickersTest {
    /**
     * A new activity for every test, set in start.
     */
    private MainActivity act;

    @Before
    public void start() {
        // After launch, the positive button of the open dialog is clicked so each test begins on
        // the home screen.
        act = Start.launch().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so clicks and the dialog changes they post
        // take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Always the most recently shown dialog, so after each step it is whatever that step
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void button(int which) {
        click(dialog().getButton(which));
    }

    /**
     * Clicks the row of the open dialog holding each text.
     */
    private static void pick(String... texts) {
        CharSequence[] items = shadowOf(dialog()).getItems();
        for (String text : texts) {
            // indexOf needs an exact match; with none it returns -1 and the loop scans forward
            // from 0 to the first row containing the text, so "16mm" picks the first row with 16mm
            // in it, and text found nowhere runs past the array and throws.
            int i = Arrays.asList(items).indexOf(text);
            while (i < 0 || !items[i].toString().contains(text)) i++;
            // The items were read once before the loop, so every text must be a row of the list
            // that was open at the start.
            shadowOf(dialog()).clickOnItem(i);
            idle();
        }
    }

    /**
     * The open dialog's custom view is taken to be its EditText; type only fills it and clicks
     * nothing.
     */
    private static void type(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
    }

    private Map<String, Integer> live(String category) {
        // Reads the map stored under the category at call time, from the activity's own field.
        return act.selectionsByCategory.get(category);
    }

    private static String label(LinearLayout list, int row) {
        // Each list child is taken to be a row LinearLayout whose first child is the label
        // TextView.
        return ((TextView) ((LinearLayout) list.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    private static View cell(LinearLayout list, int row, int i) {
        // Child i of a row: in these tests 0 is the label, while 1 and 2 are the minus and plus
        // buttons or, for conduits, the quantity field and the remove button.
        return ((LinearLayout) list.getChildAt(row)).getChildAt(i);
    }

    /**
     * Lays the screen out at 1080x2400 as Start does and checks that the button's text fits inside
     * its paddings.
     */
    private void assertTextFits(View view) {
        // Rows are only laid out while the materials section is shown, so its home button is
        // clicked when the view is hidden.
        if (!view.isShown()) click(act.findViewById(R.id.homeMaterialsBtn));
        Start.layOut(act);
        TextView b = (TextView) view;
        String text = b.getText().toString();
        // The width between the compound paddings must hold the whole text measured on one line,
        // and the height must hold one line.
        assertTrue(text, b.getWidth() - b.getCompoundPaddingLeft() - b.getCompoundPaddingRight() >= b.getPaint().measureText(text));
        assertTrue(text, b.getHeight() - b.getCompoundPaddingTop() - b.getCompoundPaddingBottom() >= b.getLineHeight());
    }

    private void addJunctionBox() {
        // Adds one 80x80x40 box through the checklist; several tests start from this single entry.
        click(act.selectDozeDerivatieBtn);
        pick("80x80x40");
        button(BUTTON_POSITIVE);
    }

    private void addConduit() {
        // The conduit picker is two dialogs deep: category, then size, then confirm.
        click(act.selectTubulaturaBtn);
        pick("Tub PVC rigid");
        pick("16mm");
        button(BUTTON_POSITIVE);
    }

    @Test
    public void junctionBoxesFromChecklistAndManualDimension() {
        addJunctionBox();
        assertEquals(Arrays.asList("Doză derivație 80x80x40 (interior, îngropat)"),
                Arrays.asList(live("doze_derivatie").keySet().toArray()));
        assertEquals(1, act.junctionBoxesContainer.getChildCount());
        // The row label ends with the count, which is 1 after a single add.
        assertTrue(label(act.junctionBoxesContainer, 0).endsWith(" x 1"));

        click(act.selectDozeDerivatieBtn);
        assertEquals("Doze derivație", title());
        // Reopening lists all 9 boxes, with the earlier choice already ticked.
        assertEquals(9, shadowOf(dialog()).getItems().length);
        assertTrue(dialog().getListView().isItemChecked(0));
        assertFalse(dialog().getListView().isItemChecked(1));
        // The neutral button leads from the checklist to a typed dimension.
        button(BUTTON_NEUTRAL);
        assertEquals("Dimensiune manuală", title());
        type("Doză 110x110");
        button(BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(1), live("doze_derivatie").get("Doză 110x110"));

        click(act.addDozeDerivatieDimBtn);
        assertEquals("Dimensiune manuală", title());
        type("Doză 110x110");
        button(BUTTON_POSITIVE);
        // The same name entered again through the separate button adds to the count, 1 + 1 = 2, so
        // the container holds two rows: the 80x80x40 box and this one.
        assertEquals(Integer.valueOf(2), live("doze_derivatie").get("Doză 110x110"));
        assertEquals(2, act.junctionBoxesContainer.getChildCount());
    }

    @Test
    public void conductorsAskColoursForSingleCores() {
        click(act.selectCabluriBtn);
        // A first dialog filters by conductor type before the list of conductors appears.
        assertEquals(Arrays.asList("Toate", "Plin (monofilar)", "Litat (monofilar)", "Multifilar (2x/3x/4x/5x...)"),
                Arrays.asList(shadowOf(dialog()).getItems()));
        pick("Toate");
        assertEquals("Conductori", title());
        pick("H05V-U 1.5", "NYM 3×1.5", "Cablu TV");
        button(BUTTON_POSITIVE);
        // Only the single-core H05V-U wire gets a colour question; the NYM cable and the TV cable
        // are added with no colour.
        assertEquals("Culori pentru H05V-U 1.5 mm² (plin, iluminat interior)", title());
        pick("Albastru", "Alb");
        button(BUTTON_POSITIVE);
        Map<String, Integer> cables = live("cabluri");
        // Two colours of one wire make two entries, plus NYM and TV: 4 in all.
        assertEquals(4, cables.size());
        assertTrue(cables.containsKey("H05V-U 1.5 mm² (plin, iluminat interior) - Albastru"));
        assertTrue(cables.containsKey("H05V-U 1.5 mm² (plin, iluminat interior) - Alb"));
        assertTrue(cables.containsKey("NYM 3×1.5 (plin, iluminat fix)"));
        assertTrue(cables.containsKey("Cablu TV (coaxial, semnal TV)"));
        assertEquals(4, act.cablesLayout.getChildCount());
        // Rows show short labels, such as "NYM 3x1.5 plin" for the full NYM name.
        assertEquals("NYM 3x1.5 plin", label(act.cablesLayout, 1));
        Spanned dot = (Spanned) ((TextView) cell(act.cablesLayout, 2, 0)).getText();
        // A coloured wire's row starts with a dot, and one colour span covers that first
        // character.
        assertEquals("● H05V 1,5mm plin Albastru", dot.toString());
        assertEquals(1, dot.getSpans(0, 1, ForegroundColorSpan.class).length);
    }

    @Test
    public void cancelledColourLeavesCableOutAndAsksForTheNext() {
        click(act.selectCabluriBtn);
        pick("Plin (monofilar)");
        pick("H05V-U 1.0", "H05V-U 2.5");
        button(BUTTON_POSITIVE);
        assertTrue(title().startsWith("Culori pentru H05V-U 1.0"));
        // Confirming with no colour keeps the same dialog open and writes the error to formError.
        button(BUTTON_POSITIVE);
        assertTrue(title().startsWith("Culori pentru H05V-U 1.0"));
        assertEquals("Alege cel puțin o culoare pentru: H05V-U 1.0 mm² (plin, circuite semnal/comandă)",
                act.formError.getText().toString());
        // Cancelling leaves this wire out of the selection and moves on to the next wire's
        // colours.
        button(BUTTON_NEGATIVE);
        assertTrue(title().startsWith("Culori pentru H05V-U 2.5"));
        pick("Negru");
        button(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("H05V-U 2.5 mm² (plin, prize uz general) - Negru"),
                Arrays.asList(live("cabluri").keySet().toArray()));
    }

    @Test
    public void conduitsByTypeInMetres() {
        click(act.selectTubulaturaBtn);
        assertEquals("Alege categoria de tubulatură", title());
        pick("Tub PVC rigid");
        assertEquals("Tubulatură - Tub PVC rigid", title());
        // Tub PVC rigid offers 7 sizes.
        assertEquals(7, shadowOf(dialog()).getItems().length);
        pick("16mm");
        button(BUTTON_POSITIVE);
        assertEquals(Integer.valueOf(1), live("tubulatura").get("Tub PVC rigid 16mm (aplicat, exterior)"));
        // Conduit rows take a typed length, hinted in metres, instead of plus and minus buttons.
        assertEquals("m", ((EditText) cell(act.conduitLayout, 0, 1)).getHint().toString());
    }

    @Test
    public void otherMaterialsSearchIgnoresCaseAndDiacritics() {
        click(act.selectAlteMaterialeBtn);
        assertEquals("Alte materiale necesare - Căutare", title());
        // Upper case with no diacritics still matches the 2 Șurub entries.
        type("SURUB");
        button(BUTTON_POSITIVE);
        // A search with results opens a filtered checklist.
        assertEquals("Alte materiale necesare (filtrat)", title());
        assertEquals(2, shadowOf(dialog()).getItems().length);
        pick("3.5x25");
        button(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Șurub autofiletant 3.5x25 (buc)"),
                Arrays.asList(live("alte_materiale").keySet().toArray()));
        assertEquals(1, act.otherMaterialsContainer.getChildCount());

        click(act.selectAlteMaterialeBtn);
        // The neutral button skips the search and lists every accessory.
        button(BUTTON_NEUTRAL);
        assertEquals(act.accessories.size(), shadowOf(dialog()).getItems().length);
    }

    @Test
    public void searchWithoutMatchSaysSo() {
        click(act.selectAlteMaterialeBtn);
        type("xyz");
        button(BUTTON_POSITIVE);
        // With no match only the error is shown and nothing is added.
        assertEquals("Nu există rezultate pentru căutarea introdusă.", act.formError.getText().toString());
        assertTrue(live("alte_materiale").isEmpty());
    }

    @Test
    public void breakersThenPanelProposal() {
        click(act.selectSiguranteBtn);
        assertEquals("Siguranțe - Alege marca", title());
        pick("Schneider");
        assertEquals("Siguranțe - Alege categoria", title());
        pick("(MCB)");
        assertEquals("Siguranțe - Alege faza", title());
        pick("monofazic");
        assertEquals("Siguranțe - Alege poli", title());
        pick("2P");
        // After brand, category, phase and poles, each chosen in its own dialog, the neutral
        // button opens the 9 ratings.
        button(BUTTON_NEUTRAL);
        assertEquals(9, shadowOf(dialog()).getItems().length);
        pick("16A", "20A", "25A");
        button(BUTTON_POSITIVE);
        assertEquals(3, live("sigurante").size());
        assertTrue(live("sigurante").containsKey(
                "Schneider Suprasarcină (MCB) monofazic 2P 16A (circuit final / circuit dedicat)"));
        assertEquals(3, act.fusesContainer.getChildCount());
        // 3 breakers x 2 poles = 6 modules, x 1.25 = 7.5, so 8M: Schneider's first board with 8.
        String panel = act.selectTablouriBtn.getText().toString();
        // Only the start and the end of the text are checked: the proposal on the second line and
        // the needed modules at the end.
        assertTrue(panel, panel.startsWith("Selectează tablou\nPropunere: Schneider Resi9 13M"));
        assertTrue(panel, panel.endsWith(" | Necesar: 8M"));
    }

    @Test
    public void panelsByCategoryAndBrand() {
        click(act.selectTablouriBtn);
        assertEquals("Alege categoria de tablou", title());
        pick("Tablou media");
        button(BUTTON_NEUTRAL);
        assertEquals("Tablouri media", title());
        pick("Gewiss Multimedia Enclosure 36M");
        button(BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Gewiss Multimedia Enclosure 36M (interior, aplicat/îngropat, rigips posibil)"),
                Arrays.asList(live("tablouri_sigurante").keySet().toArray()));
        assertEquals(1, act.fuseBoardsLayout.getChildCount());
    }

    @Test
    public void plusMinusCountsAndButtonColour() {
        int warn = act.getResources().getColor(R.color.status_warn);
        int ok = act.getResources().getColor(R.color.status_ok);
        // With nothing chosen the button shows the warning colour; one entry switches it to the ok
        // colour and adds the count in brackets.
        assertEquals(warn, act.selectDozeDerivatieBtn.getCurrentTextColor());
        addJunctionBox();
        assertEquals("Selectează doze derivație (1)", act.selectDozeDerivatieBtn.getText().toString());
        assertEquals(ok, act.selectDozeDerivatieBtn.getCurrentTextColor());
        assertTextFits(cell(act.junctionBoxesContainer, 0, 1));
        assertTextFits(cell(act.junctionBoxesContainer, 0, 2));
        // Plus raises 1 to 2; the two minus clicks then take it to 0, which removes both the row
        // and the map entry.
        click(cell(act.junctionBoxesContainer, 0, 2));
        assertTrue(label(act.junctionBoxesContainer, 0).endsWith(" x 2"));
        click(cell(act.junctionBoxesContainer, 0, 1));
        click(cell(act.junctionBoxesContainer, 0, 1));
        assertEquals(0, act.junctionBoxesContainer.getChildCount());
        assertTrue(live("doze_derivatie").isEmpty());
        assertEquals(warn, act.selectDozeDerivatieBtn.getCurrentTextColor());
    }

    @Test
    public void typedQuantityRemoveAndFullName() {
        addConduit();
        String name = "Tub PVC rigid 16mm (aplicat, exterior)";
        EditText qty = (EditText) cell(act.conduitLayout, 0, 1);
        // Each typed value goes into the map with no confirm step, and 0 removes the entry.
        qty.setText("25");
        assertEquals(Integer.valueOf(25), live("tubulatura").get(name));
        qty.setText("0");
        assertFalse(live("tubulatura").containsKey(name));
        qty.setText("3");
        // A long press on the label shows the full name in a toast.
        assertTrue(cell(act.conduitLayout, 0, 0).performLongClick());
        assertEquals(name, ShadowToast.getTextOfLatestToast());
        assertTextFits(cell(act.conduitLayout, 0, 2));
        click(cell(act.conduitLayout, 0, 2));
        assertEquals(0, act.conduitLayout.getChildCount());
        assertTrue(live("tubulatura").isEmpty());
        // With the list empty, the button text drops the count in brackets.
        assertEquals("Selectează tubulatură", act.selectTubulaturaBtn.getText().toString());
    }

    @Test
    public void confirmingOneCategoryKeepsTheOthers() {
        // One entry in each of three categories; confirming the third dialog must leave the other
        // two in place.
        addConduit();
        addJunctionBox();
        click(act.selectAlteMaterialeBtn);
        type("bride");
        button(BUTTON_POSITIVE);
        pick("100mm");
        button(BUTTON_POSITIVE);
        assertEquals(1, live("tubulatura").size());
        assertEquals(1, live("doze_derivatie").size());
        assertEquals(1, live("alte_materiale").size());
        assertEquals(1, act.conduitLayout.getChildCount());
    }
}
