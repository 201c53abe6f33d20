/*
 * Binds a user's contact modes to up to six optional mode icons inside a RecyclerView item and
 * reports taps on them. The constructor tags each icon it finds with its ContactMode and sends
 * every click into onClick, including clicks on the whole item and on the icon container; onClick
 * passes the tapped mode to the subclass through onModeClicked. bind stores the user that hasMode
 * reads, then shows only the modes that user has. When the user has no modes, bind falls back to
 * applyEditMode, whose result depends on the EditMode fixed at construction.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.R;

public abstract class ContactModeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View itemView;
    /**
     * Fixed per holder; it only matters when a bound user has no contact modes.
     */
    private final EditMode editMode;
    /**
     * Set by bind and read by hasMode; null until the first bind.
     */
    private UserConfig user = null;

    public enum EditMode {
        EditOn,
        EditOff
    }

    private final View contactModesView;
    private final ImageView meetIcon;
    private final ImageView friendsIcon;
    private final ImageView flirtIcon;
    private final ImageView affairIcon;
    private final ImageView notDisturbIcon;
    private final ImageView invisibleIcon;

    public ContactModeViewHolder(View view, EditMode editMode) {
        super(view);
        view.setOnClickListener(this);
        itemView = view;

        this.editMode = editMode;

        // Any of these lookups may return null, so every later use of a view is guarded and a
        // layout can carry any subset of the icons.
        contactModesView = view.findViewById(R.id.view_user_contactmodes);
        meetIcon = (ImageView) view.findViewById(R.id.view_user_contactmode_meet);
        friendsIcon = (ImageView) view.findViewById(R.id.view_user_contactmode_friends);
        flirtIcon = (ImageView) view.findViewById(R.id.view_user_contactmode_flirt);
        affairIcon = (ImageView) view.findViewById(R.id.view_user_contactmode_affair);
        notDisturbIcon = (ImageView) view.findViewById(R.id.view_user_contactmode_notdisturb);
        invisibleIcon = (ImageView) view.findViewById(R.id.view_user_contactmode_invisible);

        if (contactModesView != null) {
            // The container gets no tag, so a tap on it reaches onModeClicked as
            // ContactMode.Undefined, just like a tap on the item itself.
            contactModesView.setOnClickListener(this);
        }
        if (meetIcon != null) {
            meetIcon.setTag(R.id.TAG_CLICKPLACE, ContactMode.Meet);
            meetIcon.setOnClickListener(this);
        }
        if (friendsIcon != null) {
            friendsIcon.setTag(R.id.TAG_CLICKPLACE, ContactMode.Friends);
            friendsIcon.setOnClickListener(this);
        }
        if (flirtIcon != null) {
            flirtIcon.setTag(R.id.TAG_CLICKPLACE, ContactMode.Flirt);
            flirtIcon.setOnClickListener(this);
        }
        if (affairIcon != null) {
            affairIcon.setTag(R.id.TAG_CLICKPLACE, ContactMode.Affair);
            affairIcon.setOnClickListener(this);
        }
        if (notDisturbIcon != null) {
            notDisturbIcon.setTag(R.id.TAG_CLICKPLACE, ContactMode.NotDisturb);
            notDisturbIcon.setOnClickListener(this);
        }
        if (invisibleIcon != null) {
            invisibleIcon.setTag(R.id.TAG_CLICKPLACE, ContactMode.Invisible);
            invisibleIcon.setOnClickListener(this);
        }
    }

    /**
     * Used when there are no modes to show. EditOff hides the whole container. EditOn shows Meet,
     * Friends, Flirt and Affair dimmed to 30% opacity and hides NotDisturb and Invisible, so only
     * the first four are offered.
     */
    private void applyEditMode() {
        if (editMode == EditMode.EditOff) {
            if (contactModesView != null) {
                contactModesView.setVisibility(View.GONE);
            }
            return;
        }
        if (contactModesView != null) {
            contactModesView.setVisibility(View.VISIBLE);
        }
        if (meetIcon != null) {
            meetIcon.setVisibility(View.VISIBLE);
            meetIcon.setAlpha(.3f);
        }
        if (friendsIcon != null) {
            friendsIcon.setVisibility(View.VISIBLE);
            friendsIcon.setAlpha(.3f);
        }
        if (flirtIcon != null) {
            flirtIcon.setVisibility(View.VISIBLE);
            flirtIcon.setAlpha(.3f);
        }
        if (affairIcon != null) {
            affairIcon.setVisibility(View.VISIBLE);
            affairIcon.setAlpha(.3f);
        }
        if (notDisturbIcon != null) {
            notDisturbIcon.setVisibility(View.GONE);
        }
        if (invisibleIcon != null) {
            invisibleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan of the user's mode array; a null user or array counts as not having the mode,
     * and duplicates make no difference.
     */
    private boolean hasMode(ContactMode mode) {
        if ((user == null) || (user.getContactModes() == null)) {
            return false;
        }
        for (ContactMode candidate : user.getContactModes()) {
            if (candidate == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field is assigned first because hasMode reads the field, not the argument.
     */
    public void bind(UserConfig user) {
        this.user = user;
        if ((this.user == null) || (user.getContactModes() == null) || (user.getContactModes().length == 0)) {
            applyEditMode();
            return;
        }
        // Example: modes {Meet, Flirt} make those two icons visible and hide the other four, while
        // the container is shown.
        if (contactModesView != null) {
            contactModesView.setVisibility(View.VISIBLE);
        }
        if (meetIcon != null) {
            meetIcon.setVisibility(hasMode(ContactMode.Meet) ? View.VISIBLE : View.GONE);
            // Alpha is reset on every icon because a recycled holder may still carry the 0.3 set
            // by applyEditMode.
            meetIcon.setAlpha(1f);
        }
        if (friendsIcon != null) {
            friendsIcon.setVisibility(hasMode(ContactMode.Friends) ? View.VISIBLE : View.GONE);
            friendsIcon.setAlpha(1f);
        }
        if (flirtIcon != null) {
            flirtIcon.setVisibility(hasMode(ContactMode.Flirt) ? View.VISIBLE : View.GONE);
            flirtIcon.setAlpha(1f);
        }
        if (affairIcon != null) {
            affairIcon.setVisibility(hasMode(ContactMode.Affair) ? View.VISIBLE : View.GONE);
            affairIcon.setAlpha(1f);
        }
        if (notDisturbIcon != null) {
            notDisturbIcon.setVisibility(hasMode(ContactMode.NotDisturb) ? View.VISIBLE : View.GONE);
            notDisturbIcon.setAlpha(1f);
        }
        if (invisibleIcon != null) {
            invisibleIcon.setVisibility(hasMode(ContactMode.Invisible) ? View.VISIBLE : View.GONE);
            invisibleIcon.setAlpha(1f);
        }
    }

    /**
     * Receives ContactMode.Undefined for taps outside the tagged icons.
     */
    protected abstract void onModeClicked(ContactMode clickmode);

    @Override
    public void onClick(View view) {
        Object tag = view.getTag(R.id.TAG_CLICKPLACE);
        ContactMode clickMode;
        if (tag == null) {
            clickMode = ContactMode.Undefined;
        } else {
            // A tag of another type under this key makes the click do nothing, without calling
            // onModeClicked.
            if (!(tag instanceof ContactMode)) {
                return;
            }
            clickMode = (ContactMode) tag;
        }
        onModeClicked(clickMode);
    }
}
