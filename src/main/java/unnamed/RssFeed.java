package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A news feed in RSS 2.0 as a listing: the channel's title, link and description, and its items
 * in the feed's order with title, text and publication date.
 */
public class RssFeed implements FileListing {
	private final List<FileEntry> items = new ArrayList<FileEntry>();
	private String title = null;
	private String link = null;
	private String description = null;

	/**
	 * Reads the feed; the encoding comes from the document.
	 */
	public static RssFeed parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		RssFeed feed = new RssFeed();
		Item item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG && "item".equals(parser.getName()))
				item = null;
			if (event != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			// channel elements stand at depth 3 (rss/channel/x), item elements at depth 4
			if ("item".equals(name)) {
				item = new Item();
				feed.items.add(item);
			} else if (item != null && parser.getDepth() == 4) {
				if ("title".equals(name))
					item.title = parser.nextText();
				else if ("description".equals(name))
					item.text = parser.nextText();
				else if ("pubDate".equals(name))
					item.date = parseDate(parser.nextText());
			} else if (item == null && parser.getDepth() == 3) {
				if ("title".equals(name))
					feed.title = parser.nextText();
				else if ("link".equals(name))
					feed.link = parser.nextText();
				else if ("description".equals(name))
					feed.description = parser.nextText();
			}
		}
		return feed;
	}

	// RFC 822 date, as RSS writes it; null when it can't be read
	private static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getPath() {
		return link;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Iterator<FileEntry> iterator() {
		return items.iterator();
	}

	static class Item implements FileEntry {
		private String title = null;
		private String text = null;
		private Date date = null;

		@Override
		public FormPart getData() {
			return null;
		}

		@Override
		public String getName() {
			return title;
		}

		@Override
		public String getFileName() {
			return text;
		}

		@Override
		public Date getModificationDate() {
			return date;
		}
	}
}
