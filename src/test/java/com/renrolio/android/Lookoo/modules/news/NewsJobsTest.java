package com.renrolio.android.Lookoo.modules.news;

import static com.renrolio.android.Lookoo.LookooTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrolio.android.Lookoo.LookooTestSupport;
import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.MessageType;
import unnamed.NewsConfigItem;

/** The news reader loads the chosen vendor's feed from the stand-in feed server. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	@After
	public void backOnAir() {
		System.clearProperty("stubs.offline");
	}

	/** Open the reader, pick n-tv: its items newest first under day separators, the footer, the saved choice. */
	@Test
	public void vendorFeedIsShownAndChoiceSaved() {
		LookooTestSupport.startLookoo();
		ActivityController<ActivityNews> controller = Robolectric.buildActivity(ActivityNews.class).setup();
		ActivityNews news = controller.get();
		// the first vendor: two items of one day under one separator
		assertEquals(6, awaitRows(news, "Bahnstreik beendet").getCount());
		assertEquals("News Tagesschau", news.getTitle().toString());

		shadowOf(news).clickMenuItem(1);
		ListView list = awaitRows(news, "DAX schließt im Plus");
		assertEquals("News n-tv", news.getTitle().toString());
		assertEquals(day(-1) + "|DAX schließt im Plus\nAutowerte & Banken zogen den Index nach oben.|" + day(-3)
				+ "|Neuer Rekord am Flughafen\nSo viele Fluggäste wie nie zuvor in einem Monat.|n-tv.de\n© n-tv Nachrichtenfernsehen GmbH", rows(list));
		// the footer opens the vendor's site
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		Intent site = shadowOf(news).getNextStartedActivity();
		assertEquals("http://www.n-tv.example/", site.getDataString());

		// leaving the reader saves the choice in the news config, and the next reader opens it
		controller.pause().saveInstanceState(new Bundle()).stop();
		NewsConfigItem config = (NewsConfigItem) app().getNode(app().getUserConfig().getNewsConfigId(), MessageType.NewsConfig);
		assertEquals("ntv", config.getFeedId());
		awaitRows(Robolectric.buildActivity(ActivityNews.class).setup().get(), "DAX schließt im Plus");
	}

	/** The feed server can't be reached: the toast, and the list stays empty. */
	@Test
	public void unreachableFeedShowsToast() {
		LookooTestSupport.startLookoo();
		System.setProperty("stubs.offline", "sync.newsfeeds.example");
		ActivityNews news = Robolectric.buildActivity(ActivityNews.class).setup().get();
		LookooTestSupport.waitFor("the toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Kann die Nachrichten nicht laden.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, list(news).getCount());
	}

	private static ListView list(ActivityNews news) {
		return (ListView) news.findViewById(android.R.id.list);
	}

	/** Waits until the list shows the item, and returns it. */
	private static ListView awaitRows(ActivityNews news, final String item) {
		final ListView list = list(news);
		LookooTestSupport.waitFor("'" + item + "'", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && rows(list).contains(item);
			}
		});
		return list;
	}

	private static String day(int days) {
		return new SimpleDateFormat("dd.MMM.yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** The rows as a person reads them, separated by '|'. */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.append(i == 0 ? "" : "|").append(LookooTestSupport.visibleTexts(adapter.getView(i, null, list)).trim());
		}
		return out.toString();
	}
}
