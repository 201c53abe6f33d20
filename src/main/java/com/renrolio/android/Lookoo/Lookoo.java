/*
 * Hosts the app's main screen, a fragment activity that fills a main content slot and a sub
 * content slot with fragments created by TabPage objects. When the layout has no three-column
 * container it uses a DrawerLayout instead, and a DrawerMenuController drives the navigation
 * drawer. Startup works as a rendezvous: onResume shows an intro or wait page, onIntroFinished and
 * onInitReady each set a flag under a shared lock, and whichever call sees both flags set builds
 * the navigation and opens the start page. A broadcast receiver registered in onCreate passes node
 * changes to the current modules and the drawer. It also opens users, dialogs, chats, events and
 * search results either as separate activities (drawer layout) or in the sub slot, and onResume
 * schedules throttled update and connection checks.
 */
package com.renrolio.android.Lookoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;
import com.renrolio.android.Lookoo.intents.ShowChatIntent;
import com.renrolio.android.Lookoo.intents.ShowDialogIntent;
import com.renrolio.android.Lookoo.intents.ShowDialogToUserIntent;
import com.renrolio.android.Lookoo.intents.ShowEventIntent;
import com.renrolio.android.Lookoo.intents.ShowMessageIntent;
import com.renrolio.android.Lookoo.intents.ShowUserIntent;
import com.renrolio.android.Lookoo.intents.SystemSearchKeywordIntent;
import com.renrolio.android.Lookoo.modules.chats.ActivityChat;
import com.renrolio.android.Lookoo.modules.dialog.ActivityDialog;
import com.renrolio.android.Lookoo.modules.events.ActivityEvent;
import com.renrolio.android.Lookoo.modules.location.ActivityLocationManager;
import com.renrolio.android.Lookoo.modules.users.ActivityUser;

import java.net.URL;
import java.util.Date;

import unnamed.AppUpdater;
import unnamed.ActivityModule;
import unnamed.ChatTab;
import unnamed.DeviceInfo;
import unnamed.DialogFragmentProvider;
import unnamed.DrawerEntry;
import unnamed.DrawerListener;
import unnamed.DrawerMenuController;
import unnamed.EmptyFragmentProvider;
import unnamed.EventViewProvider;
import unnamed.IntroFragmentProvider;
import unnamed.MessageType;
import unnamed.NodeFiler;
import unnamed.ProfileProvider;
import unnamed.SearchResultPage;
import unnamed.TabPage;
import unnamed.UserConfig;
import unnamed.WaitFragmentProvider;

public class Lookoo extends FragmentActivity implements FragmentIntro.OnIntroFinishedListener, LookooApplication.Callback {
    
    /**
     * Names the two fragment containers: placeModule puts Main into activity_lookoo_content and
     * Sub into activity_lookoo_subcontent.
     */
    enum ContentSlot {
        Main,
        Sub
    }

    // intents
    private final ActionReceiver intentReceiver = new ActionReceiver();
    /**
     * Dispatches the actions listed in the IntentFilter built in onCreate. Each branch reads its
     * id from the intent and returns early when it is missing, so such a broadcast changes
     * nothing. The type of rootLayout decides whether a separate activity is started (drawer
     * layout) or a provider is placed in the Sub slot of the multi-column layout.
     */
    class ActionReceiver extends BroadcastReceiver {
        
        private ActionReceiver() {}
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            }
            
            final LookooApplication application = (LookooApplication) getApplication();
            
            // A node change goes to both current modules and then to the navigator. The drawer is
            // redrawn only when processNodeModified reports a change, and drawer stays null in the
            // multi-column layout.
            if(action.equals(NodeModifiedIntent.ACTION)) {
                String node = NodeModifiedIntent.getNodeId(intent);
                if(node == null) {
                    return;
                }
                
                MessageType nodeType = NodeModifiedIntent.getNodeType(intent);
                NodeFiler.NodeLocation modifiedBy = NodeModifiedIntent.getModifiedBy(intent);
                
                if(mainModule != null) {
                    mainModule.handleNodeChange(node, nodeType, modifiedBy);
                }
                if(subModule != null) {
                    subModule.handleNodeChange(node, nodeType, modifiedBy);
                }
                
                // pass to drawer
                boolean update = navigator.processNodeModified(node, nodeType, modifiedBy);
                if(update && drawer != null) {
                    drawer.invalidate();
                }
                
            } else if(action.equals(ShowUserIntent.ACTION)) {
                String userId = ShowUserIntent.getUserConfigId(intent);
                if(userId == null) {
                    return;
                }
                
                application.getLogger().info("Show user " + userId);
                
                if(rootLayout instanceof DrawerLayout) {
                    ActivityUser.start(Lookoo.this, userId);
                } else {
                    placeModuleOnUi(new ProfileProvider(userId), ContentSlot.Sub);
                }
                
            } else if(action.equals(ShowDialogIntent.ACTION)) {
                // This dialog intent and ShowDialogToUserIntent below differ only in which of the
                // two id arguments is filled; the other one is passed as null.
                String userId = ShowDialogIntent.getUserId(intent);
                if(userId == null) {
                    return;
                }
                
                application.getLogger().info("Show dialog " + userId);

                if(rootLayout instanceof DrawerLayout) {
                    ActivityDialog.startDialog(Lookoo.this, userId, null);
                } else {
                    placeModuleOnUi(new DialogFragmentProvider(application, userId, null), ContentSlot.Sub);
                }
                
            } else if(action.equals(ShowDialogToUserIntent.ACTION)) {
                String user = ShowDialogToUserIntent.getUserConfigId(intent);
                if(user == null) {
                    return;
                }
                
                application.getLogger().info("Show dialog to user " + user);

                if(rootLayout instanceof DrawerLayout) {
                    ActivityDialog.startDialog(Lookoo.this, null, user);
                } else {
                    placeModuleOnUi(new DialogFragmentProvider(application, null, user), ContentSlot.Sub);
                }
                
            } else if(action.equals(ShowChatIntent.ACTION)) {
                String userId = ShowChatIntent.getUserId(intent);
                if(userId == null) {
                    return;
                }
                
                application.getLogger().info("Show chat " + userId);

                if(rootLayout instanceof DrawerLayout) {
                    ActivityChat.start(Lookoo.this, userId, null);
                } else {
                    placeModuleOnUi(new ChatTab(application, userId, null), ContentSlot.Sub);
                }
                
            } else if(action.equals(ShowMessageIntent.ACTION)) {
                // This action is only logged; no page is opened for it.
                String userId = ShowMessageIntent.getUserId(intent);
                if(userId == null) {
                    return;
                }
                
                application.getLogger().info("Show message " + userId);
                
            } else if(action.equals(ShowEventIntent.ACTION)) {
                String eventId = ShowEventIntent.getEventId(intent);
                if(eventId == null) {
                    return;
                }

                application.getLogger().info("Show event " + eventId);
                
                if(rootLayout instanceof DrawerLayout) {
                    ActivityEvent.startEventActivity(Lookoo.this, eventId);
                } else {
                    placeModuleOnUi(new EventViewProvider(eventId), ContentSlot.Sub);
                }

            } else if(action.equals(SystemSearchKeywordIntent.ACTION)) {
                String keyword = SystemSearchKeywordIntent.getKeyword(intent);
                // An empty keyword is dropped just like a missing one.
                if(keyword == null || keyword.length() == 0) {
                    return;
                }

                application.getLogger().info("Search keyword " + keyword);
                
                // main content, select on menu
                final SearchResultPage searchPage = new SearchResultPage(keyword);
                // The search page replaces the main slot in both layouts. setSelected is queued
                // after the placement, and runOnUiThread keeps that order on the UI thread, so the
                // drawer highlights the search page's tag once it is placed.
                placeModuleOnUi(searchPage, ContentSlot.Main);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigator.setSelected(searchPage.getTag());
                    }
                });
                
                // close drawer
                if(drawer != null) {
                    drawer.closeDrawer(drawer.findViewById(R.id.activity_lookoo_navigation));
                }
                
            }
        }
    }
    
    
    // module
    private final ModuleSelectListener moduleListener = new ModuleSelectListener();
    
    private final int refreshLimit = 120;
    private final int maxRetries = 5;
    
    /**
     * Created in onCreate before the receiver is registered, so the receiver and the listener use
     * it without a null check.
     */
    private DrawerMenuController navigator;

    // the two column headers
    private ActivityModule mainModule = null;
    /**
     * Each of mainModule and subModule is set only when the placed fragment implements
     * ActivityModule. placeModule assigns them, onResume re-reads them from the fragment manager,
     * and they receive node changes and activity results and supply the titles for buildTitle.
     */
    private ActivityModule subModule = null;

    // start
    private final IntroFragmentProvider applicationStartModule = new IntroFragmentProvider();
    /**
     * The wait page shows while initialisation is unfinished. The fallback page fills the Sub slot
     * whenever main content is placed.
     */
    private final WaitFragmentProvider activityStartModule = new WaitFragmentProvider();
    private final EmptyFragmentProvider fallbackModule = new EmptyFragmentProvider();
    
    /**
     * Holds either the three-column container or the DrawerLayout, and its type is the switch
     * between the two layouts everywhere in the class.
     */
    private ViewGroup rootLayout;
    
    // drawer
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawer;
    
    /**
     * activityFirstStart is set in onCreate and cleared by onResume. applicationFirstStart is set
     * when onCreate sees isPingServiceMissing on a fresh start, and onInitReady clears it.
     */
    private boolean activityFirstStart = false;
    private boolean applicationFirstStart = false;
    /**
     * Guards animationReady and initReady, so that whichever of onIntroFinished and onInitReady
     * finds both flags set is the one that starts navigation and the start page.
     */
    private Object lock = new Object();
    private boolean animationReady = false;
    private boolean initReady = false;
    
    
    /**
     * Builds a task that opens or closes the left drawer only when its current state differs from
     * the requested one, so running it again has no effect. Without a drawer it does nothing.
     */
    private Runnable drawerStateTask(final boolean open) {
        return new Runnable() {
            @Override
            public void run() {
                if(drawer == null) {
                    return;
                }
                
                boolean opened = drawer.isDrawerOpen(drawer.findViewById(R.id.activity_lookoo_navigation));
                if(open == opened) {
                    return;
                }

                if(open) {
                    drawer.openDrawer(Gravity.LEFT);
                } else {
                    drawer.closeDrawer(Gravity.LEFT);
                }
            }
        };
    }

    /**
     * Replaces the fragment in a slot with one created by the TabPage, on the calling thread, so
     * callers off the UI thread go through placeModuleOnUi. A Main placement also hides the
     * indeterminate progress, stores the page tag as the device's current menu selection and then
     * puts the fallback page into Sub. In the drawer layout Sub always receives the fallback page,
     * so a Sub request there shows the fallback rather than the requested page. Title and options
     * menu are refreshed at the end.
     */
    private void placeModule(TabPage module, Lookoo.ContentSlot slot) {
        final LookooApplication application = (LookooApplication) getApplication();

        if(module == null) {
            application.getLogger().error("Module is null.");
            return;
        }
        
        // slim is true for the multi-column layout, the only case in which a Sub request keeps its
        // own page.
        boolean slim = !(rootLayout instanceof DrawerLayout);

        if(slot == ContentSlot.Main) {
            // place main
            mainModule = null;
            
            // clear potential progress symbol
            setProgressBarIndeterminateVisibility(false);
            
            application.getLogger().debug("Module " + module.getTag() + " (" + module.getClass() + ") main.");
            try {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                // Pages never go onto the back stack, so Back does not step through them;
                // onBackPressed handles exit instead.
                trans.disallowAddToBackStack();
                
                Fragment fragment = module.createFragment(); 
                // Returning here also skips storing the tag, the Sub refresh and the title update,
                // and mainModule stays null.
                if(fragment == null) {
                    application.getLogger().error("Module '" + module.getTag() + "' fragment is null.");
                    return;
                }
                
                if(fragment instanceof ActivityModule) {
                    mainModule = (ActivityModule) fragment; 
                }
                
                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                trans.replace(R.id.activity_lookoo_content, fragment);
                // commitAllowingStateLoss lets a placement happen even after onSaveInstanceState,
                // with the risk that the saved state does not include this change.
                trans.commitAllowingStateLoss();
            } catch(Throwable t) {
                application.getLogger().error("Impossible to place content " + module.getTag() + " (" + module.getClass() + ").");
                t.printStackTrace();
            }

            // store last module
            if(module.getTag() != null) {
                // The stored tag lets openStartModule reopen this page on a later start.
                DeviceInfo device = application.getDeviceConfig();
                if(device != null) {
                    device.setCurrentMenuSelection(module.getTag());
                    application.saveDeviceInfo(device);
                }
            }

            // after the main content the sub slot gets the fallback module
            module = fallbackModule;
            slot = Lookoo.ContentSlot.Sub;
        }
        
        // drawer layout: sub slot always gets the fallback module
        if(!slim) {
            module = fallbackModule;
            slot = Lookoo.ContentSlot.Sub;
        }
        
        if(slot == ContentSlot.Sub) {
            // place sub
            application.getLogger().debug("Module " + module.getTag() + " (" + module.getClass() + ") sub.");
            try {
                // subModule is cleared before the new fragment is created, so a failed Sub
                // placement leaves no reference to the replaced fragment.
                subModule = null;
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.disallowAddToBackStack();

                Fragment fragment = module.createFragment(); 
                if(fragment instanceof ActivityModule) {
                    subModule = (ActivityModule) fragment; 
                }
                
                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                trans.replace(R.id.activity_lookoo_subcontent, fragment);
                trans.commitAllowingStateLoss();
            } catch(Throwable t) {
                application.getLogger().error("Impossible to place subcontent " + module.getTag() + " (" + module.getClass() + ").");
                t.printStackTrace();
            }
        }
        
        // Built from the module references assigned above; buildTitle describes how the two titles
        // are combined.
        setTitle(buildTitle());
        
        // hint that menu may have change
        invalidateOptionsMenu();
    }
    
    /**
     * runOnUiThread runs the placement at once when called on the UI thread and posts it
     * otherwise. In both cases it stays ordered before a later runOnUiThread task.
     */
    private void placeModuleOnUi(final TabPage module, final Lookoo.ContentSlot slot) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placeModule(module, slot);
            }
        });
    }
    
    /**
     * Task for the home button: it flips the drawer between open and closed and does nothing
     * without a drawer.
     */
    private Runnable toggleDrawerTask() {
        return new Runnable() {
            @Override
            public void run() {
                if(drawer == null) {
                    return;
                }
                
                if(drawer.isDrawerOpen(drawer.findViewById(R.id.activity_lookoo_navigation))) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        };
    }
    
    /**
     * On the UI thread, gives the navigator the device and user configuration if it is not ready
     * yet, since onCreate sets them only when both exist. It then posts drawerStateTask(true) with
     * a 500 ms delay; in the multi-column layout that task finds no drawer and does nothing.
     */
    private void initNavigation() {
        final LookooApplication application = (LookooApplication) getApplication();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!navigator.isReady()) {
                    final UserConfig user = application.getUserConfig();
                    final DeviceInfo device = application.getDeviceConfig();
                    
                    navigator.setEnvironment(device, user);
                }

                // open menu
                new Handler(Looper.getMainLooper()).postDelayed(drawerStateTask(true), 500);
            }
        });
    }
    
    /**
     * Check what to do after init phase.
     */
    private void openStartModule() {
        // Starts from the page of the profile.view drawer entry and falls back to the wait page
        // when there is no device configuration. Otherwise the entry whose tag placeModule stored
        // wins. An unknown stored tag keeps the profile.view page, which is null if that entry is
        // missing; placeModule then logs an error and nothing is placed or selected.
        final LookooApplication application = (LookooApplication) getApplication();
        
        DrawerEntry profileEntry = navigator.findItem("profile.view");
        TabPage defaultModule = (profileEntry == null) ? null : profileEntry.getTabPage();

        // try last stored
        DeviceInfo device = application.getDeviceConfig();
        if(device == null) {
            defaultModule = activityStartModule;
        } else {
            String last = device.getCurrentMenuSelection();
            System.err.println("moduleID " + last);
            
            // check last stored
            if(last != null) {
                DrawerEntry entry = navigator.findItem(last);
                if(entry == null) {
                    System.err.println("defaultModule " + defaultModule);
                } else {
                    defaultModule = entry.getTabPage();
                }
            }
        }

        // open early main content and hint choice
        final TabPage placeMod = defaultModule; 
        placeModuleOnUi(placeMod, ContentSlot.Main);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(placeMod != null) {
                    navigator.setSelected(placeMod.getTag());
                }
            }
        });
    }

    private void checkApkUpdate() {
        LookooApplication application = (LookooApplication) getApplication();
        
        // read time stamp
        DeviceInfo device = application.getDeviceConfig();
        if(device == null) {
            // no device infos, don't check
            return;
        }
        
        Date time = device.getNotificationApkUpdateLastTry();
        long mod = time == null ? 0 : time.getTime();
        // Allows one try per two hours: 2 * 60 * 60 * 1000 = 7,200,000 ms. A last try 90 minutes
        // ago gives 5,400,000 ms, below the limit, so the method returns. A missing timestamp
        // gives mod 0 and always proceeds. The timestamp is saved before the check, so a check
        // that throws still counts as a try.
        if(mod > 0 && System.currentTimeMillis() - mod < 2 * 60 * 60 * 1000) {
            // within two hours, abort;
            application.getLogger().info("Try apk update delayed.");
            return;
        }
        application.getLogger().info("Try apk update start.");
        
        // check since time is over two hours or unknown
        device.setNotificationApkUpdateLastTry(new Date(System.currentTimeMillis()));
        application.saveDeviceInfo(device);

        try {
            // Errors from building the updater or from the check, including a malformed URL, are
            // printed and caught, so the delayed task in onResume still reaches checkConnection.
            AppUpdater updater = new AppUpdater(new URL("https://www.updates.example/app.version"), new URL("https://www.updates.example/app.apk"), "1.69", this);
            updater.checkForUpdate();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Runs at most once per five minutes (5 * 60 * 1000 = 300,000 ms). It shows a long toast if
     * the application still has a pending sync, then resets the sync state whether or not one was
     * pending and records the time. Without device configuration nothing is checked or reset.
     */
    private void checkConnection() {
        LookooApplication application = (LookooApplication) getApplication();
        
        // read time stamp
        DeviceInfo device = application.getDeviceConfig();
        if(device == null) {
            // no device infos, don't check
            return;
        }
        
        Date time = device.getNotificationProtocolErrorLastTry();
        long mod = time == null ? 0 : time.getTime();
        if(mod > 0 && System.currentTimeMillis() - mod < 5 * 60 * 1000) {
            // within five minutes, abort;
            return;
        }
        
        // check for error
        if(application.hasPendingSync()) {
            Toast.makeText(this, "Fehler in der Kommunikation. Bitte eine neue LOOKOO-Version holen.", Toast.LENGTH_LONG).show();
        }
        application.resetSyncState();
        
        device.setNotificationProtocolErrorLastTry(new Date(System.currentTimeMillis()));
        application.saveDeviceInfo(device);
    }
    
    /**
     * Joins both module titles with a middle dot, e.g. main "Inbox" and sub "Profile" give "Inbox
     * · Profile". With one title that title alone is used, and with none the app's title string.
     */
    private String buildTitle() {
        final String applTitle = getString(R.string.activity_lookoo_title);
        final String mainTitle = mainModule == null ? null : mainModule.getTitle();
        final String subTitle = subModule == null ? null : subModule.getTitle();

        if(mainTitle != null && subTitle != null) {
            return mainTitle + " " + "\u00b7" + " " + subTitle;
        } else if(mainTitle != null) {
            return mainTitle;
        } else if(subTitle != null) {
            return subTitle;
        } else {
            return applTitle;
        }
    }
    
    /**
     * A first Back press sets this flag and a task clears it 3000 ms later; a second press within
     * that window exits.
     */
    private boolean exitPending = false;
    
    //
    // Interface FragmentIntro.OnIntroFinishedListener
    //
    
    @Override
    public void onIntroFinished() {
        // If initialisation has already finished, builds the navigation and the start page;
        // otherwise shows the wait page until onInitReady arrives. placeModule is called directly
        // here, not through placeModuleOnUi.
        synchronized(lock) {

            animationReady = true;
            ((LookooApplication) getApplication()).getLogger().debug("notifyAnimationReady()");
            
            if(initReady) {
                initNavigation();
                openStartModule();
            } else {
                placeModule(activityStartModule, ContentSlot.Main);
            }
        }
    }
    
    //
    // Interface LookooApplication.Callback
    //
    
    @Override
    public void onInitReady() {
        // Mirror of onIntroFinished: marks init as done and starts navigation only if the intro
        // already finished. Clearing applicationFirstStart keeps a later onResume from placing the
        // intro again.
        synchronized(lock) {
            
            initReady = true;
            ((LookooApplication) getApplication()).getLogger().debug("notifyInitReady()");

            // no longer first start
            applicationFirstStart = false;
    
            
            if(animationReady) {
                initNavigation();
                openStartModule();
            } else {
                if(activityFirstStart) {
                } else {
                }
            }
        }
    }
    
    //
    // Override Activity
    //
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to both current modules, including the result of the location manager started
        // from the options menu.
        super.onActivityResult(requestCode, resultCode, data);
        
        if(mainModule != null) {
            mainModule.onActivityResult(requestCode, resultCode, data);
        }
        
        if(subModule != null) {
            subModule.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    
    @Override
    public void onBackPressed() {
        // Only a second press within the 3000 ms window passes Back on to the framework and
        // finishes the activity.
        if(exitPending) {
            super.onBackPressed();
            finish();
            return;
        }
        
        exitPending = true;
        Toast.makeText(this, "Zum Beenden noch einmal dr\u00fccken", Toast.LENGTH_SHORT).show();
        // A Handler created on the UI thread runs the reset there, so exitPending is only touched
        // on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 3000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, which is why this block comes
        // first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        
        setContentView(R.layout.activity_lookoo);
        activityFirstStart = true;
        
        LookooApplication application = (LookooApplication) getApplication();
        
        // When the inflated layout contains the three-column container, the multi-column mode is
        // used. Otherwise the drawer layout becomes both rootLayout and drawer.
        rootLayout = (ViewGroup) findViewById(R.id.activity_lookoo_3col_layout);
        if(rootLayout == null) {
            application.getLogger().info("Single Column Layout");

            getActionBar().setDisplayHomeAsUpEnabled(true);
            
            //Top level layout
            rootLayout = (DrawerLayout) findViewById(R.id.activity_lookoo_drawer_layout);
            drawer = (DrawerLayout) rootLayout;
            
            //Hook up our actionbar toggle with our drawer
            drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close) {
                // Shows the main module's title again when the drawer closes.
                // invalidateOptionsMenu makes the options menu be prepared again for the new
                // drawer state.
                @Override
                public void onDrawerClosed(View drawerView) {
                    //Allow the app to name itself again
                    if(mainModule != null) {
                        getActionBar().setTitle(mainModule.getTitle());
                    }
                    //Allows the options menu to properly detect that the drawer wasn't open this time
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    //Change the title to a generic title
                    getActionBar().setTitle("LOOKOO Navigation");
                    //Allows the options menu to properly detect that the drawer is open
                    invalidateOptionsMenu();
                }
            };
            // Routes drawer events through the toggle so the callbacks above and the home icon
            // state follow the drawer.
            drawer.setDrawerListener(drawerToggle);
            
        } else {
            application.getLogger().info("Tipple Columns Layout");
            
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        
        // NAVIGATION
        
        navigator = new DrawerMenuController(application);
        DeviceInfo device = application.getDeviceConfig();
        UserConfig user = application.getUserConfig();
        // The environment is set here only when both configs exist; otherwise initNavigation sets
        // it later.
        if(device != null && user != null) {
            navigator.setEnvironment(device, user);
        }
        
        // After recreation the fragment manager restores the navigation fragment, so the existing
        // one is reused instead of replaced. In both cases the navigator attaches to it with
        // moduleListener.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_lookoo_navigation);
        if(fragment instanceof FragmentDrawerMenu) {
            navigator.attachMenu((FragmentDrawerMenu) fragment, moduleListener);
        } else {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.disallowAddToBackStack();
            FragmentDrawerMenu newFrag = new FragmentDrawerMenu();
            trans.replace(R.id.activity_lookoo_navigation, newFrag);
            trans.commit();
            navigator.attachMenu(newFrag, moduleListener);
        }

        // On a fresh start with the ping service missing, onResume shows the intro page.
        if(savedInstanceState == null) {
            if(application.isPingServiceMissing()) {
                applicationFirstStart = true;
            } else {
                getIntent();
            }
        }
        
        // register listener
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NodeModifiedIntent.ACTION);
        intentFilter.addAction(ShowUserIntent.ACTION);
        intentFilter.addAction(ShowDialogIntent.ACTION);
        intentFilter.addAction(ShowDialogToUserIntent.ACTION);
        intentFilter.addAction(ShowChatIntent.ACTION);
        intentFilter.addAction(ShowMessageIntent.ACTION);
        intentFilter.addAction(ShowEventIntent.ACTION);
        intentFilter.addAction(SystemSearchKeywordIntent.ACTION);
        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // activity is paused.
        registerReceiver(intentReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lookoo, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(intentReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                if(drawer != null) {
                    // Toggles the drawer after 100 ms. In the multi-column layout the home item is
                    // still consumed but does nothing.
                    new Handler().postDelayed(toggleDrawerTask(), 100);
                }
                return true;
                
            case R.id.menu_locationmanager: {
                Intent mapIntent = new Intent(this, ActivityLocationManager.class);
                // The result comes back through onActivityResult, which forwards it to both
                // modules.
                startActivityForResult(mapIntent, 8276);
                return true;
            }
        }
        
        return super.onOptionsItemSelected(item);
    }
    

    @Override
    public void onPause() {
        super.onPause();

        LookooApplication application = (LookooApplication) getApplication();
        // Each pause asks the application to sync if it is ready.
        application.syncIfReady();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
         // Sync the toggle state after onRestoreInstanceState has occurred.
        if(drawerToggle != null) {
            // Brings the drawer icon in line with the drawer state restored by this point.
            drawerToggle.syncState();
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(drawer != null) {
            boolean open = drawer.isDrawerOpen(drawer.findViewById(R.id.activity_lookoo_navigation));
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        final LookooApplication application = (LookooApplication) getApplication();
        
        application.touchServices();
        
        final FragmentManager fm = getSupportFragmentManager();
        // Fragments outlive recreation in the fragment manager while these fields start null, so
        // the module references are rebuilt from the two containers.
        Fragment frag = fm.findFragmentById(R.id.activity_lookoo_content);
        if(frag instanceof ActivityModule) {
            mainModule = (ActivityModule) frag;
        } else {
            mainModule = null;
        }
        
        frag = fm.findFragmentById(R.id.activity_lookoo_subcontent);
        if(frag instanceof ActivityModule) {
            subModule = (ActivityModule) frag;
        } else {
            subModule = null;
        }

        // checkApkUpdate only chooses the delay for the task below: 10000 ms after the intro is
        // placed, 1000 ms otherwise. Both checks run in either case.
        boolean checkApkUpdate = false;
        // A restored main page means nothing has to be started. Otherwise the intro (application
        // first start) or the wait page (activity first start) is placed. Outside the intro case
        // onIntroFinished is called directly, because no intro animation will report back.
        if(mainModule != null) {
            application.getLogger().debug("onResume() use current");
            checkApkUpdate = false;
        } else {
            if(applicationFirstStart) {
                application.getLogger().debug("onResume() applicationFirstStart");

                placeModuleOnUi(applicationStartModule, ContentSlot.Main);
                checkApkUpdate = true;
            } else {
                if(activityFirstStart) {
                    application.getLogger().debug("onResume() activityFirstStart");
                    activityFirstStart = false;

                    placeModuleOnUi(activityStartModule, ContentSlot.Main);
                } else {
                    activityFirstStart = false;
                    application.getLogger().debug("onResume()");
                }
                
                // no intro animation to wait for here
                onIntroFinished();
            }
            
            // Hands this activity to the application as its LookooApplication.Callback, the
            // interface through which onInitReady completes the startup.
            application.setPendingCallback(this);
        }
        
        // check for updates and the connection after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkApkUpdate();
                checkConnection();
            }
        }, checkApkUpdate ? 10000 : 1000);
        
        // Cleared on every path, so only the first onResume after onCreate counts as an activity
        // first start.
        activityFirstStart = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LookooApplication application = (LookooApplication) getApplication();
        // Saving state also triggers a sync if the application is ready.
        application.syncIfReady();
    }
    
    /**
     * Handles taps on drawer entries. While the application is not configured the tap is ignored;
     * otherwise the entry's page replaces the main slot, becomes the selected entry and the drawer
     * closes.
     */
    class ModuleSelectListener implements DrawerListener {
        
        private ModuleSelectListener() {}
        
        @Override
        public void onModuleSelected(DrawerEntry entry) {
            LookooApplication application = (LookooApplication) getApplication();

            application.touchServices();
            
            if(!application.isConfigured()) {
                System.out.println("Init phase, block user action.");
                return;
            }
            
            placeModule(entry.getTabPage(), ContentSlot.Main);
            navigator.setSelected(entry.getTabPage().getTag());
            if(drawer != null) {
                drawer.closeDrawer(drawer.findViewById(R.id.activity_lookoo_navigation));
            }
        }
    }

}
