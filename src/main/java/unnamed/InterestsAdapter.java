/*
 * RecyclerView adapter that shows an expandable tree of interest items from an ItemTree model as a
 * flat list of visible rows. setModel shows the top-level items. A click on a closed or open node
 * makes the model compute a new visible list from the path to that node. Star clicks go to the
 * subclass with the row's top position, and the subclass also supplies the favorite level that
 * picks the star image. handleUpdate redraws visible rows whose text matches a changed name.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrolio.android.Lookoo.LookooApplication;
import unnamed.NodeFiler.NodeLocation;
import com.renrolio.android.Lookoo.R;

import java.util.List;

public abstract class InterestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    protected final LookooApplication application;
    /**
     * When this is null there are no rows, which keeps onBindViewHolder from reaching the model
     * without one.
     */
    protected ItemTree model = null;
    
    /**
     * Holds the model's path to the last clicked node, or null after a reset to the top items.
     */
    private java.util.List<InterestItem> items = null;
    /**
     * The rows currently shown, in display order; adapter positions index into this list.
     */
    private java.util.List<InterestItem> visibleItems = null;
    
    public InterestsAdapter(LookooApplication app) {
        this.application = app;
        // Item ids are plain positions, so they cannot stay stable when the list is reloaded.
        setHasStableIds(false);
    }
    
    private InterestItem getItem(int position) {
        if (visibleItems == null) {
            return null;
        } else {
            return visibleItems.get(position);
        }
    }
    
    /**
     * A null item resets to the top items. Otherwise the path to the item is fetched, and the
     * visible list is recomputed through getMatchingItems for a closed node (closeIt true) or
     * getChangedItems for an open one. The whole list is re-notified because rows may appear or
     * vanish anywhere.
     */
    private void reloadItems(InterestItem item, boolean closeIt) {
        if (this.model == null) {
            visibleItems = null;
        } else {
            List<InterestItem> newItems;
            if (item == null) {
                items = null;
                newItems = this.model.getTopItems();
            } else {
                items = this.model.getPath(item);
                newItems = closeIt
                    ? this.model.getMatchingItems(items)
                    : this.model.getChangedItems(items);
            }
            visibleItems = newItems;
        }
        notifyDataSetChanged();
    }
    
    /**
     * A level of 0 or below shows no stars and 5 or above shows the fullest image; see
     * getFavoriteResource.
     */
    protected abstract int getFavoriteLevel(InterestItem item);
    /**
     * The second argument receives the row's top edge within its parent in pixels, not a
     * horizontal coordinate.
     */
    protected abstract void onStarPosition(InterestItem item, float screenX);
    
    public void setModel(ItemTree theModel) {
        this.model = theModel;
        // Always returns to the top level and drops any expanded state.
        this.visibleItems = this.model == null ? null : theModel.getTopItems();
        notifyDataSetChanged();
    }

    /**
     * Only visible rows are checked, and every row whose text equals name is redrawn, so
     * duplicates all refresh. type and location are not used, and name must be non-null.
     */
    public boolean handleUpdate(String name, MessageType type, NodeLocation location) {
        if (this.model == null) {
            return false;
        }
        boolean found = false;
        if (visibleItems != null) {
            int index = 0;
            for (InterestItem entry : visibleItems) {
                if (name.equals(entry.getText())) {
                    notifyItemChanged(index);
                    found = true;
                }
                index++;
            }
        }
        return found;
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InterestsViewHolder) {
            InterestsViewHolder entryHolder = (InterestsViewHolder)holder;
            InterestItem interestItem = getItem(position);
            // Depth and node state both come from the model, and the state is computed against the
            // current visible list.
            int depth = model.getDepth(interestItem);
            ItemTree.NodePosition itemPosition = model.getNodeState(interestItem, visibleItems);
            entryHolder.bindItem(interestItem, depth, itemPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        view = inflater.inflate(R.layout.fragment_interests_entry, parent, false);
        // The anonymous holder connects the row's callbacks to this adapter's abstract hooks and
        // its tree state.
        InterestsViewHolder holder = new InterestsViewHolder(view) {
            @Override
            protected int getFavoriteResource(InterestItem item) {
                // abhängig vom Favoriten-Level bestimmen wir das verwendete Sterne-Bild
                int favLevel = getFavoriteLevel(item);

                // favLevel immer erst mit dem kleinsten Wert vergleichen, danach erst die hoeheren Stufen, unten liegen die größere Werte!!
                if (favLevel <= 0) {
                    // The chain rounds fractional-free levels into six images: -2 gives
                    // favorite_off, 3 gives favorite_on3, and 7 gives favorite_on5.
                    return R.drawable.favorite_off;
                } else if (favLevel <= 1) {
                    return R.drawable.favorite_on1;
                } else if (favLevel <= 2) {
                    return R.drawable.favorite_on2;
                } else if (favLevel <= 3) {
                    return R.drawable.favorite_on3;
                } else if (favLevel <= 4) {
                    return R.drawable.favorite_on4;
                } else {
                    return R.drawable.favorite_on5;
                }
            }

            @Override
            protected void onItemClick(InterestItem item, ClickPlace clickPlace, int subPosition) {
                if (clickPlace == ClickPlace.Stars) {
                    // Star clicks bypass the tree logic entirely.
                    onStarPosition(item, this.itemView.getTop());
                    return;
                }
                ItemTree.NodePosition nodePosition = model.getNodeState(item, visibleItems);
                boolean closeIt;
                // Any other state, such as Leaf, ignores the click and leaves the list unchanged.
                switch(nodePosition) {
                    case Close:
                        closeIt = true;
                        break;
                    case Open:
                        closeIt = false;
                        break;
                    default:
                        return;
                }
                reloadItems(item, closeIt);
            }
        };
        return holder;
    }
}
