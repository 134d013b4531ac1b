/*
 * Maps each button's action code, fixed at construction, to one operation on the shared
 * MainActivity: toggling a section, setting the install type or room search text, or opening a
 * dialog. Most dialog cases first call ensureDataLoaded, then stop with a detail message when
 * their option list is null or empty, then build the dialog through createDialogBuilder. Each
 * dialog gets a listener holding the host so the user's pick reaches the activity later. Several
 * dialogs also get a RefreshOnDismissListener with its own code, which runs however the dialog
 * closes.
 */
package app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.gallatec.materiale.MainActivity;

/**
 * One instance per button, holding the host and the code that onClick switches on. Any code
 * without its own case, including negative ones, falls to the default branch.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final MainActivity host = activity;
        switch (action) {
            case 0: {
                    String[] labels = MainActivity.sectionLabels;
                    // The toast asks for brand, range and room. If isSelectionComplete is false,
                    // the click ends here with toast code 1, and the add-module dialog never
                    // opens.
                    if (!host.isSelectionComplete()) {
                        host.showStyledToast("Selectează brand, gamă și încăpere.", 1);
                        return;
                    }
                    host.openAddModuleDialog();
                }
                break;
            case 1:
                host.toggleSection(host.dividerView);
                break;
            case 2: {
                    String[] labels = MainActivity.sectionLabels;
                    // TextUtils.isEmpty treats null and "" alike. Only a non-empty room name is
                    // saved, and only then is its section toggled; otherwise just the summary text
                    // changes.
                    if (!TextUtils.isEmpty(host.getRoomName())) {
                        host.saveRoom();
                        host.toggleSection(host.divider);
                    } else {
                        host.setSummary("Alege sau scrie o cameră.");
                    }
                }
                break;
            case 3:
                // Case 3 toggles the same divider view as case 2, but without saving the room
                // first.
                host.toggleSection(host.divider);
                break;
            case 4:
                host.toggleSection(host.footerView);
                break;
            case 5:
                // Reuses whatever click listener saveProjectBtn already has, so both paths run the
                // same save code.
                host.saveProjectBtn.performClick();
                break;
            case 6: {
                    String[] labels = MainActivity.sectionLabels;
                    // Cases 6, 16 and 26 differ only in the install-type key passed to
                    // setInstallType.
                    host.setInstallType("ingropata");
                }
                break;
            case 7:
                // Cases 7 to 9 open the same checklist dialog, each with its own selection key,
                // source list and title.
                host.showCategoryChecklist("doze_aparataj", host.allItems, "Doze aparataj");
                break;
            case 8:
                host.showCategoryChecklist("suporti", host.rangeSupports, "Suporți");
                break;
            case 9:
                host.showCategoryChecklist("rame", host.rangeFrames, "Rame");
                break;
            case 10: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    // A null and an empty option list are handled the same way, so the category
                    // dialog never opens with nothing behind it.
                    if (host.conductorOptions == null || host.conductorOptions.isEmpty()) {
                        host.setDetail("Nu există opțiuni pentru Conductori.");
                        return;
                    }
                    // ConductorFilterListener receives this same array with mode 0. The index the
                    // dialog reports therefore lines up with these four labels, with "Toate" at 0.
                    final String[] categoryOptions = new String[]{"Toate", "Plin (monofilar)", "Litat (monofilar)", "Multifilar (2x/3x/4x/5x...)"};
                    Dialog dialog = host.createDialogBuilder()
                            .setTitle("Conductori - alege categoria")
                            .setItems(categoryOptions, new ConductorFilterListener(host, categoryOptions, 0))
                            .setNegativeButton("Anulează", null)
                            .create();
                    // A dismiss listener fires on every close, whether by a pick, the cancel
                    // button or a back press, so code 5 runs in each case.
                    dialog.setOnDismissListener(new RefreshOnDismissListener(host, 5));
                    dialog.show();
                }
                break;
            case 11: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    if (host.conduits == null || host.conduits.isEmpty()) {
                        host.setDetail("Nu există opțiuni pentru Tubulatură.");
                        return;
                    }
                    // Same pattern as case 10: three fixed categories go to
                    // ConductorFilterListener in mode 1, and dismiss code 7 follows any close.
                    final String[] tubulaturaOptions = new String[]{"Copex", "Tub PVC rigid", "Canal cablu"};
                    Dialog dialog = host.createDialogBuilder()
                            .setTitle("Alege categoria de tubulatură")
                            .setItems(tubulaturaOptions, new ConductorFilterListener(host, tubulaturaOptions, 1))
                            .setNegativeButton("Anulează", null)
                            .create();
                    dialog.setOnDismissListener(new RefreshOnDismissListener(host, 7));
                    dialog.show();
                }
                break;
            case 12:
                host.showSearchDialog("alte_materiale", host.accessories, "Alte materiale necesare");
                break;
            case 13: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    // The device rows come from existingItems. When that list is null or empty,
                    // nothing can be ticked, so the user is told to choose the fixture brand
                    // first.
                    if (host.existingItems == null || host.existingItems.isEmpty()) {
                        host.setDetail("Selectează întâi brandul de aparataj.");
                        return;
                    }
                    // checkedFlags is read without a null check, so it must already hold an array.
                    // Its length sets how many rows can be restored.
                    boolean[] saved = host.checkedFlags;
                    int count = saved.length;
                    // Work on a copy so cancelling leaves the saved selection untouched
                    boolean[] checked = new boolean[count];
                    System.arraycopy(saved, 0, checked, 0, saved.length);
                    List items = host.existingItems;
                    // Kind 8 reaches ChoiceCallback's default branch, which stores the confirmed
                    // flags in checkedFlags and redraws the devices section.
                    ChoiceCallback callback = new ChoiceCallback(host, 8);
                    host.ensureDataLoaded();
                    // The dialog is built only when the list size equals the flag count. With 5
                    // items and 4 flags, for example, the click shows nothing, and setItemChecked
                    // never indexes past the shorter of the two.
                    if (items != null && items.size() == count) {
                        ArrayList<String> displayNames = new ArrayList<>(items.size());
                        for (String item : (List<String>) items) {
                            // Rows show abbreviated names, while MultiChoiceAdapter also receives
                            // the full items list.
                            displayNames.add(MainActivity.abbreviate(item));
                        }
                        ListView listView = new ListView(host);
                        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        listView.setBackgroundColor(0xFF14283B);
                        listView.setAdapter(new MultiChoiceAdapter(host, host, displayNames, items));
                        // Pre-ticks each row from the copied flags, so the dialog opens showing
                        // the last confirmed selection.
                        for (int i = 0; i < count; i++) {
                            listView.setItemChecked(i, checked[i]);
                        }
                        // Long clicks go to ListLongClickListener, which gets the full item list,
                        // not the abbreviated display names.
                        listView.setOnItemLongClickListener(new ListLongClickListener(host, items));
                        AlertDialog dialog = host.createDialogBuilder()
                                .setTitle("Aparataj")
                                .setView(listView)
                                .setPositiveButton("OK", null)
                                .setNegativeButton("Anulează", new NoOpDialogListener(0))
                                .create();
                        if (!TextUtils.isEmpty(null)) {
                            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, null, new NoOpDialogListener(0));
                        }
                        // The OK button is built with no listener. DialogShowListener is handed
                        // the dialog, the list view, the callback and the copied flags when the
                        // dialog appears.
                        dialog.setOnShowListener(new DialogShowListener(dialog, listView, callback, host, checked));
                        // Dismiss code 1 runs after this dialog closes by any route.
                        dialog.setOnDismissListener(new RefreshOnDismissListener(host, 1));
                        dialog.show();
                    }
                }
                break;
            case 14: {
                    String[] labels = MainActivity.sectionLabels;
                    host.showManualDimensionDialog();
                }
                break;
            case 15: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    if (host.junctionBoxes == null || host.junctionBoxes.isEmpty()) {
                        host.setDetail("Nu există opțiuni pentru Doze derivație.");
                        return;
                    }
                    // Ticks are rebuilt from the saved "doze_derivatie" map, not from a stored
                    // array. An item is ticked when its name is a key there; with no map, every
                    // box starts unticked, and duplicate names share one state.
                    boolean[] checked = new boolean[host.junctionBoxes.size()];
                    Map existing = host.selectionsByCategory.get("doze_derivatie");
                    for (int i = 0; i < host.junctionBoxes.size(); i++) {
                        String item = host.junctionBoxes.get(i);
                        checked[i] = existing != null && existing.containsKey(item);
                    }
                    // Kind 7 sends the confirmed flags to ChoiceCallback's junction-box branch.
                    // The extra "Adaugă manual" button carries ActionRunnable code 2.
                    host.showMultiChoiceDialog("Doze derivație", host.junctionBoxes, checked, "OK", new ChoiceCallback(host, 7), null, "Adaugă manual", new ActionRunnable(host, 2));
                }
                break;
            case 16: {
                    String[] labels = MainActivity.sectionLabels;
                    host.setInstallType("rigips");
                }
                break;
            case 17: {
                    String[] labels = MainActivity.sectionLabels;
                    // Cases 17 to 21 are room shortcuts that each put one fixed room name into the
                    // search text.
                    host.applySearchText("Living");
                }
                break;
            case 18: {
                    String[] labels = MainActivity.sectionLabels;
                    host.applySearchText("Baie");
                }
                break;
            case 19: {
                    String[] labels = MainActivity.sectionLabels;
                    host.applySearchText("Dormitor");
                }
                break;
            case 20: {
                    String[] labels = MainActivity.sectionLabels;
                    host.applySearchText("Bucătărie");
                }
                break;
            case 21: {
                    String[] labels = MainActivity.sectionLabels;
                    host.applySearchText("Hol");
                }
                break;
            case 22: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    if (host.boardMap == null || host.boardMap.isEmpty()) {
                        host.setDetail("Nu există opțiuni pentru Siguranțe.");
                        return;
                    }
                    // Brands are the boardMap keys in natural String order, placed after a leading
                    // "Toate mărcile" entry. Keys {B, A} give [Toate mărcile, A, B], so index 2
                    // means B. ProjectActionListener gets this same list, so the reported index
                    // maps straight back to a label.
                    List<String> brands = new ArrayList(host.boardMap.keySet());
                    Collections.sort(brands);
                    ArrayList<String> options = new ArrayList<>();
                    options.add("Toate mărcile");
                    options.addAll(brands);
                    Dialog dialog = host.createDialogBuilder()
                            .setTitle("Siguranțe - Alege marca")
                            .setItems(options.toArray(new String[0]), new ProjectActionListener(host, options, 0))
                            .setNegativeButton("Anulează", null)
                            .create();
                    // Dismiss code 8 follows any close of the brand dialog.
                    dialog.setOnDismissListener(new RefreshOnDismissListener(host, 8));
                    dialog.show();
                }
                break;
            case 23: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    // The two categories are fixed, so there is no empty check here.
                    // ActivityClickListener code 2 gets the tapped index, and dismiss code 6 runs
                    // on close.
                    String[] categoryOptions = new String[]{"Tablou general", "Tablou media"};
                    Dialog dialog = host.createDialogBuilder()
                            .setTitle("Alege categoria de tablou")
                            .setItems(categoryOptions, new ActivityClickListener(host, 2))
                            .setNegativeButton("Anulează", null)
                            .create();
                    dialog.setOnDismissListener(new RefreshOnDismissListener(host, 6));
                    dialog.show();
                }
                break;
            case 24: {
                    String[] labels = MainActivity.sectionLabels;
                    // Opens the add-module dialog directly, without the brand, range and room
                    // check that case 0 makes.
                    host.openAddModuleDialog();
                }
                break;
            case 25: {
                    String[] labels = MainActivity.sectionLabels;
                    host.ensureDataLoaded();
                    final EditText input = new EditText(host);
                    input.setHint("Nume proiect");
                    input.setTextColor(android.graphics.Color.BLACK);
                    input.setHintTextColor(0xFF666666);
                    host.styleInputField(input);
                    // The name field is pre-filled with the beneficiary text when that text is
                    // non-empty; otherwise only the hint shows.
                    String client = MainActivity.textOf(host.beneficiaryField);
                    if (!TextUtils.isEmpty(client)) {
                        input.setText(client);
                    }
                    AlertDialog dialog = host.createDialogBuilder()
                            .setTitle("Salvează proiect")
                            .setView(input)
                            .setPositiveButton("Salvează", new ProjectSaveDialogListener(host, input, 0))
                            .setNegativeButton("Anulează", null)
                            .create();
                    // DialogDismissListener gets the same EditText and runs on every close,
                    // whether the project was saved or cancelled.
                    dialog.setOnDismissListener(new DialogDismissListener(host, input));
                    dialog.show();
                }
                break;
            case 26: {
                    String[] labels = MainActivity.sectionLabels;
                    host.setInstallType("aparenta");
                }
                break;
            case 27: {
                    String[] labels = MainActivity.sectionLabels;
                    final File projectsDir = new File(host.getFilesDir(), "projects");
                    // The projects folder is created on first use. listFiles can still return
                    // null, for example on an I/O error, and that null becomes an empty array,
                    // which leads to the no-projects toast.
                    if (!projectsDir.exists()) {
                        projectsDir.mkdirs();
                    }
                    File[] files = projectsDir.listFiles(new JsonFileFilter());
                    if (files == null) {
                        files = new File[0];
                    } else {
                        // Sorting happens before names are built, so names[i] and files[i] stay
                        // paired for the click listener.
                        Arrays.sort(files, new FileOrBytesComparator(0));
                    }
                    if (files.length == 0) {
                        host.showStyledToast("Nu există proiecte salvate.", 1);
                        return;
                    }
                    String[] names = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        // Shown names have the .json ending removed by stripJsonExtension. The
                        // listener receives the File array to turn the picked index back into a
                        // file.
                        names[i] = MainActivity.stripJsonExtension(files[i].getName());
                    }
                    // Under the title "Deschide proiect", ProjectDialogClickListener gets mode 1.
                    // The default branch builds the identical sorted list with mode 0.
                    host.createDialogBuilder()
                            .setTitle("Deschide proiect")
                            .setItems(names, new ProjectDialogClickListener(host, files, 1))
                            .setNegativeButton("Anulează", null)
                            .show();
                }
                break;
            default: {
                    String[] labels = MainActivity.sectionLabels;
                    // Reached by any action code without its own case. It lists the same sorted
                    // project files as case 27.
                    final File projectsDir = new File(host.getFilesDir(), "projects");
                    if (!projectsDir.exists()) {
                        projectsDir.mkdirs();
                    }
                    File[] files = projectsDir.listFiles(new JsonFileFilter());
                    if (files == null) {
                        files = new File[0];
                    } else {
                        Arrays.sort(files, new FileOrBytesComparator(0));
                    }
                    if (files.length == 0) {
                        host.showStyledToast("Nu există proiecte salvate.", 1);
                        return;
                    }
                    String[] names = new String[files.length];
                    for (int i = 0; i < files.length; i++) {
                        names[i] = MainActivity.stripJsonExtension(files[i].getName());
                    }
                    // Under the title "Șterge proiect", the listener gets mode 0, which is the
                    // only difference from case 27.
                    host.createDialogBuilder()
                            .setTitle("Șterge proiect")
                            .setItems(names, new ProjectDialogClickListener(host, files, 0))
                            .setNegativeButton("Anulează", null)
                            .show();
                }
                break;
        }
    }
}
