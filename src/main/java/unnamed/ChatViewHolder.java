package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row holder for the chat list. Subclasses supply user lookup, photo checks and loading, display
 * data and click handling.
 */
public abstract class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PhotoKeyHolder {

    public enum ClickPlace {
        Undefined, Photo
    }

    public enum ViewMode {
        ShortView, FullView
    }

    /**
     * Each holder has its own formatters because SimpleDateFormat is not thread-safe. They use the
     * default locale.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE dd. MMM yyyy 'um' HH:mm");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * A URL matches only when a space follows it, so a URL at the very end of the text does not
     * match. Group 1 excludes the space.
     */
    private final Pattern urlPattern = Pattern.compile("(https*\\:\\/\\/[^ ]*) ");
    private final Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            return true;
        }
    };
    private final Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
        @Override
        public final String transformUrl(Matcher match, String url) {
            // The link target is group 1, the URL without the trailing space.
            return match.group(1);
        }
    };
    private final ViewMode viewMode;
    private final RelationBarHolder relationBar;
    private final ImageView photoView;
    private final TextView nameView;
    private final TextView lastMessageView;
    private final TextView dateView;
    private final TextView counterView;
    private String photoKey;

    private final View[] allViews;

    private ChatRecord item;

    public ChatViewHolder(View itemView, ViewMode viewMode) {
        super(itemView);
        this.viewMode = viewMode;
        itemView.setOnClickListener(this);

        // The relation bar is optional and stays null when the layout lacks it.
        View v = itemView.findViewById(R.id.view_entryrelationbar);
        this.relationBar = v == null ? null : new RelationBarHolder(v) {
            @Override
            protected void onRelationClicked(RelationBarHolder.ClickPlace clickPlace) {
            }
        };
        this.photoView = (ImageView) itemView.findViewById(R.id.view_chat_photo);
        this.nameView = (TextView) itemView.findViewById(R.id.view_chat_name);
        this.lastMessageView = (TextView) itemView.findViewById(R.id.view_chat_lastmessage);
        this.dateView = (TextView) itemView.findViewById(R.id.view_chat_lastdate);
        this.counterView = (TextView) itemView.findViewById(R.id.view_chat_counter);
        // bind(null) uses this list to blank the row. Entries may be null when the layout lacks a
        // view.
        allViews = new View[]{photoView, nameView, lastMessageView, dateView, counterView};
    }

    /**
     * A chat counts as one-to-one only with exactly two items, where one title has a photo and the
     * other does not. The one without a photo is returned. Both with or both without a photo give
     * null, which means the group layout.
     */
    private ListItem findPartnerEntry(List<ListItem> items) {
        if (items.size() != 2) {
            return null;
        }
        ListItem result = null;
        boolean hasPhoto = false;
        for (ListItem li : items) {
            if (hasPhoto(li.getTitle())) {
                hasPhoto = true;
            } else {
                result = li;
            }
        }
        return result == null || !hasPhoto ? null : result;
    }

    private void bindSingle(ChatRecord chatRecord, ListItem item2) {
        PersonalsData pd;
        UserConfig uc = findUser(item2.getTitle());
        pd = uc == null ? null : buildDisplay(uc);
        // For an unknown user the placeholder is shown and the name hidden. The last-message view
        // keeps whatever an earlier bind set.
        if (uc == null || pd == null) {
            if (photoView != null) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setOnClickListener(null);
                photoView.setImageResource(R.drawable.social_person);
            }
            if (nameView != null) {
                nameView.setVisibility(View.GONE);
            }
            return;
        }
        if (photoView != null) {
            boolean hasPhoto = false;
            if (pd.getPhoto() != null) {
                // Clears the image left over from a recycled bind before loading the new one.
                photoView.setImageBitmap(null);
                photoView.destroyDrawingCache();
                // Key is the user summary plus a size marker, e.g. summary "42" in full view gives
                // "42|F".
                photoKey = uc.getId() + "|" + (viewMode == ViewMode.FullView ? "F" : "S");
                if (loadPhoto(photoKey, uc, photoView)) {
                    hasPhoto = true;
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.Photo);
                    photoView.setTag(R.id.TAG_CLICKVALUE, null);
                    photoView.setOnClickListener(this);
                }
            }
            // Falls back to the placeholder when there is no photo or loadPhoto fails. The photo
            // stays clickable either way.
            if (!hasPhoto) {
                photoView.setImageResource(R.drawable.social_person);
                photoView.setVisibility(View.VISIBLE);
                photoView.setTag(R.id.TAG_CLICKPLACE, ClickPlace.Photo);
                photoView.setTag(R.id.TAG_CLICKVALUE, null);
                photoView.setOnClickListener(this);
            }
        }
        if (nameView != null) {
            if (pd.getName() == null) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setText(pd.getName());
                nameView.setVisibility(View.VISIBLE);
            }
        }
        if (lastMessageView != null) {
            if (pd.getLastMessage() == null) {
                lastMessageView.setVisibility(View.GONE);
            } else {
                lastMessageView.setText(pd.getLastMessage());
                lastMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Names of the users that were found are joined with newlines; unknown users are skipped. The
     * count is size minus one, e.g. 4 items give "Unterhaltung mit 3 Personen". Name, message and
     * photo views are used without null checks.
     */
    private void bindGroup(ChatRecord chatRecord, List<ListItem> items) {
        PersonalsData pd;
        UserConfig uc;
        TextJoiner j = new TextJoiner("\n");
        for (ListItem li : items) {
            uc = findUser(li.getTitle());
            pd = uc == null ? null : buildDisplay(uc);
            if (uc != null && pd != null) {
                j.append(pd.getName());
            }
        }
        nameView.setText(j.toString());
        lastMessageView.setText("Unterhaltung mit " + (items.size() - 1) + " Personen");
        lastMessageView.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.INVISIBLE);
    }

    protected abstract PersonalsData buildDisplay(UserConfig uc);

    @Override
    public String getPhotoKey() {
        return photoKey;
    }

    /**
     * A null record hides every view with INVISIBLE, so the row keeps its size.
     */
    public void bind(ChatRecord chatRecord) {
        this.item = chatRecord;
        RelationBarHolder rbh = relationBar;
        if (chatRecord == null) {
            for (View v : allViews) {
                if (v != null) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
            return;
        }

        // The date and counter views are used without null checks, so the layout must provide
        // them.
        if (chatRecord.getLastModified() != null) {
            dateView.setText(dateTimeFormat.format(chatRecord.getLastModified()));
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setVisibility(View.GONE);
        }

        if (chatRecord.getNewMessagesCounter() > 0) {
            counterView.setText("" + chatRecord.getNewMessagesCounter());
            counterView.setVisibility(View.VISIBLE);
        }
        else {
            counterView.setVisibility(View.GONE);
        }

        List<ListItem> items = chatRecord.getItems();
        // Without items, the name, photo and message views keep their recycled content.
        if (items == null) {
            return;
        }

        ListItem ucPartner = findPartnerEntry(items);
        if (ucPartner != null) {
            bindSingle(chatRecord, ucPartner);
        } else {
            bindGroup(chatRecord, items);
        }
    }

    protected abstract void onItemClick(ChatRecord chatRecord, ClickPlace where, String clickValue);

    protected abstract boolean hasPhoto(String photoKey);

    protected abstract boolean loadPhoto(String photoKey, UserConfig uc, ImageView target);

    protected abstract UserConfig findUser(String coupleKey);

    /**
     * The row itself carries no place tag and reports Undefined. Tagged views pass their place and
     * value. Tags of any other type are ignored.
     */
    @Override
    public void onClick(View v) {
        final Object tag1 = v.getTag(R.id.TAG_CLICKPLACE);
        final Object tag2 = v.getTag(R.id.TAG_CLICKVALUE);
        if (tag1 == null) {
            onItemClick(item, ClickPlace.Undefined, null);
            return;
        }
        if (tag1 instanceof ClickPlace && (tag2 == null || tag2 instanceof String)) {
            onItemClick(item, (ClickPlace) tag1, (String) tag2);
        }
    }
}
