/*
 * Replaces the spinner dropdown with a multi-choice dialog and shows a comma-joined summary of the
 * checked entries as its only adapter item. Entries live in items, with their checked state in the
 * parallel selected array. Each setItems or setAdapter call replaces both and resets the summary
 * to the empty text, while dialog toggles and setSelection refresh it. Entries must be set before
 * the getters, setSelection or a click, because both arrays start null.
 */
package com.renrolio.android.lib.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * selected[i] is the checked state of items[i]; the two arrays are always replaced together,
     * so their lengths match.
     */
    private String[] items = null;
    private boolean[] selected = null;
    private String emptyText = "...";
    /**
     * Holds one string, the current summary, and is the real adapter of the base Spinner.
     */
    private ArrayAdapter<String> summaryAdapter;

    public MultiSpinner(Context context) {
        super(context);
        this.summaryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // super.setAdapter bypasses the override below, which would otherwise treat the summary
        // adapter as the source of entries.
        super.setAdapter(this.summaryAdapter);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.summaryAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(this.summaryAdapter);
    }

    /**
     * Joins checked entries in index order: items "A", "B", "C" with A and C checked give "A, C",
     * and nothing checked gives the empty text.
     */
    public String getItemText() {
        StringBuilder sb = new StringBuilder();

        boolean appendComma = false;
        boolean empty = true;
        for (int i = 0; i < this.items.length; i++) {
            if (this.selected[i]) {
                if (appendComma) {
                    sb.append(", ");
                }

                sb.append(this.items[i]);
                appendComma = true;
                empty = false;
            }
        }

        return empty ? this.emptyText : sb.toString();
    }

    public List<Integer> getSelectedIndicies() {
        List<Integer> selIndicies = new LinkedList<>();
        for (int i = 0; i < this.items.length; i++) {
            if (this.selected[i]) {
                selIndicies.add(i);
            }
        }

        return selIndicies;
    }

    public List<String> getSelectedStrings() {
        List<String> selectedStrings = new LinkedList<>();
        for (int i = 0; i < this.items.length; i++) {
            if (this.selected[i]) {
                selectedStrings.add(this.items[i]);
            }
        }

        return selectedStrings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if ((this.selected != null) && (which < this.selected.length)) {
            this.selected[which] = isChecked;

            this.summaryAdapter.clear();
            this.summaryAdapter.add(this.getItemText());
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    /**
     * Returns true so the base Spinner's own popup never opens; the dialog reports each toggle to
     * onClick, and its title is the empty text.
     */
    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMultiChoiceItems(this.items, this.selected, this);
        builder.setTitle(this.emptyText);
        builder.show();
        return true;
    }

    /**
     * Copies each adapter item's toString into items; the given adapter itself is neither kept nor
     * shown.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        this.items = new String[adapter.getCount()];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = adapter.getItem(i).toString();
        }

        this.selected = new boolean[this.items.length];
        this.summaryAdapter.clear();
        this.summaryAdapter.add(this.emptyText);
        Arrays.fill(this.selected, false);
    }

    public void setDefaultText(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        this.selected = new boolean[this.items.length];
        this.summaryAdapter.clear();
        this.summaryAdapter.add(this.emptyText);
        Arrays.fill(this.selected, false);
    }

    public void setItems(String[] items) {
        // Keeps the caller's array itself, so later changes to it alter the shown entries.
        this.items = items;
        this.selected = new boolean[this.items.length];
        this.summaryAdapter.clear();
        this.summaryAdapter.add(this.emptyText);
        Arrays.fill(this.selected, false);
    }

    /**
     * Checks exactly one entry. An out-of-range index throws after every entry has been cleared,
     * and the summary is not refreshed then.
     */
    @Override
    public void setSelection(int index) {
        // Uncheck all values.
        for (int i = 0; i < this.selected.length; i++) {
            this.selected[i] = false;
        }

        // Select the specified selected value.
        if ((index >= 0) && (index < this.selected.length)) {
            this.selected[index] = true;
            this.summaryAdapter.clear();
            this.summaryAdapter.add(this.getItemText());
        } else {
            throw new IllegalArgumentException("Index " + index + " is out of bounds.");
        }
    }

    public void setSelection(List<String> selection) {
        // Uncheck all values.
        for (int i = 0; i < this.selected.length; i++) {
            this.selected[i] = false;
        }

        // Matches by equals against every entry, so duplicated strings are all checked and unknown
        // strings are ignored.
        for (String sel : selection) {
            for (int j = 0; j < this.items.length; ++j) {
                if (this.items[j].equals(sel)) {
                    this.selected[j] = true;
                }
            }
        }

        this.summaryAdapter.clear();
        this.summaryAdapter.add(this.getItemText());
    }

    public void setSelection(int[] selectedIndicies) {
        // Uncheck all values.
        for (int i = 0; i < this.selected.length; i++) {
            this.selected[i] = false;
        }

        // Indexes apply in order; an invalid one throws with earlier ones already checked and the
        // summary not refreshed.
        for (int index : selectedIndicies) {
            if ((index >= 0) && (index < this.selected.length)) {
                this.selected[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
            }
        }

        this.summaryAdapter.clear();
        this.summaryAdapter.add(this.getItemText());
    }

    /**
     * Unlike the other overloads, this adds to the current checks without clearing them and leaves
     * the summary text unchanged.
     */
    public void setSelection(String[] selection) {
        for (String cell : selection) {
            for (int j = 0; j < this.items.length; ++j) {
                if (this.items[j].equals(cell)) {
                    this.selected[j] = true;
                }
            }
        }
    }
}
