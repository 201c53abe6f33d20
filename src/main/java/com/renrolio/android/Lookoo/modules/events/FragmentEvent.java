/*
 * Shows one event in full and lets the user mark it as a favorite or open its location in a map
 * app. onCreate resolves the event id from arguments or saved state, loads the EventItem through
 * the application and queues it for upload. onCreateView builds an EventViewHolder whose callbacks
 * decide photo zoom, photo loading and whether the event may be shown, and onResume binds the
 * event into it. The RelationList found under the user config's favorite-events id drives the menu
 * icon, canShowEvent and the toggle in onOptionsItemSelected. handleNodeChange reloads and rebinds
 * the event when the event or that list changes.
 */
package com.renrolio.android.Lookoo.modules.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.modules.ActivityImageZoom;

import java.io.IOException;
import java.util.Date;

import unnamed.ActivityModule;
import unnamed.EventItem;
import unnamed.EventViewHolder;
import unnamed.MessageType;
import unnamed.NodeFiler;
import unnamed.Relation;
import unnamed.RelationCause;
import unnamed.RelationList;
import unnamed.RelationType;
import unnamed.UserConfig;

public class FragmentEvent extends Fragment implements ActivityModule {
    /**
     * onCreate reads the id back under this key; a saved id takes precedence over it.
     */
    public static FragmentEvent newInstance(String eventNodeId) {
        FragmentEvent ret = new FragmentEvent();
        Bundle args = new Bundle();
        args.putString(PARAM_EVENT_NODE, eventNodeId);
        ret.setArguments(args);
        return ret;
    }

    private static final String PARAM_EVENT_NODE = "ParamEventId52670894";

    private LookooApplication app = null;

    private EventViewHolder eventView = null;

    private EventItem event = null;

    /**
     * Set in onCreate to the user config's favorite-events id; handleNodeChange compares incoming
     * node ids against it.
     */
    private String currentUserId = null;

    @Override
    public boolean handleNodeChange(String nodeId, MessageType nodeType, NodeFiler.NodeLocation modifiedBy) {
        Activity theActivity = this.getActivity();
        //first check if we are even running
        if (theActivity == null || event == null) return false;

        // Either trigger (the event node itself or the favorites list) reloads the event, rebinds
        // it and rebuilds the menu, so the favorite icon and canShowEvent reflect the new state.
        if (nodeId.equals(event.getToken())) {
            theActivity.invalidateOptionsMenu();
            event = (EventItem) app.getNode(event.getToken(), MessageType.Event);
            if (eventView != null) {
                eventView.bindEvent(event);
            }
            return true;
        }
        else
        if (currentUserId != null && currentUserId.equals(nodeId)) {
            theActivity.invalidateOptionsMenu();
            event = (EventItem) app.getNode(event.getToken(), MessageType.Event);
            if (eventView != null) {
                eventView.bindEvent(event);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getTitle() {
        return LookooApplication.getAppResources().getString(R.string.activity_event_title);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, and onCreate is not
        // run again for it.
        setRetainInstance(true);

        Activity theActivity = this.getActivity();
        app = (LookooApplication) theActivity.getApplication();
        // With no user config, currentUserId stays null and changes to the favorites list are not
        // matched in handleNodeChange.
        if (app.getUserConfig() != null) {
            currentUserId = app.getUserConfig().getFavoriteEventsId();
        }

        Bundle args = getArguments();
        String eventId = null;
        if (args != null) {
            eventId = args.getString(PARAM_EVENT_NODE);
        }
        // A saved id overrides the argument only when one was actually saved.
        if (savedInstanceState != null && savedInstanceState.getString(PARAM_EVENT_NODE) != null) {
            eventId = savedInstanceState.getString(PARAM_EVENT_NODE);
        }

        if (eventId == null) {
            throw new IllegalArgumentException("No eventnode given.");
        }

        // A null event is tolerated; later code checks for it before queuing, saving or building
        // the menu.
        event = (EventItem) app.getNode(eventId, MessageType.Event);
        if (event != null) {
            app.queueNodeForUpload(event);
        }

        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_activity_event, menu);

        MenuItem item = menu.findItem(R.id.menu_event_location);


        LookooApplication app = (LookooApplication)this.getActivity().getApplication();
        try {
            item = menu.findItem(R.id.menu_event_favorite);
            // A null user config throws here; the catch below prints it and leaves the menu as
            // inflated.
            RelationList fromContacts = (RelationList) app.getNode(app.getUserConfig().getFavoriteEventsId(), MessageType.Relations);
            // With no list the favorite item is hidden; with a list but no event its visibility
            // stays as inflated.
            if (fromContacts == null) {
                item.setVisible(false);
            } else {
                if (event != null) {
                    item.setVisible(true);
                    // The icon shows whether the list holds a relation to this event's token.
                    Relation favorite = fromContacts.findRelation(event.getToken());
                    if (favorite == null) {
                        item.setIcon(R.drawable.actionbar_favorite_off);
                    } else {
                        item.setIcon(R.drawable.actionbar_favorite_on);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_event_full, container, false);

        //make sure that we can show the event data
        eventView = new EventViewHolder(view, EventViewHolder.DisplayMode.FullView) {
            @Override
            public void onEventClicked(EventItem event, ClickTarget target, String clickValue) {
                // Zoom opens only for photo taps on events that have an image id.
                if (target == ClickTarget.Photo && event.getImageId()!=null) {
                    ActivityImageZoom.startForEvent(getActivity(), event, event.getTitle());
                }
            }

            @Override
            public boolean canShowEvent(EventItem event) {
                // The event is shown only when the favorites list exists and holds a relation to
                // its token; a missing user config or list hides it.
                if (app.getUserConfig() == null) return false;

                RelationList fromContacts = (RelationList) app.getNode(app.getUserConfig().getFavoriteEventsId(), MessageType.Relations);
                if (fromContacts == null) {
                    return false;
                } else {
                    Relation rel = fromContacts.findRelation(event.getToken());
                    return (rel != null);
                }
            }

            @Override
            public boolean loadPhoto(String photoUrl, EventItem event, ImageView target) {
                // Returns false without loading when the event has no image id.
                if (event.getImageId()==null) return false;

                try {
                    // Passes 1280 to the loader unchanged; on IOException the photo is queued with
                    // the image downloader and false is returned.
                    app.loadEventImage(photoUrl, event, target, 1280);
                    return true;
                } catch (IOException e) {
                    app.getImageDownloader().enqueuePhoto(photoUrl, event);
                    return false;
                }

            }
        };
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId()==R.id.menu_event_favorite) {
                // Toggles the favorite: adds a relation when none exists for the event's token,
                // removes it otherwise, then saves the list.
                UserConfig me = app.getUserConfig();
                RelationList fromContacts = (RelationList) app.getNode(me.getFavoriteEventsId(), MessageType.Relations);
                // With no list or no event only a notice toast is shown, and the item still counts
                // as handled.
                if (fromContacts == null || event == null) {
                    Toast.makeText(getActivity(), "Event merken wird noch implementiert", Toast.LENGTH_SHORT).show();
                } else {
                    Relation favorite = fromContacts.findRelation(event.getToken());
                    if (favorite == null) {
                        // The new relation points from the user's id to the event token with cause
                        // Favorite, the current time and priority 0.
                        favorite = new Relation();
                        favorite.setFromId(me.getId());
                        favorite.setToId(event.getToken());
                        favorite.setType(RelationType.UserRelatesEvent);
                        favorite.setCause(RelationCause.Favorite);
                        favorite.setTimestamp(new Date(System.currentTimeMillis()));
                        favorite.setPriority(0);
                        fromContacts.add(favorite);
                    } else {
                        fromContacts.removeRelation(event.getToken());
                    }
                    // The list is saved in both branches, after the add or the removal.
                    app.saveNode(fromContacts);
                }

                return true;
            } else
            if (item.getItemId() == R.id.menu_event_location) {
                // The place is always null here, so openMap uses the coordinates alone; a null
                // event throws, is printed below and falls through to super.
                openMap(event.getLatitude(), event.getLongitude(), null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    private void openMap(double latitude, double longitude, String place) {
        try {
            // Example: latitude 48.1 and longitude 11.5 with no place give
            // geo:48.1,11.5?q=48.1%2C11.5, since Uri.encode escapes the comma.
            String base = "geo:" + latitude + "," + longitude;

            // The literal text "null" counts as no place, as does a null reference.
            if (place==null || place.equalsIgnoreCase("null")) {
                base += "?q=" + Uri.encode(latitude + "," + longitude);
            } else {
                base += "?q=" + Uri.encode(latitude + "," + longitude + "(" + place +")");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(base));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            // Any failure, such as no app handling geo URIs, is printed and ignored.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (eventView != null) {
            // Rebinding on each resume shows any change made to the event while the fragment was
            // paused.
            eventView.bindEvent(event);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (event != null) {
            // The token is saved under the same key that onCreate reads back.
            outState.putString(PARAM_EVENT_NODE, event.getToken());
        }
        super.onSaveInstanceState(outState);
    }
}
