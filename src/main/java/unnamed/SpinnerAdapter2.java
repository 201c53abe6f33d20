/*
 * Adapts SpinnerOption items to a spinner. The closed spinner shows an option's label, or the hint
 * text in the hint color for an option marked default, while the open list shows each option's
 * text. Views are inflated from the platform spinner layouts with medium text and padding scaled
 * by screen density.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
public class SpinnerAdapter2 extends ArrayAdapter<SpinnerOption> {

    /**
     * Colors taken from the first inflated closed-spinner view and reused when recoloring recycled
     * views, so a view that switches between the hint and a normal option gets the right color
     * back.
     */
    private ColorStateList normalColor = null;
    private ColorStateList hintColor = null;

    private final String hint;
    private final float density;
    private final int verticalPadding;
    private final int horizontalPadding;

    public SpinnerAdapter2(Context context, String hint, SpinnerOption[] items) {
        super(context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item);

        this.hint = hint;

        density = getContext().getResources().getDisplayMetrics().density;
        // Ten density-independent pixels converted to pixels and truncated; at density 2.0 this is
        // 20, at 1.5 it is 15.
        verticalPadding = (int) (density * 10f);
        horizontalPadding = (int) (density * 10f);

        addAll(items);
    }

    /**
     * Returns the position of the first option with this id by a linear scan, or -1 when none
     * matches.
     */
    public int positionForId(int id) {
        for (int i = 0; i < getCount(); i++) {
            SpinnerOption option = getItem(i);
            //noinspection DataFlowIssue
            if (option.id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Treats the id as a position, matching ArrayAdapter's getItemId, which returns the position.
     * Long.MIN_VALUE, the platform's invalid row id, and out-of-range ids give null.
     */
    public SpinnerOption itemForId(long id) {
        if (id == Long.MIN_VALUE)
            return null;
        int i = (int) id;
        try {
            //noinspection DataFlowIssue
            return getItem(i);
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
        return null;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Padding and text style are set only on newly inflated views; recycled views already
        // carry them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //noinspection DataFlowIssue
            view = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            view.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        } else
            view = (TextView) convertView;

        SpinnerOption item = getItem(position);
        //noinspection DataFlowIssue
        view.setText(item.text);

        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup group) {
        TextView textView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //noinspection DataFlowIssue
            view = inflater.inflate(android.R.layout.simple_spinner_item, group, false);
            textView = (TextView) view;
            textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            // Colors are read from the fresh view before any setTextColor call, so they are the
            // layout's own values.
            normalColor = textView.getTextColors();
            hintColor = textView.getHintTextColors();
        } else
            textView = (TextView) view;

        SpinnerOption item = getItem(position);
        ColorStateList color;
        //noinspection DataFlowIssue
        if (item.isDefaultFlag()) {
            textView.setText(hint);
            color = hintColor;
        } else {
            textView.setText(item.label);
            color = normalColor;
        }
        textView.setTextColor(color);

        return view;
    }

}
