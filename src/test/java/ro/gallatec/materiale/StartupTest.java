/*
 * Drives MainActivity through Robolectric starts and checks what the app does at launch: the
 * signing-certificate hash it stores and compares, the privacy notice, the demo countdown and
 * activation gate, state kept across a destroy and relaunch, and the home section toggles. Each
 * test works through the app's preferences file, seeding or reading keys directly, and goes
 * through Start.launch so the package is signed before MainActivity is created. Dialogs are
 * reached as the most recently shown one, and the main looper is drained after clicks so posted
 * work runs before the assertions.
 */
package ro.gallatec.materiale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.gallatec.materiale.client.R;

/**
 * Start-up jobs: integrity, privacy notice, demo and activation, state across restarts, home sections.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * One day in milliseconds, used to move the stored install time back by whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs() {
        // The same preferences file the app writes, opened in private mode, so reads here see what
        // the app committed and writes here are what the next start reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("dmt_prefs", 0);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so work the activity posts, such as dialogs,
        // toasts and spinner callbacks, happens before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Robolectric's latest dialog, so after a click that opens a new dialog this returns the
        // new one rather than the one just clicked.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title(AlertDialog d) {
        return String.valueOf(shadowOf(d).getTitle());
    }

    private static void click(AlertDialog d, int which) {
        // which is one of the AlertDialog BUTTON_ constants; the click goes through the real
        // button so the dialog's own listener runs, then the looper is drained.
        d.getButton(which).performClick();
        idle();
    }

    /**
     * A start whose notice is accepted; the install date is set `days` back first.
     */
    private static MainActivity started(long days) {
        // Marks the notice seen so no notice dialog appears, and sets the install time days back
        // plus one extra hour; with days 10 the licence text reads 20 days left, with days 1 it
        // reads 29.
        prefs().edit().putBoolean("privacy_notice_2026_10_seen", true)
                .putLong("install_ts_ms", System.currentTimeMillis() - days * DAY - 3600_000L).commit();
        // Launch signs the package first, so the integrity check passes and the normal screen is
        // built.
        MainActivity activity = Start.launch().get();
        idle();
        return activity;
    }

    private static String licence(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.licenseInfoText)).getText().toString();
    }

    /**
     * The first view under root of the given class whose text is text (null: any text).
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first search that checks a view before its children and returns the first match or
        // null; with a text given, the type must be a TextView or subclass, since the cast happens
        // only then.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String content(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns the text only when the content view holds exactly one TextView, as the integrity
        // error screen does in these tests; the normal layout gives null.
        return content.getChildCount() == 1 && content.getChildAt(0) instanceof TextView
                ? ((TextView) content.getChildAt(0)).getText().toString() : null;
    }

    @Test
    public void firstStartStoresTheCertificateAndOpensTheApp() throws Exception {
        MainActivity activity = Start.launch().get();
        // SHA-256 of the same bytes launch signs with, written as 64 uppercase hex digits with
        // leading zeros kept by %064X; the app must store exactly this form.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(new byte[]{0x30, 0x0d, 0x06, 0x09});
        assertEquals(String.format("%064X", new BigInteger(1, hash)), prefs().getString("signing_cert_sha256", ""));
        assertNull(content(activity));
        assertNotNull(activity.findViewById(R.id.homeScroll));
    }

    @Test
    public void aChangedOrMissingCertificateShowsOnlyTheIntegrityError() {
        // The first launch stores the hash of launch's certificate; the activity is then torn down
        // so each later start is a fresh creation.
        Start.launch().pause().stop().destroy();
        String stored = prefs().getString("signing_cert_sha256", "");
        // Tries a different certificate and then no signature at all; each must show only the
        // error, without the licence view, and must leave the stored hash as it was.
        for (byte[] certificate : new byte[][]{{0x30, 0x0d, 0x06, 0x0a}, null}) {
            Start.sign(certificate);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(content(activity), content(activity).contains("Integritate aplica\u021bie invalid\u0103."));
            assertNull(activity.findViewById(R.id.licenseInfoText));
            assertEquals(stored, prefs().getString("signing_cert_sha256", ""));
        }
    }

    @Test
    public void startBindsTheViewsAndFillsTheScreen() throws Exception {
        MainActivity activity = Start.launch().get();
        idle();
        View decor = activity.getWindow().getDecorView();
        // Every bound view field is a view of this screen.
        for (java.lang.reflect.Field field : MainActivity.class.getFields()) {
            // getFields lists only public fields, inherited ones included; fields that are null
            // are skipped, so only bound views are checked against this screen's root.
            if (View.class.isAssignableFrom(field.getType()) && field.get(activity) != null) {
                assertTrue(field.getName(), ((View) field.get(activity)).getRootView() == decor);
            }
        }
        Spinner brands = activity.findViewById(R.id.brandSpinner);
        assertTrue(brands == activity.brandSpinner && brands.getCount() > 1);
        assertTrue(activity.roomSpinner.getCount() > 1);
        // No install time is seeded here, so the full 30-day demo shows.
        assertEquals("Demo: 30 zile r\u0103mase", licence(activity));
        assertEquals("Camere ad\u0103ugate  0", ((TextView) activity.findViewById(R.id.homeRoomsCount)).getText().toString());
        activity.findViewById(R.id.selectDozeDerivatieBtn).performClick();
        assertEquals("Doze deriva\u021bie", title(dialog()));
    }

    @Test
    public void privacyNoticeCannotBeCancelledAndLeadsToTheActivationCheck() {
        MainActivity first = Start.launch().get();
        AlertDialog notice = dialog();
        assertEquals("Informare privind datele", title(notice));
        assertFalse(shadowOf(notice).isCancelable());
        // Refusing the notice finishes the activity and leaves the seen flag false, so the next
        // start asks again.
        click(notice, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertFalse(prefs().getBoolean("privacy_notice_2026_10_seen", false));

        Start.launch();
        // The install time is pushed past 30 days after launch but before accepting, which shows
        // the activation check runs once the notice is accepted.
        prefs().edit().putLong("install_ts_ms", System.currentTimeMillis() - 31 * DAY).commit();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("privacy_notice_2026_10_seen", false));
        assertEquals("Activare dispozitiv", title(dialog()));
    }

    @Test
    public void noticeAlreadySeenIsNotShownAgain() {
        ActivityController<MainActivity> controller = Start.launch();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        Start.launch();
        idle();
        // Only the notice from the first start was ever shown; the second start adds no dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void licenceTextCountsTheDemoDaysOrShowsTheActivation() {
        assertEquals("Demo: 20 zile r\u0103mase", licence(started(10)));
        // At 40 days the demo would be over, yet an unlocked flag with a future expiry gives the
        // activation text and no dialog at all.
        prefs().edit().putBoolean("device_activation_unlocked", true)
                .putString("device_activation_expiry", "31-12-2099").commit();
        assertEquals("Licen\u021b\u0103 activat\u0103 pe acest dispozitiv p\u00e2n\u0103 la 31-12-2099", licence(started(40)));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anExpiredActivationIsCleared() {
        // An expiry in the past makes the app clear both keys, toast, and fall back to demo
        // counting, so 1 day back gives 29 days left.
        prefs().edit().putBoolean("device_activation_unlocked", true)
                .putString("device_activation_expiry", "01-01-2020").commit();
        MainActivity activity = started(1);
        assertEquals("Activarea a expirat. Introdu un cod nou.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("device_activation_unlocked", true));
        assertFalse(prefs().contains("device_activation_expiry"));
        assertEquals("Demo: 29 zile r\u0103mase", licence(activity));
    }

    @Test
    public void afterThirtyDaysEveryStartShowsTheActivationGate() {
        MainActivity activity = started(31);
        AlertDialog gate = dialog();
        assertEquals("Activare dispozitiv", title(gate));
        assertFalse(shadowOf(gate).isCancelable());
        // The device code is created and stored when the gate shows: three groups of four
        // characters from A-Z and 2-9.
        String code = prefs().getString("device_activation_code", "");
        assertTrue(code, code.matches("[A-Z2-9]{4}-[A-Z2-9]{4}-[A-Z2-9]{4}"));
        View view = gate.getWindow().getDecorView();
        assertNotNull(find(view, TextView.class, code));

        // Sharing starts a chooser that wraps a send intent whose text ends with the code.
        find(view, TextView.class, "Trimite codul dispozitivului").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));

        // The neutral button puts the code on the clipboard.
        click(gate, AlertDialog.BUTTON_NEUTRAL);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // An empty field and a malformed code are both rejected; the positive button must not
        // dismiss the gate on a bad code, and nothing gets unlocked.
        for (String typed : new String[]{"", "31122099-ABCDEFGHJK"}) {
            find(view, EditText.class, null).setText(typed);
            click(gate, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Cod deblocare invalid.", ShadowToast.getTextOfLatestToast());
            assertTrue(gate.isShowing());
        }
        assertFalse(prefs().getBoolean("device_activation_unlocked", false));

        // Refusing finishes the activity; the next start shows the same stored code rather than a
        // new one.
        click(gate, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        Start.launch();
        idle();
        assertNotNull(find(dialog().getWindow().getDecorView(), TextView.class, code));
    }

    @Test
    public void workingStateSurvivesTheActivityBeingRecreated() {
        // Spinners report a choice once laid out, as on a phone, not at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is cleared in finally so other tests keep the default spinner behaviour.
        try {
            ActivityController<MainActivity> controller = Start.launch();
            MainActivity activity = controller.get();
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            open(activity, R.id.homeMaterialsBtn);
            // Each selection is followed by idle so the spinner's listener fires and the app
            // records the choice before the next change.
            activity.brandSpinner.setSelection(5);
            idle();
            activity.rangeSpinner.setSelection(3);
            idle();
            activity.frameProfileSpinner.setSelection(activity.frameProfileSpinner.getCount() - 1);
            idle();
            activity.dozaRigipsBtn.performClick();
            open(activity, R.id.homeRoomsBtn);
            activity.roomSpinner.setSelection(2);
            idle();
            activity.addModuleBtn.performClick();
            View tiles = dialog().getWindow().getDecorView();
            ((View) find(tiles, TextView.class, "Priz\u0103 Schuko").getParent()).performClick();
            find(tiles, TextView.class, "Adaug\u0103 combina\u021bia").performClick();
            idle();
            // Snapshots of the spinner choices and of the selection maps as strings; after the
            // relaunch the same strings must come back.
            String spinners = spinners(activity);
            String lists = lists(activity);
            assertTrue(lists, activity.selectedCounts.size() == 1 && activity.roomSelections.containsKey("Baie"));

            controller.pause().stop().destroy();
            MainActivity again = Start.launch().get();
            idle();
            // Both sections are opened again so their views are filled before comparing.
            open(again, R.id.homeMaterialsBtn);
            open(again, R.id.homeRoomsBtn);
            assertEquals(spinners, spinners(again));
            assertEquals(lists, lists(again));
            // Every restored selection key must still name an item of the catalog.
            assertTrue(again.catalogItems.keySet().containsAll(activity.selectedCounts.keySet()));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void categoryCountsComeBackAfterARestartWithoutARoom() {
        ActivityController<MainActivity> controller = Start.launch();
        MainActivity activity = controller.get();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        open(activity, R.id.selectDozeDerivatieBtn);
        // Checks the first item of the list dialog and confirms with the positive button, with no
        // room chosen.
        shadowOf(dialog()).clickOnItem(0);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        MainActivity again = Start.launch().get();
        idle();
        // After the restart the count is back in the button label, drawn in the status_ok colour.
        assertEquals("Selecteaz\u0103 doze deriva\u021bie (1)", again.selectDozeDerivatieBtn.getText().toString());
        assertEquals(again.getResources().getColor(R.color.status_ok), again.selectDozeDerivatieBtn.getCurrentTextColor());
    }

    private static void open(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    private static String spinners(MainActivity a) {
        // Joins the values with | so one string comparison covers every spinner, the install type
        // and the room name.
        return MainActivity.getSelectedValue(a.brandSpinner) + "|" + MainActivity.getSelectedValue(a.rangeSpinner)
                + "|" + MainActivity.getSelectedValue(a.frameProfileSpinner) + "|" + a.installType + "|" + a.getRoomName();
    }

    private static String lists(MainActivity a) {
        return a.selectionsByCategory + "|" + a.selectedCounts + "|" + a.roomSelections + "|" + a.roomMeta + "|" + a.presetCountsByRoom;
    }

    @Test
    public void homeButtonsToggleTheirSectionAndBackClosesItFirst() {
        MainActivity activity = started(0);
        View materials = activity.findViewById(R.id.homeMaterialsSection);
        View rooms = activity.findViewById(R.id.homeRoomsSection);
        View export = activity.findViewById(R.id.homeExportSection);
        activity.findViewById(R.id.homeMaterialsBtn).performClick();
        // The digits are visibility values, 0 VISIBLE and 8 GONE: opening one section hides the
        // others, and tapping the open section's button again closes it.
        assertEquals("0 8 8", visibility(materials, rooms, export));
        activity.findViewById(R.id.homeRoomsBtn).performClick();
        assertEquals("8 0 8", visibility(materials, rooms, export));
        activity.findViewById(R.id.homeRoomsBtn).performClick();
        assertEquals("8 8 8", visibility(materials, rooms, export));
        activity.findViewById(R.id.homeExportBtn).performClick();
        assertEquals("8 8 0", visibility(materials, rooms, export));
        // Back with a section open only closes it; the second back, with all closed, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("8 8 8", visibility(materials, rooms, export));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static String visibility(View... views) {
        return views[0].getVisibility() + " " + views[1].getVisibility() + " " + views[2].getVisibility();
    }

    @Test
    public void aTapOutsideTheFocusedFieldHidesTheKeyboard() {
        MainActivity activity = started(0);
        activity.findViewById(R.id.homeExportBtn).performClick();
        idle();
        EditText field = activity.findViewById(R.id.clientNameInput);
        assertTrue(field.requestFocus());
        // Sets the focus the activity reports, so getCurrentFocus returns the field.
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(field, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        long now = SystemClock.uptimeMillis();
        // A down event at the top-left corner, outside the field, must clear its focus and hide
        // the keyboard.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(field.hasFocus());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void aRefusedStoragePermissionIsReported() {
        MainActivity activity = started(0);
        String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 1001 with a grant shows no toast; with a denial the refusal toast appears.
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(1001, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permisiune refuzat\u0103. Nu pot salva fi\u0219ierele.", ShadowToast.getTextOfLatestToast());
    }
}
