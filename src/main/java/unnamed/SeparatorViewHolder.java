package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

/**
 * Holder for the view of a separator between groups of list entries.
 *
 *
 */
public class SeparatorViewHolder extends RecyclerView.ViewHolder {

    final TextView titleView;
    final View dividerView;

    private String label;


    public SeparatorViewHolder(View itemView) {
        super(itemView);


        titleView = (TextView) itemView
                .findViewById(R.id.list_entry_separator_text);
        dividerView = itemView.findViewById(R.id.list_entry_separator_line);
    }

    /**
     * Sets the label to display next to the separator.
     * @param text the label above the list entriess after the separator
     */
    public void setLabel(final String text) {
        label = text;

        // Three states: null hides the whole separator, "" shows only the line, and any other text
        // shows the title without the line.
        if (text == null) {
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            return;
        }

        if (text.length() == 0) {
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.GONE);
            // label keeps the last text passed in, including null.
            titleView.setText(label);
        }
    }

}
