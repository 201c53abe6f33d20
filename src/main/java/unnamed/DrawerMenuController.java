/*
 * Builds the navigation drawer's module entries and keeps them up to date. The constructor creates
 * the entries and adds some of them to one adapter. setEnvironment supplies the device and user
 * configs; after that, processNodeModified reloads or updates each entry whenever a node changes
 * and notifies the adapter. attachMenu can connect a drawer fragment to the adapter at any time,
 * and the id given to setSelected is remembered so it is applied to a menu attached later.
 */
package unnamed;

import android.content.Context;

import com.renrolio.android.Lookoo.FragmentDrawerMenu;
import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import unnamed.NodeFiler.NodeLocation;

public class DrawerMenuController
{

	private final LookooApplication		app;
	private final Context				context;
	private FragmentDrawerMenu			drawerMenu;
	/**
	 * deviceConfig and userConfig stay null until setEnvironment is called. While either is null,
	 * processNodeModified returns false at once and isReady is false.
	 */
	private DeviceInfo					deviceConfig	= null;
	private UserConfig					userConfig		= null;
	private final DrawerAdapter			menuAdapter;
	private final UserEntry				profileItem;
	private final DialogsConfigItem		dialogsItem;
	private final ChatsConfigItem		chatsItem;
	private final UsersEntry			usersItem;
	private final EventsEntry			eventsItem;
	private final NewsEntry				newsItem;
	private final CouponsConfigItem		couponsItem;
	private final CouponsConfigPicker	classifiedsItem;
	/**
	 * The module id last passed to setSelected, which attachMenu replays onto a newly attached
	 * menu.
	 */
	private String						selectedItem	= null;

	public DrawerMenuController( LookooApplication aapp )
	{
		app = aapp;
		context = app;
		menuAdapter = new DrawerAdapter( context );

		// Entries are added to the adapter in this order. chatsItem, newsItem and classifiedsItem
		// are built but never added, yet processNodeModified still loads and updates the chats and
		// news configs.
		profileItem = new UserEntry( app, R.drawable.module_myprofile_nogender, app.getText( R.string.activity_profile_button ) );
		menuAdapter.addEntry( profileItem );

		dialogsItem = new DialogsConfigItem( app, R.drawable.module_dialogs, app.getText( R.string.activity_chatlist_button ) );
		menuAdapter.addEntry( dialogsItem );
		chatsItem = new ChatsConfigItem( app, R.drawable.module_dialogs, app.getText( R.string.activity_chatlist_button ) );

		usersItem = new UsersEntry( app, R.drawable.module_searchusers, app.getText( R.string.activity_users_button ) );
		menuAdapter.addEntry( usersItem );

		eventsItem = new EventsEntry( app, R.drawable.module_dates, app.getText( R.string.activity_events_button ) );
		menuAdapter.addEntry( eventsItem );

		newsItem = new NewsEntry( app, R.drawable.module_news, app.getText( R.string.activity_news_button ) );
		couponsItem = new CouponsConfigItem( app, R.drawable.module_coupons, app.getText( R.string.activity_coupons_button ) );
		menuAdapter.addEntry( couponsItem );
		classifiedsItem = new CouponsConfigPicker( app, R.drawable.module_classifieds, app.getText( R.string.activity_classifieds_button ) );
	}

	public DrawerEntry findItem( String id )
	{
		return menuAdapter.findEntry( id );
	}

	/**
	 * Passing null detaches the menu; after that, setSelected only records the id.
	 */
	public void attachMenu( FragmentDrawerMenu menu, DrawerListener listener )
	{
		drawerMenu = menu;
		if ( menu != null )
		{
			drawerMenu.setAdapter( menuAdapter );
			drawerMenu.setModuleListener( listener );
			if ( selectedItem != null )
			{
				drawerMenu.selectModule( selectedItem );
			}
		}
	}

	public void setEnvironment( DeviceInfo adevc, UserConfig auserConfig )
	{
		deviceConfig = adevc;
		userConfig = auserConfig;
		app.getLogger().log( "LookooDrawerMenu setEnvironment" );
		// Runs a refresh right after the environment is set, so every entry that has no config yet
		// loads one from the ids in the new userConfig.
		processNodeModified( deviceConfig.getText(), MessageType.DeviceConfig, NodeLocation.Server );
	}

	public boolean isReady()
	{
		return ( deviceConfig != null ) && ( userConfig != null );
	}

	/**
	 * Returns whether anything changed, and has already notified the adapter when it did. If the
	 * changed node is the current device or user config, that config is re-read from app and
	 * resetAll makes every entry reload its config. Otherwise an entry that already has a config
	 * only updates its children for this node, and an entry still without a config loads one by
	 * the id held in userConfig.
	 */
	public boolean processNodeModified( String nodeId, MessageType type, NodeLocation loc )
	{
		if ( userConfig == null || deviceConfig == null ) return false;

		app.getLogger().log( "LookooDrawerMenu processNodeModified" );
		boolean changed = false;
		boolean resetAll = false;

		// Example: a DeviceConfig or UserConfig change whose id matches the held config sets
		// resetAll. All seven entries below then take their reload branch, and changed ends up
		// true.
		if ( type == MessageType.DeviceConfig && nodeId.equals( deviceConfig.getId() ) )
		{
			deviceConfig = (DeviceInfo) app.getNode( nodeId, MessageType.DeviceConfig );
			resetAll = true;
			changed = true;
		}
		if ( type == MessageType.UserConfig && nodeId.equals( userConfig.getId() ) )
		{
			userConfig = (UserConfig) app.getNode( nodeId, MessageType.UserConfig );
			resetAll = true;
			changed = true;
		}

		if ( ( !resetAll ) && ( profileItem.getUserConfig() != null ) )
		{
			changed |= profileItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			// Each reload branch sets changed to true, even when app.getNode returns the same
			// config object again.
			profileItem.setUserConfig( userConfig );
			changed = true;
		}

		if ( ( !resetAll ) && ( dialogsItem.getDialogsConfig() != null ) )
		{
			changed |= dialogsItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			DialogsConfigEntry dialogsConfig = (DialogsConfigEntry) app.getNode( userConfig.getDialogsConfigId(), MessageType.DialogsConfig );
			dialogsItem.setDialogsConfig( dialogsConfig );
			changed = true;
		}

		if ( ( !resetAll ) && ( chatsItem.getChatsConfig() != null ) )
		{
			changed |= chatsItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			ChatsConfigEntry chatsConfig = (ChatsConfigEntry) app.getNode( userConfig.getChatsConfigId(), MessageType.ChatsConfig );
			chatsItem.setChatsConfig( chatsConfig );
			changed = true;
		}

		if ( ( !resetAll ) && ( usersItem.getUsersConfig() != null ) )
		{
			changed |= usersItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			UsersConfig usersConfig = (UsersConfig) app.getNode( userConfig.getUsersConfigId(), MessageType.UsersConfig );
			usersItem.setUsersConfig( usersConfig );
			changed = true;
		}

		if ( ( !resetAll ) && ( eventsItem.getEventsConfig() != null ) )
		{
			changed |= eventsItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			EventsConfigItem eventsConfig = (EventsConfigItem) app.getNode( userConfig.getEventsConfigId(), MessageType.EventsConfig );
			eventsItem.setEventsConfig( eventsConfig );
			changed = true;
		}

		if ( ( !resetAll ) && ( newsItem.getNewsConfig() != null ) )
		{
			changed |= newsItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			NewsConfigItem newsConfig = (NewsConfigItem) app.getNode( userConfig.getNewsConfigId(), MessageType.NewsConfig );
			newsItem.setNewsConfig( newsConfig );
			changed = true;
		}

		if ( ( !resetAll ) && ( couponsItem.getCouponsConfig() != null ) )
		{
			changed |= couponsItem.updateChildren( nodeId, type, loc );
		}
		else
		{
			CouponsConfigEntry couponsConfig = (CouponsConfigEntry) app.getNode( userConfig.getCouponsConfigId(), MessageType.CouponsConfig );
			couponsItem.setCouponsConfig( couponsConfig );
			changed = true;
		}
		app.getLogger().log( "LookooDrawerMenu processNodeModified " + changed + " " + resetAll );
		if ( changed )
		{
			app.getLogger().log( "LookooDrawerMenu processNodeModified notifyDataSetChanged changed" );
			menuAdapter.notifyDataSetChanged();
		}
		return changed;
	}

	/**
	 * The id is stored even when no menu is attached, so that attachMenu can apply it later.
	 */
	public void setSelected( String type )
	{
		selectedItem = type;
		if ( drawerMenu != null )
		{
			drawerMenu.selectModule( type );
		}
	}

}
