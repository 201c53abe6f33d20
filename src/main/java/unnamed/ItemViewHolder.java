/*
 * Binds a RecyclerView row for a dialog item, filling in the last-modified date and the
 * new-message counter. Clicks on the row or its child views are routed to the abstract
 * onItemClick. Where the click happened comes from two view tags: a click with no place tag is
 * reported as Undefined, and tags of the wrong type are dropped. Binding null hides every view
 * that was found while keeping its space in the layout.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PhotoKeyHolder {

        public enum ClickPlace {
            Undefined, Photo
        }

        public enum ViewMode {
            ShortView, FullView
        }

        /**
         * Formats use the device's default locale, and 'um' is inserted literally between the date
         * and the 24-hour time. Each holder owns its own instances.
         */
        private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE dd. MMM yyyy 'um' HH:mm");
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        /**
         * Captures "http" followed by any number of "s", then "://", up to the first space. A
         * trailing space is required, so a URL at the very end of a text does not match.
         */
        private final Pattern urlPattern = Pattern.compile("(https*\\:\\/\\/[^ ]*) ");
        /**
         * Accepts every regex match.
         */
        private final Linkify.MatchFilter matchFilter = new Linkify.MatchFilter() {
            @Override
            public final boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        };
        /**
         * Turns a match into its first group, so the link target leaves out the trailing space.
         */
        private final Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(Matcher match, String url) {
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
        private String key;

        /**
         * Lets bind(null) hide everything in one loop. Entries are null when the layout lacks that
         * view.
         */
        private final View[] allViews;

        private DialogItem item;

        public ItemViewHolder(View itemView, ViewMode viewMode) {
            super(itemView);
            this.viewMode = viewMode;
            itemView.setOnClickListener(this);

            View v = itemView.findViewById(R.id.view_entryrelationbar);
            // The relation bar is optional and its clicks are ignored.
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
            allViews = new View[]{photoView, nameView, lastMessageView, dateView, counterView};
        }

        @Override
        public String getPhotoKey() {
            return key;
        }

        public void bind(DialogItem dialogItem) {
            // The item is stored even when it is null, so a later click passes null to
            // onItemClick.
            this.item = dialogItem;
            if (dialogItem == null) {
                for (View v : allViews) {
                    if (v != null) {
                        // INVISIBLE rather than GONE keeps the row height stable for an empty
                        // slot.
                        v.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }

            if (dialogItem.getLastModified() != null) {
                dateView.setText(dateTimeFormat.format(dialogItem.getLastModified()));
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }

            // A count of 0 or less hides the badge; 5 shows "5".
            if (dialogItem.getNewMessagesCounter() > 0) {
                counterView.setText("" + dialogItem.getNewMessagesCounter());
                counterView.setVisibility(View.VISIBLE);
            } else {
                counterView.setVisibility(View.GONE);
            }
        }

        protected abstract void onItemClick(DialogItem dialogItem, ClickPlace where, String clickValue);

        @Override
        public void onClick(View v) {
            // Child views mark the click place and value with tags. The row itself usually has
            // none, which gives Undefined with a null value.
            final Object place = v.getTag(R.id.TAG_CLICKPLACE);
            final Object value = v.getTag(R.id.TAG_CLICKVALUE);
            if (place == null) {
                onItemClick(item, ClickPlace.Undefined, null);
                return;
            }
            // A place that is not a ClickPlace, or a value that is not a String, is ignored and no
            // callback is made.
            if (place instanceof ClickPlace && (value == null || value instanceof String)) {
                onItemClick(item, (ClickPlace) place, (String) value);
            }
        }
    }
