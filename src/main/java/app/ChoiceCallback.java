/*
 * Writes a multi-choice dialog's checked flags back into the host activity, with kind picking the
 * target list. Kind 7 stores them as the "doze_derivatie" selections, redraws that section and
 * clears the detail text. Any other kind also keeps the array in checkedFlags and updates
 * "aparate". apply always returns true, and target must be a MainActivity or the cast throws.
 */
package app;

import android.view.KeyEvent;

import ro.gallatec.materiale.MainActivity;

public final class ChoiceCallback implements SelectionCallback {
    public final int kind;
    public final KeyEvent.Callback target;

    public ChoiceCallback(KeyEvent.Callback activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public boolean apply(boolean[] checked) {
        switch (kind) {
            case 7: {
                    MainActivity activity = (MainActivity) target;
                    activity.setSelections("doze_derivatie", activity.junctionBoxes, checked);
                    activity.renderSection("doze_derivatie", activity.junctionBoxesContainer);
                    activity.setDetail("");
                }
                break;
            default: {
                    MainActivity activity = (MainActivity) target;
                    activity.checkedFlags = checked;
                    activity.setSelections("aparate", activity.existingItems, checked);
                    activity.renderSection("aparate", activity.devicesContainer);
                }
                break;
        }
        return true;
    }
}
