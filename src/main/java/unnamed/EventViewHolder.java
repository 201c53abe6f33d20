/*
 * Binds one EventItem into a reused list row or detail view and reports taps on it. The
 * constructor looks up each child view once, any of which may be missing from the layout, and
 * registers the holder as click listener on the row; bindEvent then fills or hides each present
 * view from the event, and onClick turns a tapped view's tags into an onEventClicked call for the
 * last bound event. Subclasses supply photo loading, the favorite test for the relation bar and
 * the click handling, while displayMode decides the photo key and whether the flyer can be tapped.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PhotoKeyHolder {

    public enum DisplayMode {
        ShortView,
        FullView
    }
    /**
     * Fixed per holder: FullView makes the flyer tappable and puts F in the photo key, ShortView
     * puts S there.
     */
    private final DisplayMode displayMode;

    public enum ClickTarget {
        Undefined,
        Photo
    }

    /**
     * These formats use the default locale; dateTimeFormat renders one instant with date and time,
     * while dateFormat and timeFormat split a single day's range into one date and two times.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE dd. MMM yyyy 'um' HH:mm");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Matches an http: or https: URL up to the first space and requires that space after it, so a
     * URL with no space after it is not matched.
     */
    private final Pattern urlPattern = Pattern.compile("(https*\\:\\/\\/[^ ]*) ");
    /**
     * Accepts every match, so urlPattern alone decides which text becomes a link.
     */
    private final Linkify.MatchFilter noFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(CharSequence s, int start, int end) {return true;}
    };
    /**
     * Makes the link target group 1, the URL without the trailing space that the pattern consumed.
     */
    private final Linkify.TransformFilter urlTransform = new Linkify.TransformFilter() {
        @Override
        public final String transformUrl(final Matcher match, final String url) {
            return match.group(1);
        }
    };

    /**
     * Every text field shown below passes through here, so leading and trailing whitespace never
     * reaches a view.
     */
    private static String trimText(String text) {
        // Texts are held escaped as read (EventXml), so they are shown unescaped.
        return XmlEntities.unescape(text).trim();
    }

    /**
     * Runs on text already unescaped and trimmed by trimText; the template ends in a space, the
     * same space urlPattern expects after each URL.
     */
    private static String linkifyText(String text) {
        UrlLinkifier l = new UrlLinkifier(text);
        l.setTemplate("{httpuri} ");
        return l.getResult();
    }

    private final RelationBarHolder relationBar;
    private final ImageView favoriteIcon;
    private final TextView titleView, dateFromView, dateToView, weekdayView, locationView, streetView, zipCityView, streetCityView, descriptionView;
    private final ImageView flyerView;
    /**
     * Views hidden by a null bind; the relation bar is not among them, so it keeps whatever it
     * last showed.
     */
    private final View[] clickableViews;
    /**
     * Last bound event, possibly null; onClick reports it to onEventClicked.
     */
    private EventItem currentEvent;
    /**
     * Set only by a bind whose event has an image id; getPhotoKey returns it.
     */
    private String photoKey;

    public EventViewHolder(View v, DisplayMode dispMode) {
        super(v);
        displayMode = dispMode;
        // Taps on the row itself, which carries no click tag, reach onEventClicked as Undefined
        // with a null value.
        v.setOnClickListener(this);
        View rb = v.findViewById(R.id.view_entryrelationbar);
        // The relation bar is optional, and this holder ignores its clicks because
        // onRelationClicked does nothing.
        relationBar = (rb == null) ? null : new RelationBarHolder(rb) {
            @Override
            protected void onRelationClicked(ClickPlace clickPlace) {
            }
        };
        favoriteIcon = (ImageView) v.findViewById(R.id.view_event_favorited);
        titleView = (TextView) v.findViewById(R.id.view_event_title);
        dateFromView = (TextView) v.findViewById(R.id.view_event_date1);
        dateToView = (TextView) v.findViewById(R.id.view_event_date2);
        weekdayView = (TextView) v.findViewById(R.id.view_event_date3);
        locationView = (TextView) v.findViewById(R.id.view_event_location);
        streetView = (TextView) v.findViewById(R.id.view_event_street);
        zipCityView = (TextView) v.findViewById(R.id.view_event_zipcity);
        streetCityView = (TextView) v.findViewById(R.id.view_event_streetcity);
        descriptionView = (TextView) v.findViewById(R.id.view_event_description);
        flyerView = (ImageView) v.findViewById(R.id.view_event_flyer);
        // Entries are null where the layout lacks that view; bindEvent checks each one before use.
        clickableViews = new View[] { favoriteIcon, titleView, dateFromView, dateToView, weekdayView, locationView, streetView, zipCityView, streetCityView, descriptionView, flyerView };
    }

    @Override
    public String getPhotoKey() {
        return photoKey;
    }

    protected abstract boolean loadPhoto(String photoKey, EventItem eventItem, ImageView flyerView);
    protected abstract void onEventClicked(EventItem ev, ClickTarget place, String clickValue);
    protected abstract boolean canShowEvent(EventItem ev);

    public void bindEvent(EventItem ev) {

        // Stored before the null check, so a tap after binding null reports a null event.
        currentEvent = ev;

        // Event data
        if (ev == null) {
            // INVISIBLE keeps the row's size; every branch below sets the visibility of each view
            // it handles, so the next non-null bind shows them again.
            for (View v : clickableViews)
                if (v != null)
                    v.setVisibility(View.INVISIBLE);
            return;
        }
        if (relationBar != null)
            relationBar.showRelationsMy(canShowEvent(ev), false, false);
        if (favoriteIcon != null) {
            // Favorite count tiers are 500 and up for favmark3, 250–499 for favmark2, 100–249 for
            // favmark1, and no mark below 100. For example, 300 shows favmark2.
            if (ev.getFavoriteCount() >= 500) {
                favoriteIcon.setImageResource(R.drawable.favmark3);
                favoriteIcon.setVisibility(View.VISIBLE);
            }
            else if (ev.getFavoriteCount() >= 250) {
                favoriteIcon.setImageResource(R.drawable.favmark2);
                favoriteIcon.setVisibility(View.VISIBLE);
            }
            else if (ev.getFavoriteCount() >= 100) {
                favoriteIcon.setImageResource(R.drawable.favmark1);
                favoriteIcon.setVisibility(View.VISIBLE);
            }
            else
                favoriteIcon.setVisibility(View.GONE);
        }
        if (titleView != null) {
            if (ev.getTitle() != null) {
                titleView.setText(trimText(ev.getTitle()));
                titleView.setVisibility(View.VISIBLE);
            }
            else {
                titleView.setText("");
                titleView.setVisibility(View.GONE);
            }
        }
        // Both date views are cleared first because the holder is reused; the branches below show
        // only the views they fill.
        if (dateFromView != null)
        {
            dateFromView.setText("");
            dateFromView.setVisibility(View.GONE);
        }
        if (dateToView != null)
        {
            dateToView.setText("");
            dateToView.setVisibility(View.GONE);
        }
        if (ev.getStartDate() != null && ev.getEndDate() != null) {
            Date sd = ev.getStartDate();
            Date ed = ev.getEndDate();
            // Compares calendar fields in the default time zone and ignores seconds. For example,
            // a start at 10:00 and an end at 12:00 on one day fill dateFromView alone with am, the
            // date, von 10:00 bis 12:00; equal hours and minutes give a single date and time.
            if (sd.getDate() == ed.getDate() && sd.getMonth() == ed.getMonth() && sd.getYear() == ed.getYear()) {
                if (dateFromView != null) {
                    if (sd.getHours() == ed.getHours() && sd.getMinutes() == ed.getMinutes())
                        dateFromView.setText("am " + dateTimeFormat.format(ev.getStartDate()));
                    else
                        dateFromView.setText("am " + dateFormat.format(sd) + " von " + timeFormat.format(sd) + " bis " + timeFormat.format(ed));
                    dateFromView.setVisibility(View.VISIBLE);
                }
            }
            else {
                // On different days the start goes to dateFromView after von and the end to
                // dateToView after bis, each with date and time.
                if (dateFromView != null) {
                    dateFromView.setText("von " + dateTimeFormat.format(sd));
                    dateFromView.setVisibility(View.VISIBLE);
                }
                if (dateToView != null) {
                    dateToView.setText("bis " + dateTimeFormat.format(ed));
                    dateToView.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            // With one date known, a start shows as am with date and time and an end as bis with
            // date and time; with neither, both date views stay hidden.
            if (dateFromView != null && ev.getStartDate() != null) {
                dateFromView.setText("am " + dateTimeFormat.format(ev.getStartDate()));
                dateFromView.setVisibility(View.VISIBLE);
            }
            if (dateToView != null && ev.getEndDate() != null) {
                dateToView.setText("bis " + dateTimeFormat.format(ev.getEndDate()));
                dateToView.setVisibility(View.VISIBLE);
            }
        }
        if (weekdayView != null) {
            // Flags 2 to 7 map to Monday to Saturday and flag 1 to Sunday, which is appended last
            // so the week reads Monday first.
            if (ev.getFlags() != 0) {
                TextJoiner wdKurz = new TextJoiner(", ");
                TextJoiner wdLang = new TextJoiner(", ");
                if (ev.hasFlag(2)) {
                    wdKurz.append("MO");
                    wdLang.append("Montag");
                }
                if (ev.hasFlag(3)) {
                    wdKurz.append("DI");
                    wdLang.append("Dienstag");
                }
                if (ev.hasFlag(4)) {
                    wdKurz.append("MI");
                    wdLang.append("Mittwoch");
                }
                if (ev.hasFlag(5)) {
                    wdKurz.append("DO");
                    wdLang.append("Donnerstag");
                }
                if (ev.hasFlag(6)) {
                    wdKurz.append("FR");
                    wdLang.append("Freitag");
                }
                if (ev.hasFlag(7)) {
                    wdKurz.append("SA");
                    wdLang.append("Samstag");
                }
                if (ev.hasFlag(1)) {
                    wdKurz.append("SO");
                    wdLang.append("Sonntag");
                }
                // Long names are used only while getLength stays under 30; if it counts the joined
                // characters, Montag, Dienstag, Mittwoch (26) stays long, while adding Donnerstag
                // (38) switches to nur MO, DI, MI, DO.
                weekdayView.setText((wdLang.getLength() < 30) ? "nur am " + wdLang : "nur " + wdKurz);
                weekdayView.setVisibility(View.VISIBLE);
            }
            else {
                weekdayView.setText("");
                weekdayView.setVisibility(View.GONE);
            }
        }
        // This field shows the event location.
        if (locationView != null) {
            if (ev.getLocation() != null) {
                locationView.setText(trimText(ev.getLocation()));
                locationView.setVisibility(View.VISIBLE);
            }
            else {
                locationView.setText("");
                locationView.setVisibility(View.GONE);
            }
        }
        // This field shows the street.
        if (streetView != null) {
            if (ev.getStreet() != null) {
                streetView.setText(trimText(ev.getStreet()));
                streetView.setVisibility(View.VISIBLE);
            }
            else
                streetView.setVisibility(View.GONE);
        }
        if (zipCityView != null) {
            if (ev.getZip() != null && ev.getCity() != null) {
                // Zip and city are joined with a space; the field below joins street and city
                // with a comma and a space.
                zipCityView.setText(trimText(ev.getZip()) + " " + trimText(ev.getCity()));
                zipCityView.setVisibility(View.VISIBLE);
            }
            else if (ev.getZip() != null) {
                zipCityView.setText(trimText(ev.getZip()));
                zipCityView.setVisibility(View.VISIBLE);
            }
            else if (ev.getCity() != null) {
                zipCityView.setText(trimText(ev.getCity()));
                zipCityView.setVisibility(View.VISIBLE);
            }
            else
                zipCityView.setVisibility(View.GONE);
        }
        if (streetCityView != null) {
            if (ev.getStreet() != null && ev.getCity() != null) {
                streetCityView.setText(trimText(ev.getStreet()) + ", " + trimText(ev.getCity()));
                streetCityView.setVisibility(View.VISIBLE);
            }
            else if (ev.getStreet() != null) {
                streetCityView.setText(trimText(ev.getStreet()));
                streetCityView.setVisibility(View.VISIBLE);
            }
            else if (ev.getCity() != null) {
                streetCityView.setText(trimText(ev.getCity()));
                streetCityView.setVisibility(View.VISIBLE);
            }
            else
                streetCityView.setVisibility(View.GONE);
        }
        if (descriptionView != null) {
            if (ev.getDescription() != null) {
                // The unescaped, trimmed text goes through the linkifier, then Linkify turns each
                // urlPattern match into a link whose target is the URL without its trailing space.
                descriptionView.setText(linkifyText(trimText(ev.getDescription())));
                Linkify.addLinks(descriptionView, urlPattern, null, noFilter, urlTransform);
                descriptionView.setVisibility(View.VISIBLE);
            }
            else
                descriptionView.setVisibility(View.GONE);
        }
        boolean hasFlyer = false;
        if (flyerView != null) {
            if (ev.getImageId() != null) {
                // Clears the bitmap left from an earlier bind, so a reused view does not show
                // another event's flyer while the new one loads.
                flyerView.setImageBitmap(null);
                flyerView.destroyDrawingCache();
                // Token plus display mode, such as the token followed by |F in full view, so the
                // short and full views of one event get distinct keys.
                photoKey = ev.getToken() + "|" + ((displayMode == DisplayMode.FullView) ? "F" : "S");
                // The flyer is shown only when the subclass reports that loading succeeded.
                if (loadPhoto(photoKey, ev, flyerView)) {
                    hasFlyer = true;
                    flyerView.setVisibility(View.VISIBLE);
                    if (displayMode == DisplayMode.FullView) {
                        // make the flyer clickable in full view
                        flyerView.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Photo);
                        flyerView.setTag(R.id.TAG_CLICKVALUE, null);
                        flyerView.setOnClickListener(this);
                    }
                }
                else {
                    flyerView.setImageBitmap(null);
                    flyerView.destroyDrawingCache();
                    flyerView.setVisibility(View.GONE);
                }
            }
            // This covers both an event without an image id and a failed load.
            if (!hasFlyer) {
                flyerView.setImageBitmap(null);
                flyerView.destroyDrawingCache();
                flyerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tagged view reports its place with its value tag; a place of another type or a value
        // that is not a String ends the tap with no callback.
        Object place = v.getTag(R.id.TAG_CLICKPLACE);
        Object val = v.getTag(R.id.TAG_CLICKVALUE);
        if (place == null)
            onEventClicked(currentEvent, ClickTarget.Undefined, null);
        else if ((place instanceof ClickTarget) && (val == null || val instanceof String))
            onEventClicked(currentEvent, (ClickTarget) place, (String) val);
    }

}
