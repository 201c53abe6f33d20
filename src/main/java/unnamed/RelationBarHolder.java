/*
 * Shows a bar of relation icons in two groups, the viewer's own relations (favorite, like, love)
 * and relations toward the viewer (like, love), and reports which icon was tapped. The five flags
 * are shared state: showRelationsMy sets the own group and showRelationsMe the other, and either
 * call hides the whole bar only when no flag in either group is set. Each group has a header view
 * that is shown when at least one of its icons is. Taps go through onClick to the subclass's
 * onRelationClicked.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.R;

/**
 * View holder for the entry relation bar
 */
public abstract class RelationBarHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Last flags from both show methods; hasAnyRelation reads all five, so a call for one group
     * can keep the bar visible for the other.
     */
    private boolean myFavorite, myLike, myLove, likeMe, loveMe;
    private final View rootView;
    private final View relationBar, myRelateView, relateMeView;
    private final ImageView myFavoriteView, myLikeView, myLoveView, likeMeView, loveMeView;
    private final View[] views;

    public enum ClickPlace {
        Undefined,
        MyFavorite,
        MyLike,
        MyLove,
        LikeMe,
        LoveMe
    }

    public RelationBarHolder(View v) {
        super(v);
        rootView = v;
        relationBar = v.findViewById(R.id.view_entryrelationbar);
        myRelateView = v.findViewById(R.id.view_entryrelationbar_myrelate);
        myFavoriteView = (ImageView) v.findViewById(R.id.view_entryrelationbar_myfavorite);
        myLikeView = (ImageView) v.findViewById(R.id.view_entryrelationbar_mylike);
        myLoveView = (ImageView) v.findViewById(R.id.view_entryrelationbar_mylove);
        relateMeView = v.findViewById(R.id.view_entryrelationbar_relateeme);
        likeMeView = (ImageView) v.findViewById(R.id.view_entryrelationbar_likeme);
        loveMeView = (ImageView) v.findViewById(R.id.view_entryrelationbar_loveme);
        // The layout must contain these five icon views, since setTag is called on each directly;
        // the loop below tolerates missing views.
        myFavoriteView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.MyFavorite);
        myLikeView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.MyLike);
        myLoveView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.MyLove);
        likeMeView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.LikeMe);
        loveMeView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.LoveMe);
        views = new View[] { relationBar, myRelateView, myFavoriteView, myLikeView, myLoveView, relateMeView, likeMeView, loveMeView };
        // Every present view starts GONE and reports taps here, containers included; containers
        // carry no tag and so arrive as Undefined.
        for (View sv: views) {
            if (sv != null) {
                sv.setVisibility(View.GONE);
                sv.setOnClickListener(this);
            }
        }
    }

    private boolean hasAnyRelation() {
        if (myFavorite || myLike || myLove || likeMe || loveMe)
            return true;
        return false;
    }

    protected abstract void onRelationClicked(ClickPlace clickPlace);

    public void showRelationsMe(boolean like, boolean love) {
        likeMe = like;
        loveMe = love;
        if (!hasAnyRelation()) {
            // Only the root and the bar are hidden here, and both must exist; the icons keep the
            // visibility from their last call and reappear with it once the bar is shown.
            rootView.setVisibility(View.GONE);
            relationBar.setVisibility(View.GONE);
        }
        else {
            rootView.setVisibility(View.VISIBLE);
            relationBar.setVisibility(View.VISIBLE);
            // The header starts hidden and comes back with any shown icon; for example, like false
            // and love true show loveMeView and the header but hide likeMeView.
            if (relateMeView != null)
                relateMeView.setVisibility(View.GONE);
            if (likeMeView != null) {
                if (like) {
                    likeMeView.setVisibility(View.VISIBLE);
                    if (relateMeView != null)
                        relateMeView.setVisibility(View.VISIBLE);
                }
                else
                    likeMeView.setVisibility(View.GONE);
            }
            if (loveMeView != null) {
                if (love) {
                    loveMeView.setVisibility(View.VISIBLE);
                    if (relateMeView != null)
                        relateMeView.setVisibility(View.VISIBLE);
                }
                else
                    loveMeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates only the own group; the icons for relations toward the viewer keep what
     * showRelationsMe last set.
     */
    public void showRelationsMy(boolean favorite, boolean like, boolean love) {
        myFavorite = favorite;
        myLike = like;
        myLove = love;
        if (!hasAnyRelation()) {
            rootView.setVisibility(View.GONE);
            relationBar.setVisibility(View.GONE);
        }
        else {
            rootView.setVisibility(View.VISIBLE);
            relationBar.setVisibility(View.VISIBLE);
            if (myRelateView != null)
                myRelateView.setVisibility(View.GONE);
            if (myFavoriteView != null) {
                if (favorite) {
                    myFavoriteView.setImageResource(R.drawable.favorite_on5);
                    myFavoriteView.setVisibility(View.VISIBLE);
                    if (myRelateView != null)
                        myRelateView.setVisibility(View.VISIBLE);
                }
                else
                    myFavoriteView.setVisibility(View.GONE);
            }
            if (myLikeView != null) {
                if (like) {
                    myLikeView.setVisibility(View.VISIBLE);
                    if (myRelateView != null)
                        myRelateView.setVisibility(View.VISIBLE);
                }
                else
                    myLikeView.setVisibility(View.GONE);
            }
            if (myLoveView != null) {
                if (love) {
                    myLoveView.setVisibility(View.VISIBLE);
                    if (myRelateView != null)
                        myRelateView.setVisibility(View.VISIBLE);
                }
                else
                    myLoveView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object place = v.getTag(R.id.TAG_CLICKPLACE);
        ClickPlace cp;
        // A tap on an untagged view reports Undefined, while a tag of another type ends the click
        // with no callback.
        if (place == null)
            cp = ClickPlace.Undefined;
        else if (place instanceof ClickPlace)
            cp = (ClickPlace) place;
        else
            return;
        onRelationClicked(cp);
    }

}
