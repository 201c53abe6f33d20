/*
 * Wraps a platform multi-choice AlertDialog over a fixed item array and keeps one checked flag per
 * item in a parallel array. Labels are computed once in the constructor. The same checked array
 * seeds the dialog on every show, and the listener copies each tap back into it. On cancel, the
 * checked flags become the int values of the chosen items, which are stored as the selection and
 * passed to onDismissed. setSelectedValues goes the other way, marking each item whose value
 * appears in the given ids.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;

import java.util.Arrays;

public abstract class CheckableDialog<ITEM> {
    /**
     * One listener instance serves both click and cancel events on every show.
     */
    private final DialogListener listener = new DialogListener();

    /**
     * Null until setSelectedValues is called or the dialog is cancelled once.
     */
    private int[] selected = null;
    private final ITEM[] items;
    private final boolean[] checked;
    private final String[] labels;
    private boolean clearOnShow = false;

    class DialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

        private DialogListener() {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            captureChecked();
            onDismissed(CheckableDialog.this);
        }

        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            checked[which] = isChecked;
        }

    }

    /**
     * getLabel runs here, before any subclass constructor body, so it must not depend on subclass
     * fields.
     */
    public CheckableDialog(String title, ITEM[] values) {
        this.title = title;
        this.items = values;
        checked = new boolean[values.length];
        labels = new String[values.length];
        int idx = 0;
        for (ITEM item : values) {
            labels[idx++] = getLabel(item);
        }
        Arrays.fill(checked, false);
    }

    /**
     * Recurses into nested groups and removes the click listener from every Checkable leaf; only
     * reached when clearOnShow is set.
     */
    private void disableCheckables(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (view instanceof ViewGroup) {
                disableCheckables((ViewGroup) view);
                continue;
            }

            if (view instanceof Checkable) {
                view.setOnClickListener(null);
            }
        }
    }

    /**
     * Counts first to size the array, then fills it in item order: checked {true, false, true}
     * gives {getValue(items[0]), getValue(items[2])}.
     */
    private void captureChecked() {
        int num = 0;
        for (boolean value : checked) {
            if (value) {
                ++num;
            }
        }
        selected = new int[num];

        int first = 0;
        int second = 0;
        for (boolean value : checked) {
            if (value) {
                selected[second++] = getValue(items[first]);
            }
            first++;
        }
    }

    protected abstract int getValue(ITEM item);

    public String getTitle() {
        return title;
    }

    protected abstract void onDismissed(CheckableDialog<ITEM> dialog);

    private final String title;

    public boolean show(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMultiChoiceItems(labels, checked, listener);
        builder.setTitle(title);
        builder.setOnCancelListener(listener);

        AlertDialog alert = builder.create();
        if (clearOnShow) {
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ListView lists = ((AlertDialog) dialog).getListView();
                    disableCheckables(lists);
                }
            });
        }
        alert.show();

        return true;
    }

    protected abstract String getLabel(ITEM item);

    /**
     * An id that matches no item checks nothing but stays in the array that getSelectedValues
     * returns; duplicate ids just set the same flag again.
     */
    public void setSelectedValues(int[] valueIds) {
        selected = valueIds;

        int idx = 0;
        for (ITEM item : items) {
            checked[idx] = false;
            for (int valueId : valueIds) {
                if (getValue(item) == valueId) {
                    checked[idx] = true;
                    break;
                }
            }
            idx++;
        }
    }

    public ITEM[] getItems() {
        return items;
    }

    public int[] getSelectedValues() {
        return selected;
    }
}
