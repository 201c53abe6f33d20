package com.renrolio.android.Lookoo.modules.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActivityModule;
import unnamed.FileEntry;
import unnamed.FileListing;
import unnamed.FileUtil;
import unnamed.FormPart;
import unnamed.MessageType;
import unnamed.NodeFiler;
import unnamed.TextJoiner;

public class FragmentNewsList extends ListFragment implements ActivityModule
{
	/**
	 * Null until onActivityCreated; a setNews call before then only stores the data.
	 */
	private NewsAdapter adapter = null;
	private FileListing newsData;
	/**
	 * Root view kept with the retained instance; onCreateView returns this same view instead of
	 * inflating a new one.
	 */
	private View cachedView = null;

	public void setNews(FileListing news) {
		newsData = news;

		if (adapter != null) {
			adapter.populate(news);
		}
	}

	/*********************************
	 * unnamed.ActivityModule
	 *********************************/
	@Override
	public boolean handleNodeChange(String nodeId, MessageType msgType, NodeFiler.NodeLocation location) {
		// Node changes are not handled here
		return false;
	}

	@Override
	public String getTitle() {
		return LookooApplication.getAppResources().getString(R.string.activity_news_title);
	}

	/*********************************
	 * Android callbacks
	 *********************************/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		// Built once per retained instance and filled from any news set before the activity
		// existed.
		if (adapter == null) {
			adapter = new NewsAdapter(activity, new ArrayList<FileEntry>());
			adapter.populate(newsData);
			setListAdapter(adapter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Keeps the adapter, the data and the cached view alive when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (cachedView != null) {
			// A reused view may still be attached to the old container. It is detached first,
			// because a view can have only one parent and adding it again would throw.
			ViewGroup parentView = (ViewGroup)cachedView.getParent();
			if (parentView != null) {
				parentView.removeView(cachedView);
			}
		} else {
			cachedView = super.onCreateView(inflater, container, savedInstanceState);
		}
		return cachedView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		// Rows draw their own separator line in getView, so the list's divider is switched off.
		listView.setDividerHeight(0);
		listView.setDivider(null);
	}

	/************************************************************
	 * FragmentNewsList.NewsAdapter
	 ************************************************************/
	interface RowMarker {}

	public class NewsAdapter extends ArrayAdapter<FileEntry>
	{
		private final Context context;
		private final List<FileEntry> items;

		/**
		 * Formats separator labels as day, short month name and year, using the default locale for
		 * the month name.
		 */
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MMM.yyyy");

		/***************************************************************
		 * FragmentNewsList.NewsAdapter.CopyrightItem
		 ***************************************************************/
		class CopyrightItem implements RowMarker, FileEntry
		{
			/**
			 * The whole listing; getView reads the feed's name, description and link from it.
			 */
			private final FileListing news;

			public CopyrightItem(FileListing news)
			{
				this.news = news;
			}

			public FileListing getNews() {
				return news;
			}

			/****************************************
			 * FileEntry
			 ****************************************/
			@Override
			public FormPart getData() {
				return null;
			}

			@Override
			public String getName() {
				return null;
			}

			@Override
			public String getFileName() {
				return null;
			}

			@Override
			public Date getModificationDate() {
				return null;
			}
		}

		/*************************************************************
		 * FragmentNewsList.NewsAdapter.SeparatorItem
		 *************************************************************/
		class SeparatorItem implements RowMarker, FileEntry
		{
			/**
			 * Already formatted date label shown in the separator row.
			 */
			private final String text;

			public SeparatorItem(String text)
			{
				this.text = text;
			}

			public String getText() {
				return text;
			}

			/****************************************
			 * FileEntry
			 ****************************************/
			@Override
			public FormPart getData() {
				return null;
			}

			@Override
			public String getName() {
				return null;
			}

			@Override
			public String getFileName() {
				return null;
			}

			@Override
			public Date getModificationDate() {
				return null;
			}
		}

		public NewsAdapter(Context context, List<FileEntry> items)
		{
			super(context, R.layout.fragment_news_entry, items);
			this.context = context;
			this.items = items;
		}

		private String clean(String text) {
			// Trims surrounding whitespace; every caller checks for null first, since trim on null
			// would throw.
			return text.trim();
		}

		private boolean isSameDay(Date a, Date b) {
			// Two null dates count as the same day. Otherwise day of month, month and year are
			// compared in the default time zone, ignoring the time of day.
			if (a == null && b == null) {
				return true;
			}
			if (a == null || b == null) {
				return false;
			}
			if (a.getDate() == b.getDate() && a.getMonth() == b.getMonth() && a.getYear() == b.getYear()) {
				return true;
			}
			return false;
		}

		public void populate(FileListing news) {
			// Works through the fragment's adapter field, which already holds this adapter when
			// populate is called from onActivityCreated or setNews.
			NewsAdapter adapter = FragmentNewsList.this.adapter;
			adapter.clear();
			if (news == null) {
				notifyDataSetChanged();
				return;
			}

			Date prev = null;
			for(FileEntry entry : news) {
				if (entry.getModificationDate() != null) {
					// A separator goes before the first dated entry and whenever the day changes.
					// For entries dated day 1, day 1, day 2, the rows are separator, entry, entry,
					// separator, entry. Undated entries get no separator and do not reset prev.
					if (prev == null || !isSameDay(prev, entry.getModificationDate())) {
						add(new SeparatorItem(dateFormat.format(entry.getModificationDate())));
					}
					prev = entry.getModificationDate();
				}
				add(entry);
			}
			add(new CopyrightItem(news));

			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Returned types must stay within 0..getViewTypeCount()-1; the list only hands back
			// convertView from a row of the same type.
			FileEntry newsItem = items.get(position);

			if (newsItem instanceof SeparatorItem) {
				return 0;
			} else if (newsItem instanceof CopyrightItem) {
				return 1;
			}
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the corresponding data item
			FileEntry newsItem = items.get(position);
			if (newsItem instanceof SeparatorItem) {
				SeparatorItem sep = (SeparatorItem)newsItem;
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View result = inflater.inflate(R.layout.list_entry_separator, parent, false);

				TextView textArea = (TextView)result.findViewById(R.id.list_entry_separator_text);
				textArea.setText(sep.getText());

				return result;
			}
			else if (newsItem instanceof CopyrightItem) {
				CopyrightItem item = (CopyrightItem)newsItem;
				FileListing news = item.getNews();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View result = inflater.inflate(R.layout.fragment_news_copyright, parent, false);

				TextView company = (TextView)result.findViewById(R.id.fragment_news_copyright_company);
				if (news.getName() != null) {
					company.setText(clean(news.getName()));
					company.setVisibility(View.VISIBLE);
				} else {
					company.setVisibility(View.GONE);
				}

				// Only the trimmed description is appended.
				TextJoiner textJoiner = new TextJoiner("\n");

				TextView text = (TextView)result.findViewById(R.id.fragment_news_copyright_text);
				if (news.getDescription() != null) {
					textJoiner.append(clean(news.getDescription()));
				}
				text.setText(textJoiner.toString());

				if (news.getPath() != null && news.getPath().toLowerCase().startsWith("http:")) {
					OnClickListener listener = new OpenUrlListener(news.getPath());
					result.setOnClickListener(listener);
				}
				return result;
			}
			else {
				View result;
				// Regular rows reuse convertView. Every field below is set on both branches, so no
				// stale content from a recycled row remains.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					result = inflater.inflate(R.layout.fragment_news_entry, parent, false);
				} else {
					result = convertView;
				}

				View sepLine = result.findViewById(R.id.fragment_news_entry_sep);
				if (position == 0 || items.get(position - 1) instanceof RowMarker) {
					sepLine.setVisibility(View.GONE);
				} else {
					sepLine.setVisibility(View.VISIBLE);
				}

				// News item subject
				TextView subjectArea = (TextView) result.findViewById(R.id.fragment_news_entry_subject);
				if (newsItem.getName() != null)
				{
					subjectArea.setText(clean(newsItem.getName()));
					subjectArea.setVisibility(View.VISIBLE);
				}
				else
				{
					subjectArea.setText("");
					subjectArea.setVisibility(View.GONE);
				}

				// News item text
				TextView textArea = (TextView)result.findViewById(R.id.fragment_news_entry_text);
				if (newsItem.getFileName() != null)
				{
					textArea.setText(clean(newsItem.getFileName()));
					textArea.setVisibility(View.VISIBLE);
				}
				else
				{
					textArea.setText("");
					textArea.setVisibility(View.GONE);
				}

				// News photo
				ImageView photoView = (ImageView)result.findViewById(R.id.fragment_news_entry_photo);
				// Both branches clear the old bitmap first, because a recycled row may still show
				// an earlier photo. The photo view is shown only when the entry has data.
				if (newsItem.getData() != null)
				{
					photoView.setImageBitmap(null);
					photoView.destroyDrawingCache();
					photoView.setVisibility(ImageView.VISIBLE);

					LookooApplication application = (LookooApplication)(FragmentNewsList.this.getActivity().getApplication());
					String extension = FileUtil.getExtension(newsItem.getData().getFileName());
				}
				else
				{
					photoView.setImageBitmap(null);
					photoView.destroyDrawingCache();
					photoView.setVisibility(ImageView.GONE);
				}
				return result;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
	}

	/************************************************************
	 * FragmentNewsList.OpenUrlListener
	 ************************************************************/
	class OpenUrlListener implements OnClickListener
	{
		private String linkUrl;

		public OpenUrlListener(String url) {
			linkUrl = url;
		}

		@Override
		public void onClick(View v) {
			 // The application id extra tells the browser which app sent the link, and NEW_TASK
			 // starts the viewer in its own task.
			 final Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setData(Uri.parse(linkUrl));
			 intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(intent);
		}
	}
}
