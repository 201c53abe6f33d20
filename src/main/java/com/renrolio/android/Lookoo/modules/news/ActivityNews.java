/*
 * Shows an RSS news list for one of a fixed set of feed vendors, using one list fragment that
 * displays the parsed feed. On creation it loads the vendor named in the current user's news
 * configuration. If there is no configuration or no matching key, it loads the first vendor. The
 * options menu switches vendors by list index. Each load runs a background task that fetches and
 * parses the feed, toggles the title-bar progress indicator and hands the listing to the fragment.
 * When instance state is saved, the chosen vendor key is written back to the user's configuration.
 */
package com.renrolio.android.Lookoo.modules.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import unnamed.FileListing;
import unnamed.HttpClient;
import unnamed.MessageType;
import unnamed.NewsConfigItem;
import unnamed.RssFeed;
import unnamed.UserConfig;

public class ActivityNews extends FragmentActivity {
	/**
	 * Tag used to add the list fragment, so a recreated activity finds the existing instance by
	 * tag instead of adding a second one.
	 */
	private static final String fragmentTag = "Fragment" + FragmentNewsList.class;
	/**
	 * Shared by all instances. List positions double as menu item ids in onCreateOptionsMenu and
	 * onMenuItemSelected, so order matters, and index 0 is the fallback vendor.
	 */
	private static final ArrayList<NewsVendor> vendors = new ArrayList<NewsVendor>();
	private FragmentNewsList newsFragment = null;

	private NewsVendor selectedVendor = null;
	/**
	 * Set when new news arrives and consumed by the next onCreateView call, which scrolls the list
	 * back to the top.
	 */
	private boolean pendingScrollReset = false;

	static {
		vendors.add(new NewsVendor("tagesschau", "Tagesschau", "http://sync.newsfeeds.example/news/feeds/tagesschau.rss"));
		vendors.add(new NewsVendor("ntv", "n-tv", "http://sync.newsfeeds.example/news/feeds/ntv.rss"));
		vendors.add(new NewsVendor("wettercom", "Wetter.com", "http://sync.newsfeeds.example/news/feeds/wettercom.rss"));
		vendors.add(new NewsVendor("spiegel", "Der Spiegel", "http://sync.newsfeeds.example/news/feeds/spiegel.rss"));
	}

	/**
	 * Loads the news configuration of the current user.
	 */
	private NewsConfigItem loadConfig() {
		LookooApplication application = (LookooApplication)getApplication();
		UserConfig userConfig = application.getUserConfig();
		if (userConfig == null) return null;

		String key = userConfig.getNewsConfigId();
		if (key == null) return null;

		// Looks up the node by the id stored in the user config. The cast assumes the node under
		// that id is a news config.
		return (NewsConfigItem)application.getNode(key, MessageType.NewsConfig);
	}

	/**
	 * Selects the given news vendor and loads its feed.
	 */
	private void loadVendor(NewsVendor vendor) {
		// The vendor is recorded before the url check, so even an ignored vendor becomes the one
		// saved in onSaveInstanceState.
		selectedVendor = vendor;
		if (vendor.url == null) {
			System.err.println("Ignore unknown news vendor '" + vendor.key + "'.");
			return;
		}

		try {
			// A malformed url throws here and is only printed, leaving the list unchanged, but the
			// title below is still updated.
			new NewsLoadTask(new URL(vendor.url), newsFragment).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitle(getText(R.string.activity_news_title) + " " + vendor.title);
	}

	/**
	 * Sets the busy state of the activity.
	 */
	private void setLoading(final boolean loading) {
		// Posted to the UI thread because the task calls this from its background thread as well
		// as from its constructor.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setProgressBarIndeterminateVisibility(loading);
			}
		});
	}

	/****************************
	 * android.app.Activity
	 ****************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_news_fragment);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_news);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment retains its instance, so after recreation it is found by tag; a new one is
		// added only when none exists.
		newsFragment = (FragmentNewsList)fragmentManager.findFragmentByTag(fragmentTag);
		if (newsFragment == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			newsFragment = new FragmentNewsList();
			ft.add(R.id.activity_news_fragment, newsFragment, fragmentTag);
			ft.commit();
		}

		//
		// Load selected news vendor
		//
		NewsConfigItem newsConfig = loadConfig();
		if (newsConfig != null) {
			String vendorKey = newsConfig.getFeedId();
			// The config's feed id holds a vendor key; if no key matches, control falls
			// through to the first vendor.
			for(NewsVendor vendor : vendors) {
				if (vendor.key.equals(vendorKey)) {
					loadVendor(vendor);
					return;
				}
			}
		}
		// Reached when there is no config or its feed id matches no vendor key.
		loadVendor(vendors.get(0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids start at 0 and follow vendor order, matching the range check in
		// onMenuItemSelected; with the four vendors above, the ids are 0 to 3.
		int i = 0;

		//
		// Initialize news vendor options
		//
		for(NewsVendor vendor : vendors) {
			menu.add(Menu.NONE, i, Menu.NONE, vendor.title).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			i++;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_activity_news, menu);
		return true;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View result = super.onCreateView(name, context, attrs);
		// The flag is cleared first, so one load queues only one scroll. The scroll is posted 100
		// ms later instead of running inside view creation.
		if (pendingScrollReset) {
			pendingScrollReset = false;
			final ListView listView = newsFragment.getListView();
			if (listView != null) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(0);
						listView.scrollTo(0, 0);
					}
				}, 100);
			}
		}
		return result;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Ids outside 0..size-1 come from the inflated menu resource and go to default handling.
		if (item.getItemId() >= 0 && item.getItemId() < vendors.size()) {
			loadVendor(vendors.get(item.getItemId()));
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the selected vendor key into the news config, saving the node only when it
		// differs from the stored feed id, so an unchanged choice causes no write.
		if (selectedVendor != null) {
			LookooApplication application = (LookooApplication)getApplication();
			NewsConfigItem newsConfig = loadConfig();
			if (newsConfig != null) {
				String vendorKey = newsConfig.getFeedId();
				if (!selectedVendor.key.equals(vendorKey)) {
					newsConfig.setFeedId(selectedVendor.key);
					application.saveNode(newsConfig);
				}
			}
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Background task for a news feed; shows the busy state while it runs
	 * and hands the result to the list fragment.
	 */
	class NewsLoadTask extends AsyncTask<URL, Void, FileListing> {
		private final FragmentNewsList listFragment;
		private final URL feedUrl;

		public NewsLoadTask(URL feedUrl, FragmentNewsList fragment) {
			this.feedUrl = feedUrl;
			listFragment = fragment;
			// Runs on the thread that creates the task, so the busy indicator is switched on
			// before the fetch starts.
			setLoading(true);
		}

		/**
		 * Runs in the background and clears the busy state when done.
		 */
		protected FileListing fetchNews(URL... urls) {
			FileListing result = null;
			try {
				LookooApplication application = (LookooApplication)getApplication();
				InputStream in = new HttpClient().openStream(feedUrl);
				try {
					result = RssFeed.parse(in);
				} finally {
					in.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// Clears the busy state whether parsing succeeded, parsing failed or the stream
				// could not be opened. Any exception leaves the result null.
				setLoading(false);
			}
			return result;
		}

		/**
		 * Shows the fetched file listing.
		 */
		protected void showNews(FileListing listing) {
			// A null listing means the fetch or parse failed: the current list is kept and a short
			// toast is shown.
			if (listing == null) {
				Toast.makeText(ActivityNews.this, "Kann die Nachrichten nicht laden.", Toast.LENGTH_SHORT).show();
				return;
			}
			listFragment.setNews(listing);
			// Requests a scroll back to the top on the activity's next onCreateView.
			pendingScrollReset = true;
		}

		@Override
		protected FileListing doInBackground(URL... urls) {
			return fetchNews(urls);
		}

		@Override
		protected void onPostExecute(FileListing result) {
			showNews(result);
		}
	}

	/**
	 * Immutable vendor entry: the key is matched against the config's feed id, the title appears
	 * in the menu and window title, and the url is the feed to fetch.
	 */
	static class NewsVendor {
		public final String key;
		public final String title;
		public final String url;

		public NewsVendor(String key, String title, String url) {
			this.key = key;
			this.title = title;
			this.url = url;
		}
	}
}
