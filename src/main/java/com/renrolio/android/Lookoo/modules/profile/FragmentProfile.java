/*
 * Shows one user's profile screen, either the signed-in user's own or another user's, and lets the
 * viewer act on it. onCreate resolves the user id and loads that user's config and personals nodes
 * from the application. onCreateView builds a view holder whose callbacks answer display questions
 * from the signed-in user's relation lists. onResume and handleNodeChange bind the current nodes
 * to it. The options menu shows edit for the own profile, and message, favourite, like and love
 * toggles for others. Each toggle adds or removes a relation in a list that is then saved.
 */
package com.renrolio.android.Lookoo.modules.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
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
import com.renrolio.android.Lookoo.intents.ShowDialogToUserIntent;
import com.renrolio.android.Lookoo.modules.ActivityImageZoom;

import java.util.Date;
import java.util.List;

import unnamed.ActivityModule;
import unnamed.ContactModeChooser;
import unnamed.DateTools;
import unnamed.DominionItem;
import unnamed.InterestItem;
import unnamed.MessageType;
import unnamed.MultiChoiceDialog;
import unnamed.NodeFiler;
import unnamed.PersonalsData;
import unnamed.Relation;
import unnamed.RelationCause;
import unnamed.RelationList;
import unnamed.RelationType;
import unnamed.UserConfig;
import unnamed.UserPhotoLoader;
import unnamed.ContactMode;
import unnamed.UserViewHolder;

/**
 * Lives as a module inside a host activity, which gets its title and node change notices through
 * the ActivityModule methods.
 */
public class FragmentProfile
        extends Fragment
        implements ActivityModule
{

    /**
     * Set in onCreate from the host activity and used by every later callback, so none of them may
     * run before onCreate.
     */
    private LookooApplication application = null;
    /**
     * Null until onCreateView runs, which is why onResume and handleNodeChange check it before
     * binding.
     */
    private UserViewHolder userView = null;
    /**
     * The shown user's node, or null if the application had none for the id. handleNodeChange
     * replaces it when that node changes.
     */
    private UserConfig userConfig = null;
    /**
     * Loaded through userConfig's personals id and kept in step with it. It is null whenever
     * userConfig is null.
     */
    private PersonalsData personals = null;
    /**
     * Fixed once in onCreate, and it decides which menu items, title and contact modes this screen
     * offers.
     */
    private boolean ownProfile = false;

    /**
     * Factory that stores the user id under the same key onCreate and onSaveInstanceState use.
     * onCreate throws if no id arrives under that key.
     */
    public static FragmentProfile newInstance(String userId
    ) {
        final FragmentProfile fP = new FragmentProfile();

        final Bundle args = new Bundle();
        fP.setArguments(args);
        args.putString("ParamUserId378274936", userId);

        return fP;
    }

    @Override
    public String getTitle() {
        // Picks the own-profile title or the other-user title from ownProfile, so it reads the
        // intended value only after onCreate.
        return ownProfile
               ? LookooApplication.getAppResources().getString(R.string.activity_profile_title)
               : LookooApplication.getAppResources().getString(R.string.activity_user_title);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance and its fields across activity re-creation instead of building a new
        // fragment.
        setRetainInstance(true);

        application = (LookooApplication) getActivity().getApplication();

        String userId = null;
        Bundle extras = getArguments();
        if (extras != null) {
            userId = extras.getString("ParamUserId378274936");
        }
        // A saved id wins over the creation argument. It is the user's id written in
        // onSaveInstanceState under the same key.
        if (savedInstanceState != null && savedInstanceState.getString("ParamUserId378274936") != null) {
            userId = savedInstanceState.getString("ParamUserId378274936");
        }
        // With neither a saved id nor an argument there is no user to show, so creation fails at
        // once.
        if (userId == null) {
            throw new IllegalArgumentException("No userconfignode given.");
        }

        // getNode may return null here. The fragment then runs with no user, and most later steps
        // check for that.
        userConfig = (UserConfig) application.getNode(userId, MessageType.UserConfig);
        personals = userConfig == null ? null
                    : (PersonalsData) application.getNode(userConfig.getPersonalsId(),
                        MessageType.Personals);
        // The own-profile flag is true only when the application's dominion config lists this user
        // id. A missing config counts as another user's profile.
        ownProfile = application.getDominionConfig() == null ? false
                     : application.getDominionConfig().containsUserConfigId(userId);

        // Both loaded nodes are handed to the application's upload queue each time the fragment is
        // created.
        if (userConfig != null) {
            application.queueNodeForUpload(userConfig);
        }
        if (personals != null) {
            application.queueNodeForUpload(personals);
        }

        // Without this call onCreateOptionsMenu and onOptionsItemSelected would never be invoked
        // for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);

        // On the own profile, edit is offered only when a personals id exists to edit. All four
        // actions aimed at another user are hidden.
        if (ownProfile) {
            if (userConfig == null || userConfig.getPersonalsId() == null) {
                menu.findItem(R.id.menu_profile_edit).setVisible(false);
            } else {
                menu.findItem(R.id.menu_profile_edit).setVisible(true);
            }
            menu.findItem(R.id.menu_profile_message).setVisible(false);
            menu.findItem(R.id.menu_profile_personfavorite).setVisible(false);
            menu.findItem(R.id.menu_profile_personlike).setVisible(false);
            menu.findItem(R.id.menu_profile_personlove).setVisible(false);
        } else {
            menu.findItem(R.id.menu_profile_edit).setVisible(false);
            menu.findItem(R.id.menu_profile_message).setVisible(true);

            // Each of the three toggles has its own try block, so an exception while reading one
            // list leaves the other two still set up. An example is a null signed-in user config.
            try {
                final MenuItem favoriteItem = menu.findItem(R.id.menu_profile_personfavorite);
                // The favourite, like and love states are read from the signed-in user's own
                // lists. The same lists are used when toggling in onOptionsItemSelected.
                RelationList favoriteRelations = (RelationList) ((LookooApplication) getActivity()
                                                                 .getApplication()
                                                                ).getNode(application.getUserConfig().getFavoritesId(), MessageType.Relations);
                // If the list node is missing, the item is hidden. If the list exists but
                // userConfig is null, the item keeps whatever state the menu resource gave it.
                if (favoriteRelations == null) {
                    favoriteItem.setVisible(false);
                } else {
                    if (userConfig != null) {
                        favoriteItem.setVisible(true);
                        // The icon shows on when the shown user's id is already in the list, and
                        // off otherwise.
                        if (favoriteRelations.findRelation(userConfig.getId()) == null) {
                            favoriteItem.setIcon(R.drawable.actionbar_favorite_off);
                        } else {
                            favoriteItem.setIcon(R.drawable.actionbar_favorite_on);
                        }
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Same pattern as the favourite item, using the signed-in user's liked-users list.
                final MenuItem likeItem = menu.findItem(R.id.menu_profile_personlike);
                RelationList likeRelations = (RelationList) ((LookooApplication) getActivity()
                                                             .getApplication()
                                                            ).getNode(application.getUserConfig().getLikedUsersId(), MessageType.Relations);
                if (likeRelations == null) {
                    likeItem.setVisible(false);
                } else {
                    if (userConfig != null) {
                        likeItem.setVisible(true);
                        if (likeRelations.findRelation(userConfig.getId()) == null) {
                            likeItem.setIcon(R.drawable.actionbar_like_off);
                        } else {
                            likeItem.setIcon(R.drawable.actionbar_like_on);
                        }
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Same pattern again, using the signed-in user's loved-users list.
                final MenuItem loveItem = menu.findItem(R.id.menu_profile_personlove);
                RelationList loveRelations = (RelationList) ((LookooApplication) getActivity()
                                                              .getApplication()
                                                             ).getNode(application.getUserConfig().getLovedUsersId(), MessageType.Relations);
                if (loveRelations == null) {
                    loveItem.setVisible(false);
                } else {
                    if (userConfig != null) {
                        loveItem.setVisible(true);
                        if (loveRelations.findRelation(userConfig.getId()) == null) {
                            loveItem.setIcon(R.drawable.actionbar_love_off);
                        } else {
                            loveItem.setIcon(R.drawable.actionbar_love_on);
                        }
                    }
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the full user layout, not attached to the container. Binding of data is left to
        // onResume.
        final View v = inflater.inflate(R.layout.view_user_full, container, false);

        // Anonymous subclass that routes clicks back into this fragment and answers the holder's
        // display questions. It reads from the application and the current fields.
        userView = new UserViewHolder(v,
                                      UserViewHolder.ViewSize.FullView,
                                      UserViewHolder.EditMode.EditOff
                                     ) {

            @Override
            public void onClickAction(final UserConfig user,
                                      final UserViewHolder.ClickTarget target,
                                      final String clickValue
                                     ) {
                // Each click target is handled by one branch that returns. A target not listed
                // here does nothing.
                if (target == UserViewHolder.ClickTarget.Photo) {
                    // The zoom screen opens only when personals and its photo are both loaded.
                    // Otherwise the photo click is ignored.
                    if (personals != null && personals.getPhoto() != null) {
                        ActivityImageZoom.startForImage(getActivity(),
                                                        personals.getPhoto(),
                                                        personals.getPhotoCaption());
                    }
                    return;
                }

                if (target == UserViewHolder.ClickTarget.Phone) {
                    dialPhone(clickValue);
                    return;
                }

                if (target == UserViewHolder.ClickTarget.EMail) {
                    sendEmail(clickValue);
                    return;
                }

                if (target == UserViewHolder.ClickTarget.Homepage) {
                    openHomepage(clickValue);
                    return;
                }

                if (target == UserViewHolder.ClickTarget.Ranking) {
                    showRankingInfo(clickValue);
                    return;
                }

                if (target == UserViewHolder.ClickTarget.ContactMode) {
                    application.getLogger().info("Clicked on contact mode " + clickValue);
                    showContactModeDialog();
                    return;
                }
            }


            @Override
            public boolean canShow(final UserConfig user) {
                // The user is shown only when its id is listed in the dominion config. A
                // missing id or missing config hides it.
                if (user == null || user.getId() == null) {
                    return false;
                }
                final DominionItem dominion = application.getDominionConfig();
                return dominion == null ? false : dominion.containsUserConfigId(user.getId());
            }


            @Override
            public boolean loadPhoto(final String photoId, final UserConfig user,
                final ImageView iv
                                    ) {
                // The loader is built for the user being drawn, and 1024 is passed through to
                // loadUserPhoto unchanged.
                final UserPhotoLoader upl = new UserPhotoLoader(application, user);
                return upl.loadUserPhoto(photoId, iv, 1024);
            }

            @Override
            public List<InterestItem> getInterests() {
                return application.loadInterests();
            }

            // The next five checks share one shape. Each returns false without a signed-in user
            // config or when the chosen relation list node is missing. Otherwise each tests
            // whether the given user's id is in that list.
            @Override
            public boolean isFriend(final UserConfig user) {
                // Here the list read is the signed-in user's favorites list.
                if (application.getUserConfig() == null) {
                    return false;
                }
                final UserConfig myUser = application.getUserConfig();
                final RelationList relations = (RelationList) application.getNode(
                    myUser.getFavoritesId(), MessageType.Relations);
                return relations == null ? false
                       : (relations.findRelation(user.getId()) != null);
            }

            @Override
            public boolean isFavorite(final UserConfig user) {
                // Reads the signed-in user's liked-users list.
                if (application.getUserConfig() == null) {
                    return false;
                }
                final UserConfig myUser = application.getUserConfig();
                final RelationList relations = (RelationList) application.getNode(
                    myUser.getLikedUsersId(), MessageType.Relations);
                return relations == null ? false
                       : (relations.findRelation(user.getId()) != null);
            }

            @Override
            public boolean isBlocked(final UserConfig user) {
                // Reads the signed-in user's loved-users list.
                if (application.getUserConfig() == null) {
                    return false;
                }
                final UserConfig myUser = application.getUserConfig();
                final RelationList relations = (RelationList) application.getNode(
                    myUser.getLovedUsersId(), MessageType.Relations);
                return relations == null ? false
                       : (relations.findRelation(user.getId()) != null);
            }

            @Override
            public boolean isContactVisible(final UserConfig user) {
                // Reads the signed-in user's who-likes-me list.
                if (application.getUserConfig() == null) {
                    return false;
                }
                final UserConfig myUser = application.getUserConfig();
                final RelationList relations = (RelationList) application.getNode(
                    myUser.getWhoLikesMeId(), MessageType.Relations);
                return relations == null ? false
                       : (relations.findRelation(user.getId()) != null);
            }

            @Override
            public boolean isPhoneVisible(final UserConfig user) {
                // Reads the signed-in user's who-loves-me list.
                if (application.getUserConfig() == null) {
                    return false;
                }
                final UserConfig myUser = application.getUserConfig();
                final RelationList relations = (RelationList) application.getNode(
                    myUser.getWhoLovesMeId(), MessageType.Relations);
                return relations == null ? false
                       : (relations.findRelation(user.getId()) != null);
            }

            @Override
            public PersonalsData getEntry(final UserConfig user) {
                // Returns null rather than calling getNode when the user or its personals id is
                // absent.
                if (user == null || user.getPersonalsId() == null) {
                    return null;
                }
                return (PersonalsData) application.getNode(user.getPersonalsId(), MessageType.Personals);
            }

            @Override
            public RelationList getInterestMatch(final UserConfig user) {
                // Returns the relation list found under the given user's favorite interests id, or
                // whatever getNode gives for a missing node.
                return (RelationList) application.getNode(user.getFavoriteInterestsId(),
                        MessageType.Relations);
            }

            @Override
            public double getDistance(final UserConfig user) {
                // Distance is measured from the signed-in user, for whom the loader is built, to
                // the user being drawn.
                final UserConfig myUser = application.getUserConfig();
                return new UserPhotoLoader(application, myUser).distanceTo(user);
            }

        };

        return v;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // On the own profile only the edit item is handled here. Every other item goes to the
        // superclass.
        if (ownProfile) {
            if (item.getItemId() == R.id.menu_profile_edit) {
                // Without a personals id there is nothing to edit, so only a short toast is shown.
                // The item still counts as handled.
                if (userConfig == null || userConfig.getPersonalsId() == null) {
                    Toast.makeText(getActivity(), "Benutzer bearbeiten nicht freigegeben.",
                                   Toast.LENGTH_SHORT
                                  ).show();
                } else {
                    ActivityProfileEdit.start(getActivity(), userConfig.getId());
                }
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        // A message request is broadcast with the shown user's id rather than started here.
        if (item.getItemId() == R.id.menu_profile_message) {
            if (userConfig != null) {
                // Other code receiving the broadcast opens the dialog. Nothing happens when no
                // user is loaded, though the item still counts as handled.
                ShowDialogToUserIntent i =
                    new ShowDialogToUserIntent(userConfig.getId());
                getActivity().sendBroadcast(i);
            }
            return true;
        }

        // Tapping favourite toggles the shown user in the signed-in user's favorites list. A
        // missing list or user only shows a short toast.
        if (item.getItemId() == R.id.menu_profile_personfavorite) {
            LookooApplication theApp = (LookooApplication) getActivity().getApplication();
            try {
                RelationList relations = (RelationList) theApp.getNode(
                    theApp.getUserConfig().getFavoritesId(), MessageType.Relations);
                if (relations == null
                        || userConfig == null
                   ) {
                    Toast.makeText(getActivity(),
                                   "Benutzer merken wird noch implementiert",
                                   Toast.LENGTH_SHORT
                                  ).show();
                    return true;
                }

                // Adds a new Favorite relation from the signed-in user to the shown user, stamped
                // now with priority 0, when none exists. Otherwise it removes the existing one.
                if (relations.findRelation(userConfig.getId()) == null) {
                    Relation r = new Relation();
                    r.setFromId(theApp.getUserConfig().getId());
                    r.setToId(userConfig.getId());
                    r.setType(RelationType.UserRelatesUser);
                    r.setCause(RelationCause.Favorite);
                    r.setTimestamp(new Date(System.currentTimeMillis()));
                    r.setPriority(0);
                    relations.add(r);
                } else {
                    relations.removeRelation(userConfig.getId());
                }

                // The changed list is saved through the application. The resulting node change
                // reaches handleNodeChange, which refreshes the icons.
                theApp.saveNode(relations);
                return true;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        // Same toggle as favourite, using the liked-users list and a Like relation.
        if (item.getItemId() == R.id.menu_profile_personlike) {
            LookooApplication theApp = (LookooApplication) getActivity().getApplication();
            try {
                RelationList relations = (RelationList) theApp.getNode(
                    theApp.getUserConfig().getLikedUsersId(), MessageType.Relations);
                if (relations == null
                        || userConfig == null
                   ) {
                    Toast.makeText(getActivity(),
                                   "Benutzern Interesse zeigen wird noch implementiert",
                                   Toast.LENGTH_SHORT
                                  ).show();
                    return true;
                }

                if (relations.findRelation(userConfig.getId()) == null) {
                    Relation r = new Relation();
                    r.setFromId(theApp.getUserConfig().getId());
                    r.setToId(userConfig.getId());
                    r.setType(RelationType.UserRelatesUser);
                    r.setCause(RelationCause.Like);
                    r.setTimestamp(new Date(System.currentTimeMillis()));
                    r.setPriority(0);
                    relations.add(r);
                } else {
                    relations.removeRelation(userConfig.getId());
                }

                theApp.saveNode(relations);
                return true;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        // Same toggle again, using the loved-users list and a Love relation. Adding is also rate
        // limited.
        if (item.getItemId() == R.id.menu_profile_personlove) {
            LookooApplication theApp = (LookooApplication) getActivity().getApplication();
            try {
                RelationList relations = (RelationList) theApp.getNode(
                    theApp.getUserConfig().getLovedUsersId(), MessageType.Relations);
                if (relations == null
                        || userConfig == null
                   ) {
                    Toast.makeText(getActivity(),
                                   "Benutzern Liebe zeigen wird noch implementiert",
                                   Toast.LENGTH_SHORT
                                  ).show();
                    return true;
                }

                if (relations.findRelation(userConfig.getId()) == null) {
                    // Refuse a new love while the latest one is less than five days old
                    final Relation lastLove = relations.getLatest();
                    // getLatest covers the whole list, so any recent love to any user blocks a new
                    // one. Removing an existing love is never blocked.
                    if (lastLove != null && lastLove.getTimestamp() != null) {
                        // Math.abs makes the argument order irrelevant. For example, a latest love
                        // three days old gives daysAgo 3, which is under 5, so only the toast
                        // shows and nothing is saved. At five days the new relation is added.
                        final long daysAgo = Math.abs(DateTools.daysBetween(
                                new Date(System.currentTimeMillis()), lastLove.getTimestamp()));
                        if (daysAgo < 5) {
                            Toast.makeText(getActivity(), R.string.relations_me_love_user_oneonly,
                                           Toast.LENGTH_LONG
                                          ).show();
                            return true;
                        }
                    }

                    Relation r = new Relation();
                    r.setFromId(theApp.getUserConfig().getId());
                    r.setToId(userConfig.getId());
                    r.setType(RelationType.UserRelatesUser);
                    r.setCause(RelationCause.Love);
                    r.setTimestamp(new Date(System.currentTimeMillis()));
                    r.setPriority(0);
                    relations.add(r);
                } else {
                    relations.removeRelation(userConfig.getId());
                }

                theApp.saveNode(relations);
                return true;
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached for unknown items and after any toggle whose try block threw.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Binding on every resume picks up changes made while the screen was hidden, for example
        // after returning from the edit screen.
        if (userView != null) {
            userView.bindUser(userConfig);
        }
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Nothing is written when no user is loaded. onCreate then falls back to the creation
        // argument.
        if (userConfig != null) {
            outState.putString("ParamUserId378274936", userConfig.getId());
        }
        super.onSaveInstanceState(outState);
    }


    private void showContactModeDialog() {
        ContactMode[] statuses = null;
        // Invisible is one of the choices only on the own profile, and the subject switches the
        // chooser's wording between self and others.
        if (ownProfile) {
            statuses = new ContactMode[] {
                ContactMode.Meet, ContactMode.Friends, ContactMode.Flirt,
                ContactMode.Affair, ContactMode.NotDisturb, ContactMode.Invisible
            };
        } else {
            statuses = new ContactMode[] {
                ContactMode.Meet, ContactMode.Friends, ContactMode.Flirt,
                ContactMode.Affair, ContactMode.NotDisturb
            };
        }
        ContactModeChooser cmc =
            new ContactModeChooser(getContext(),
                                   statuses,
                                   ownProfile
                                   ? ContactModeChooser.Subject.Self
                                   : ContactModeChooser.Subject.Others
                                  ) {
                @Override
                public void onDismissed(final MultiChoiceDialog<ContactMode> dialog) { }
            };
        // The chooser only displays the shown user's contact modes. Its dismiss callback is empty,
        // so no selection is ever applied.
        cmc.setReadOnly(true);
        cmc.setSelectedItems(userConfig.getContactModes());
        cmc.show(getContext());
    }


    private void dialPhone(final String number) {
        if (number == null) {
            return;
        }

        // Keep only the characters that can be dialed
        final StringBuffer onlyNumber = new StringBuffer(20);
        char c;
        // For example, "+1 (555) 010-0199" becomes "+15550100199". Spaces, brackets and hyphens
        // are dropped because isDialable rejects them.
        for (int i = 0; i < number.length(); i++) {
            c = number.charAt(i);
            if (PhoneNumberUtils.isDialable(c)) {
                onlyNumber.append(c);
            }
        }

        final String theNumber = onlyNumber.toString();

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call. An
        // exception, such as when no activity handles the intent, is only printed.
        try {
            Intent i = new Intent(Intent.ACTION_DIAL);
            i.setData(Uri.parse("tel:" + theNumber));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }


    private void sendEmail(final String emailAddress) {
        if (emailAddress == null) {
            return;
        }

        try {
            final Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
            // The rfc822 type limits the handlers offered to mail apps. The address goes in as a
            // one-element recipient array.
            i.setType("message/rfc822");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }


    private void openHomepage(final String url) {
        if (url == null) {
            return;
        }

        String theUrl = url;
        String lurl = url.toLowerCase();
        if (!lurl.startsWith("http://") && !lurl.startsWith("https://")) {
            theUrl = "http://" + url;
        }

        try {
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(theUrl));
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            // Tagging the intent with this package lets the browser reuse one window for links
            // opened from this app.
            i.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }


    private void showRankingInfo(final String ranking) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.alert_info);
        // The ranking value from the click is appended to the resource title after a space. The
        // dialog's only button just dismisses it.
        builder.setTitle(getResources().getText(R.string.activity_profile_rankinginfo_title)
                         + " " + ranking);
        builder.setMessage(R.string.activity_profile_rankinginfo_description);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    public boolean handleNodeChange(final String nodeId,
                                    final MessageType nodeType,
                                    final NodeFiler.NodeLocation where
                                   ) {
        Activity activity = getActivity();
        // A detached fragment or one with no user ignores every change and reports it unhandled.
        if (activity == null || userConfig == null) {
            return false;
        }

        // Reacts only when the change touches the shown user, their personals, or one of the
        // signed-in user's three relation lists that drive the menu toggles.
        if (nodeId.equals(userConfig.getId())
                || nodeId.equals(userConfig.getPersonalsId())
                || (application.getUserConfig() != null
                    && (nodeId.equals(application.getUserConfig().getFavoritesId())
                        || nodeId.equals(application.getUserConfig().getLikedUsersId())
                        || nodeId.equals(application.getUserConfig().getLovedUsersId())))
           ) {
            // The menu is rebuilt so the favourite, like and love icons are read again from the
            // updated lists.
            activity.invalidateOptionsMenu();
            // Both nodes are fetched again from the application rather than patched. Personals is
            // looked up through the new config's personals id, and the view is rebound only if it
            // exists.
            userConfig = (UserConfig) application.getNode(userConfig.getId(),
                    MessageType.UserConfig);
            personals = userConfig == null ? null
                        : (PersonalsData) application.getNode(userConfig.getPersonalsId(),
                            MessageType.Personals);
            if (userView != null) {
                userView.bindUser(userConfig);
            }
            return true;
        }

        return false;
    }

}
