/*
 * List adapter for a multi-choice dialog. It builds each row with the stock checkable layout, then
 * restyles the row and attaches the item's description through the activity.
 */
package app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import ro.gallatec.materiale.MainActivity;

public final class MultiChoiceAdapter extends ArrayAdapter {
    public final MainActivity activity;
    public final List originalItems;

    /**
     * items supplies the row texts, while originalItems is read at the same position, so the two
     * lists must match index for index.
     */
    public MultiChoiceAdapter(MainActivity activity, Context context, ArrayList items, List originalItems) {
        super(context, android.R.layout.simple_list_item_multiple_choice, items);
        this.activity = activity;
        this.originalItems = originalItems;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof CheckedTextView) {
            CheckedTextView checkedTextView = (CheckedTextView) view;
            String item = (String) originalItems.get(position);
            String[] labels = MainActivity.sectionLabels;
            activity.setupDescriptionView(checkedTextView, item);
            activity.styleBodyText(checkedTextView);
            // Rows may wrap to eight lines. Padding of 12 dp on the sides and 10 dp top and bottom
            // is converted to pixels by dpToPx.
            checkedTextView.setMaxLines(8);
            checkedTextView.setTextColor(-853763);
            checkedTextView.setCheckMarkTintList(ColorStateList.valueOf(-12921617));
            checkedTextView.setTextSize(16.0f);
            checkedTextView.setPadding(activity.dpToPx(12), activity.dpToPx(10), activity.dpToPx(12), activity.dpToPx(10));
        }
        // The background is set on every row, even one that is not a CheckedTextView.
        view.setBackgroundColor(-15456197);
        return view;
    }
}
