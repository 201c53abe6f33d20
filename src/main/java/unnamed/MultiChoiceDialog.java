/*
 * Shows a list dialog whose rows carry an optional icon, a label and a checkbox, backed by a
 * selection array parallel to the items. The inner adapter binds rows from that array, and its
 * handlers write taps back into it and then refresh, so the checkbox and dimming follow.
 * getSelectedValues reads the array afterwards. Read-only mode is fixed into the adapter when show
 * is called. Cancelling the dialog dismisses it and calls onDismissed, the only hook for reading
 * the result.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.util.Arrays;

public abstract class MultiChoiceDialog<ITEM> {

    /**
     * Called after a cancel has dismissed the dialog, when the selection can be read.
     */
    protected abstract void onDismissed(MultiChoiceDialog<ITEM> dialog);

    /**
     * One per inflated row, stored as the row tag; position and item are rewritten on every bind
     * because rows are recycled.
     */
    class ViewHolder {
        protected int position;
        protected ITEM item;
        protected ImageView icon;
        protected TextView label;
        protected CheckBox check;

        private ViewHolder() {
        }
    }

    /**
     * Returns a drawable resource id, or 0 or less for none; it is also called from the
     * constructor, before subclass fields are set.
     */
    protected abstract int getIcon(ITEM item);

    protected abstract int getValue(ITEM item);

    protected abstract String getLabel(ITEM item);

    public class ChoiceAdapter extends BaseAdapter {
        /**
         * A new handler is made per bind, and it reads holder.position at event time, so it
         * targets the row's current item.
         */
        class ChoiceClickHandler implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
            private final ViewHolder holder;

            public ChoiceClickHandler(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (readOnly) {
                    return;
                }

                selection[holder.position] = isChecked;
                // Rebinding refreshes the alpha dimming for the changed row.
                notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                if (readOnly) {
                    return;
                }
                // A tap anywhere on the row toggles the flag, not only a tap on the checkbox.
                selection[holder.position] = !selection[holder.position];
                notifyDataSetChanged();
            }
        }

        private final Context context;
        private final boolean readOnly;

        public ChoiceAdapter(Context context, boolean readOnly) {
            this.context = context;
            this.readOnly = readOnly;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Inflates and caches child views only for a fresh row; recycled rows reuse their
            // holder.
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.list_entry_multichoiceicon_dialog, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) row.findViewById(R.id.list_entry_multichoiceicon_dialog_icon);
                holder.label = (TextView) row.findViewById(R.id.list_entry_multichoiceicon_dialog_label);
                holder.check = (CheckBox) row.findViewById(R.id.list_entry_multichoiceicon_dialog_check);
                row.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) row.getTag();
            // Updated before setChecked below: a recycled checkbox still carries its previous
            // handler, which shares this holder, so if setChecked fires it, the value written back
            // is the one just read.
            holder.position = position;
            holder.item = items[position];

            // icon
            if (hasIcons) {
                int icon = getIcon(holder.item);
                // An item without an icon keeps the view INVISIBLE so its label stays aligned with
                // the others; GONE is used only when no item has an icon.
                if (icon > 0) {
                    holder.icon.setImageResource(icon);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // text
            holder.label.setText(getLabel(holder.item));

            // checkbox
            holder.check.setChecked(selection[position]);

            //  selection related decoration
            float alpha = 1.0f;
            // Unchecked rows are dimmed to 30% opacity.
            if (!selection[position]) {
                alpha = 0.3f;
            }
            holder.icon.setAlpha(alpha);
            holder.label.setAlpha(alpha);

            if (readOnly) {
                row.setOnClickListener(null);
                holder.check.setEnabled(false);
                holder.check.setOnCheckedChangeListener(null);
            } else {
                ChoiceClickHandler clicker = new ChoiceClickHandler(holder);
                row.setOnClickListener(clicker);

                holder.check.setEnabled(true);
                holder.check.setOnCheckedChangeListener(clicker);
            }

            return row;
        }
    }

    private final String title;
    /**
     * Copied into each adapter at show, so a later change affects only the next show.
     */
    private boolean readOnly = false;
    /**
     * Indexed like items and kept across shows, so reopening the dialog keeps earlier choices.
     */
    private final boolean[] selection;
    private final ITEM[] items;
    /**
     * True when at least one item has a positive icon id.
     */
    private boolean hasIcons = false;

    public MultiChoiceDialog(String title, ITEM[] values) {
        this.title = title;
        this.items = values;

        this.selection = new boolean[values.length];
        Arrays.fill(selection, false);

        hasIcons = false;
        for (ITEM item : values) {
            int icon = getIcon(item);
            if (icon > 0) {
                hasIcons = true;
                break;
            }
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Matches by reference (==), so the array must hold the same instances as the items; unmatched
     * entries are ignored.
     */
    public void setSelectedItems(ITEM[] items) {
        int idx = 0;
        for (ITEM item : this.items) {
            selection[idx] = false;

            for (ITEM selectedItem : items) {
                if (item == selectedItem) {
                    selection[idx] = true;
                    break;
                }
            }
            idx++;
        }
    }

    /**
     * Builds a new adapter on each call and always returns true.
     */
    public boolean show(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setAdapter(new ChoiceAdapter(context, readOnly), null);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                onDismissed(MultiChoiceDialog.this);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        return true;
    }

    /**
     * Counts to size the array, then fills values in item order: selection {false, true, true}
     * yields {getValue(items[1]), getValue(items[2])}, and nothing checked yields an empty array.
     */
    public int[] getSelectedValues() {
        int num = 0;
        for (boolean value : selection) {
            if (value) {
                ++num;
            }
        }

        int[] selected = new int[num];
        int i = 0;
        int j = 0;
        for (boolean value : selection) {
            if (value) {
                selected[j++] = getValue(items[i]);
            }
            i++;
        }

        return selected;
    }
}
