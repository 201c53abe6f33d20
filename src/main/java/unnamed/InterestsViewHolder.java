/*
 * Row view holder for one interest-tree item. It shows a state icon, a label in the device locale
 * indented by depth, and a star button hidden for items of kind 's'. Each clickable child carries
 * a ClickPlace tag so clicks can be told apart. The holder forwards them with its bound item to
 * the abstract onItemClick, so bindItem must run before any click.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.util.Locale;

public abstract class InterestsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    
    public enum ClickPlace {
        Opener,
        Label,
        Stars,
    }

    private InterestItem currentItem;
    private int depth;
    /**
     * Indent per depth level in pixels. It grows to the indicator's width once that is laid out
     * and never shrinks.
     */
    private int indentWidth = 48;
    
    private final View rowView;
    private final ImageView indicator;
    private final TextView label;
    private final ImageView favoriteButton;
    /**
     * Captured once, so repeated binds compute padding from the same base instead of adding up.
     */
    private final int basePaddingLeft;

    public InterestsViewHolder(View physicalView) {
        super(physicalView);
        this.rowView = physicalView;
        this.basePaddingLeft = rowView.getPaddingLeft();
        // The row itself has no ClickPlace tag, so onClick reports its clicks as Label clicks.
        physicalView.setOnClickListener(this);

        indicator = (ImageView)physicalView.findViewById(R.id.fragment_interests_treenodeindicator);
        indicator.setTag(R.id.TAG_CLICKPLACE, ClickPlace.Opener);
        indicator.setOnClickListener(this);

        label = (TextView)physicalView.findViewById(R.id.fragment_interests_entry_label);
        label.setTag(R.id.TAG_CLICKPLACE, ClickPlace.Label);

        favoriteButton = (ImageView)physicalView.findViewById(R.id.fragment_screen_me_personals_edit);
        favoriteButton.setTag(R.id.TAG_CLICKPLACE, ClickPlace.Stars);
        favoriteButton.setOnClickListener(this);
    }
    
    protected abstract int getFavoriteResource(InterestItem item);
    
    public void bindItem(InterestItem item, int depth, ItemTree.NodePosition itemPosition) {

        this.currentItem = item;
        this.depth = depth;
        
        switch (itemPosition) {
            case Close:
                indicator.setImageResource(R.drawable.tree_closed);
                label.setTypeface(null, Typeface.NORMAL);
                break;
            case Open:
                indicator.setImageResource(R.drawable.tree_open);
                label.setTypeface(null, Typeface.BOLD);
                break;
            case Leaf:
                indicator.setImageResource(R.drawable.tree_leaf);
                label.setTypeface(null, Typeface.NORMAL);
                break;
        }

        // Before layout getWidth() returns 0, so the default of 48 applies. With an indicator 60
        // px wide, depth 2 adds 120 px to the base padding, and a negative depth adds nothing.
        indentWidth = Math.max(indentWidth, indicator.getWidth());
        rowView.setPadding(basePaddingLeft + (depth < 0 ? 0 : depth) * indentWidth, rowView.getPaddingTop(), rowView.getPaddingRight(), rowView.getPaddingBottom());

        String locale = Locale.getDefault().toString();
        // The label is looked up with the default locale string, e.g. "en_US".
        label.setText(item.lookupValue(locale, true));

        // items of kind 's' show no favorite stars
        if (item.getKind() == 's') {
            favoriteButton.setVisibility(View.INVISIBLE);
            favoriteButton.setEnabled(false);
            // This clears only the plain tag, so the keyed ClickPlace.Stars tag stays on the
            // button.
            favoriteButton.setTag(null);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setEnabled(true);
            favoriteButton.setTag(item);
            // erst die OFFLINE Sterne setzen, dann das Bild des Item Sterns holen
            favoriteButton.setImageResource(R.drawable.favorite_off);
            favoriteButton.setImageResource(getFavoriteResource(item));
        }
        
    }
    
    
    protected abstract void onItemClick(InterestItem item, ClickPlace clickPlace, int subPosition);

    @Override
    public void onClick(View v) {
        // subPosition is always 0 here, and tags that are not ClickPlace values are ignored.
        Object tag = v.getTag(R.id.TAG_CLICKPLACE);
        if (tag == null) {
            onItemClick(currentItem, ClickPlace.Label, 0);
        } else if (tag instanceof ClickPlace) {
            onItemClick(currentItem, (ClickPlace)tag, 0);
        }
    }

}
