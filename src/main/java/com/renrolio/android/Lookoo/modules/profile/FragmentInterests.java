/*
 * Shows the master list of interests and lets the user give each a star ranking from 0 to 5,
 * stored as relations in the user's interests relation list. onCreate loads that list (in
 * temp-write mode when asked) and the interest items, and builds an adapter that reads each item's
 * rank from the relation list. When a row reports its star position, a ranking overlay dialog
 * opens near that row; the chosen rank goes to applyRanking, which adds, updates or removes the
 * relation and saves the list in the mode matching the temp flag. The hosting activity forwards
 * node-modified broadcasts to onNodeModified so rows can refresh.
 */
package com.renrolio.android.Lookoo.modules.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.lib.view.recylerview.RecylerViewDividerItemDecoration;

import java.util.Date;
import java.util.List;

import unnamed.InterestItem;
import unnamed.InterestsAdapter;
import unnamed.ItemTree;
import unnamed.MessageType;
import unnamed.NodeFiler;
import unnamed.Relation;
import unnamed.RelationCause;
import unnamed.RelationList;
import unnamed.RelationType;
import unnamed.UserConfig;

/**
 * Fragment showing the list of possible interests, where the user can rank
 * each interest. Ranked interests are stored as relations in the user's
 * interests node.
 */
public class FragmentInterests extends Fragment {

    /**
     * Which of the two frames in the layout is visible: the pending frame or the list frame.
     */
    public enum ViewState {
        Pending, List;
    }


    protected LookooApplication app;

    /**
     * Master list of possible interests.
     */
    private final ItemTree interestNodes = new ItemTree();
    /**
     * Built again with each view in onCreateView; showRankingOverlay uses it, so the overlay can
     * only open once the view exists.
     */
    private NodeRankingDialog rankingDialog = null;

    /**
     * User's interests.
     */
    private RelationList interestTree = null;
    /**
     * Main list view.
     */
    private RecyclerView interestListView = null;
    /**
     * Entity list adapter.
     */
    private InterestsAdapter interestAdapter = null;
    /**
     * Boolean indicating that data will be handled in temp mode.
     */
    private boolean temporary = false;
    /**
     * Buffer reused on every tap; getLocationOnScreen fills it with the fragment view's x and y on
     * screen.
     */
    private final int[] windowLocation = new int[2];


    /**
     * Arguments use the same keys that ActivityInterests passes and onCreate reads.
     */
    public static FragmentInterests newInstance(String interestsNode, boolean temp) {
        FragmentInterests frag = new FragmentInterests();
        Bundle args = new Bundle();
        args.putString("ParamRelationID8472778", interestsNode);
        args.putBoolean("ParamTemp468716", temp);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Converts the row's y into a screen position by adding the fragment view's top on screen and
     * subtracting 64, then opens the dialog there preset to the existing priority, or -1 when the
     * interest has no relation. For example a view top of 200 and a row y of 300 give a window y
     * of 436. Nothing opens while the relation list or the view is missing.
     */
    private void showRankingOverlay(InterestItem item, float y) {
        if (interestTree == null) return;

        View v = getView();
        if (v == null) return;

        v.getLocationOnScreen(windowLocation);
        int yScreen = windowLocation[1];
        Relation existingRelation = interestTree.findRelation(item.getIdentifier());

        rankingDialog.setNode(item);
        rankingDialog.setRank(existingRelation == null ? -1 : existingRelation.getPriority());
        rankingDialog.positionWindow(yScreen + y - 64);
        rankingDialog.show();
    }

    /**
     * Activate either the pending view or the list view.
     * @param state view to show
     */
    protected void setViewState(ViewState state) {
        // Uses INVISIBLE rather than GONE, so both frames keep their layout space; a null state
        // changes nothing.
        View pending = getView().findViewById(R.id.interesttree_frame_pending);
        View list = getView().findViewById(R.id.interesttree_frame_list);

        if (state == ViewState.Pending) {
            pending.setVisibility(View.VISIBLE);
            list.setVisibility(View.INVISIBLE);

        } else if (state == ViewState.List) {
            pending.setVisibility(View.INVISIBLE);
            list.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Empty hook called by applyRanking after a changed ranking was saved; subclasses can override
     * it to react.
     */
    protected void onRankingChanged(InterestItem interest, int rank) {

    }

    /**
     * Returns true when the adapter handled the update or when the changed node is the user's own
     * relation list, in which case every row is redrawn so the stars match the new relations.
     */
    public boolean onNodeModified(String node, MessageType type, NodeFiler.NodeLocation eventSource) {
        boolean result = false;

        if (interestAdapter != null) {
            result |= interestAdapter.handleUpdate(node, type, eventSource);
        }

        if (interestTree != null && node.equals(interestTree.getId())) {
            interestAdapter.notifyDataSetChanged();
            result = true;
        }

        return result;
    }

    /**
     * A rank of 0 or less removes the interest's relation; a positive rank creates one or changes
     * its priority. Only a real change saves the list, through trySaveTempNode in temp mode or
     * saveNode otherwise, and then calls onRankingChanged. For example ranking an unranked
     * interest 3 adds a relation with priority 3 and saves; choosing 3 again changes nothing and
     * saves nothing.
     */
    protected void applyRanking(InterestItem item, int rank) {
        String id = item.getIdentifier();
        boolean updated = false;

        if (rank <= 0) {

            // removeRelation reports false when the interest had no relation, so nothing is saved
            // in that case.
            if (interestTree.removeRelation(id) == false) {
                // Nothing to remove.

            } else {
                updated = true;
            }
        } else {
            Relation r = interestTree.findRelation(id);
            if (r == null) {

                UserConfig user = app.getUserConfig();
                // A new relation links the user's id to the interest as a favourite,
                // stamped with the current time.
                r = new Relation();
                r.setFromId(user.getId());
                r.setToId(id);
                r.setType(RelationType.UserRelatesInterest);
                r.setCause(RelationCause.Favorite);
                r.setTimestamp(new Date(System.currentTimeMillis()));
                r.setPriority(rank);

                interestTree.add(r);
                updated = true;

            } else {
                if (r.getPriority() != rank) {
                    r.setPriority(rank);
                    updated = true;
                } else {
                    // No change.
                }
            }
        }

        if (updated) {
            if (temporary)
                app.trySaveTempNode(interestTree);
            else
                app.saveNode(interestTree);

            onRankingChanged(item, rank);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is kept across configuration changes, so the loaded list and adapter
        // survive.
        setRetainInstance(true);

        app = (LookooApplication)getActivity().getApplication();

        String interestsNodeId = null;
        Bundle args = getArguments();
        if (args != null) {
            temporary = args.getBoolean("ParamTemp468716");
            interestsNodeId = args.getString("ParamRelationID8472778");
        }
        // Saved values only replace the arguments when a saved id is present.
        if (savedInstanceState != null && savedInstanceState.getString("ParamRelationID8472778") != null) {
            temporary = savedInstanceState.getBoolean("ParamTemp468716");
            interestsNodeId = savedInstanceState.getString("ParamRelationID8472778");
        }
        if (interestsNodeId == null)
            throw new IllegalArgumentException("No interestsnode given.");

        // In temp mode the list is fetched through getNodeInMode with EnsureTempWrite, matching
        // the trySaveTempNode call in applyRanking; otherwise getNode loads it.
        interestTree = (RelationList) (temporary
                ? app.getNodeInMode(interestsNodeId, MessageType.Relations, LookooApplication.FetchMode.EnsureTempWrite)
                : app.getNode(interestsNodeId, MessageType.Relations)
        );

        // The adapter asks for each row's rank: the priority of the interest's relation, or -1
        // when there is none or the list is not loaded.
        interestAdapter = new InterestsAdapter(app) {
            @Override
            public int getFavoriteLevel(InterestItem interest) {
                int rank = -1;
                if (interest != null && interestTree != null) {
                    String id = interest.getIdentifier();
                    Relation relation = interestTree.findRelation(id);
                    if (relation != null) rank = relation.getPriority();
                }
                return rank;
            }

            @Override
            public void onStarPosition(InterestItem node, float y) {
                // Items whose kind is 's' open no ranking dialog.
                if (node.getKind() == 's') return;
                FragmentInterests.this.showRankingOverlay(node, y);
            }
        };


        // The master interests are loaded once per fragment instance and kept in interestNodes,
        // which onCreateView hands to the adapter.
        List<InterestItem> interests = app.loadInterests();
        interestNodes.addItems(interests);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_interesttree, container, false);

        // Created with each view so the dialog uses the current activity's context.
        rankingDialog = new NodeRankingDialog(getContext()) {

            @Override
            protected void onRankSelected(int rank) {
                // showRankingOverlay sets the dialog's item before showing it, so the selected
                // rank is applied to the interest that was tapped.
                FragmentInterests.this.applyRanking(getNode(), rank);
            }
        };

        interestListView = (RecyclerView)fragmentView.findViewById(R.id.interesttree_listview);
        interestListView.setHasFixedSize(true);
        interestListView.addItemDecoration(new RecylerViewDividerItemDecoration(getContext(), null));
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        interestListView.setLayoutManager(llm);
        interestListView.setAdapter(interestAdapter);

        // The model is set each time a view is built, reusing the retained adapter and item tree.
        interestAdapter.setModel(interestNodes);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume shows the list frame and hides the pending frame.
        setViewState(ViewState.List);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("ParamTemp468716", temporary);
        if (interestTree != null)
            outState.putString("ParamRelationID8472778", interestTree.getText());
    }


    /**
     * Overlay with an off icon and five stars; picking one stores the rank, highlights it, calls
     * onRankSelected and closes. Touching outside or cancelling closes it without calling
     * onRankSelected.
     */
    public abstract class RankingDialog extends Dialog implements View.OnClickListener {
        private int rank = -1;

        private ImageView offIcon;
        private ImageView star1, star2, star3, star4, star5;
        private ImageView[] stars;

        public RankingDialog(Context context) {
            super(context);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        /**
         * Clears the selection of every icon, then selects exactly one: the off icon with its off
         * image for 0 or less, or else the star for the rank, so 3 selects star3 and anything
         * above 4 selects star5. Needs the views found in onCreate.
         */
        private void updateStars(int state) {
            for (ImageView v : stars) {
                v.setSelected(false);
            }
            offIcon.setImageResource(R.drawable.favorite_turnoff);

            if (state <= 0) {
                offIcon.setSelected(true);
                offIcon.setImageResource(R.drawable.favorite_off);

            } else {
                ImageView target = (
                                state <= 1 ? star1 : (
                                state <= 2 ? star2 : (
                                state <= 3 ? star3 : (
                                state <= 4 ? star4 :
                                star5
                        ))));

                        target.setSelected(true);
            }
        }

        /**
         * Pins the window to the top right with y as its top offset in pixels and turns off
         * background dimming behind it.
         */
        public void positionWindow(float y) {
            Window window = getWindow();
            WindowManager.LayoutParams windowAttrs = window.getAttributes();
            windowAttrs.gravity = Gravity.RIGHT | Gravity.TOP;
            windowAttrs.y = (int)y;
            window.setAttributes(windowAttrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        protected abstract void onRankSelected(int rank);

        /**
         * Before the dialog is first shown its views do not exist, so the rank is only stored and
         * onCreate applies it.
         */
        public void setRank(int value) {
            rank = value;

            if (stars != null) {
                updateStars(rank);
            }
        }


        @Override
        public void onClick(View v) {
            // A click on any other view keeps the previous rank, which is still reported through
            // onRankSelected.
            switch (v.getId()) {
                case R.id.ranking_off:
                    rank = 0;
                    break;
                case R.id.ranking_on1:
                    rank = 1;
                    break;
                case R.id.ranking_on2:
                    rank = 2;
                    break;
                case R.id.ranking_on3:
                    rank = 3;
                    break;
                case R.id.ranking_on4:
                    rank = 4;
                    break;
                case R.id.ranking_on5:
                    rank = 5;
                    break;
            }


            updateStars(rank);
            onRankSelected(rank);

            this.dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.overlay_interest_ranking);

            offIcon = (ImageView)findViewById(R.id.ranking_off);
            star1 = (ImageView)findViewById(R.id.ranking_on1);
            star2 = (ImageView)findViewById(R.id.ranking_on2);
            star3 = (ImageView)findViewById(R.id.ranking_on3);
            star4 = (ImageView)findViewById(R.id.ranking_on4);
            star5 = (ImageView)findViewById(R.id.ranking_on5);
            // The off icon is in this array too, so the listener loop and updateStars cover all
            // six icons.
            stars = new ImageView[] { offIcon, star1, star2, star3, star4, star5 };

            for (ImageView v : stars) { v.setOnClickListener(this); }
            updateStars(rank);
        }
    }


    /**
     * Carries the interest the dialog is about, so onRankSelected can tell which item to rank.
     */
    public abstract class NodeRankingDialog extends RankingDialog {
        private InterestItem node;

        public NodeRankingDialog(Context context) {
            super(context);
        }

        public InterestItem getNode() {
            return node;
        }

        public void setNode(InterestItem node) {
            this.node = node;
        }
    }
}
