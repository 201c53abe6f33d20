/*
 * Hosts a drawer with a keyword search field and a list of modules. Pressing the keyboard's search
 * key or tapping the search image sends the trimmed keyword as a SystemSearchKeywordIntent
 * broadcast, hides the keyboard and clears the field. A list click passes the matching DrawerEntry
 * to the listener given through setModuleListener. The selected key is kept in currentModuleId,
 * marked in the adapter, saved in the instance state and applied again in onCreateView. setAdapter
 * works before or after the view exists, and the instance is retained across configuration
 * changes.
 */
package com.renrolio.android.Lookoo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.intents.SystemSearchKeywordIntent;

import unnamed.DrawerAdapter;
import unnamed.DrawerEntry;
import unnamed.DrawerListener;

/**
 * Drawer menu with a keyword search input and a list of modules.
 */
public class FragmentDrawerMenu extends Fragment {
	/**
	 * Turns list clicks into onModuleSelected calls. A click that arrives before a listener is set
	 * is dropped.
	 */
	class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		private DrawerItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DrawerEntry entry;
			String key;

			if (moduleListener == null) {
				return;
			}
			
			// this item id re-selects the currently selected entry
			if (id == 235135L &&
					(adapter.getSelectedKey() != null)) {
				// For that id the entry comes from the adapter's selected key, not from the
				// clicked position.
				key = adapter.getSelectedKey();
				entry = adapter.findEntry(key);
			}
			else {
				// Any other id, or the special id with no selected key, uses the entry at the
				// clicked position. A null entry ends the click without notifying the listener.
				entry = adapter.getEntry(position);
				if (entry == null) {
					return;
				}
			}
			
			moduleListener.onModuleSelected(entry);
		}
	}

	/**
	 * Serves both the search image click and the keyboard action, so both paths run the same
	 * submitSearch.
	 */
	class SearchInputHandler implements
			View.OnClickListener, TextView.OnEditorActionListener {
		private final EditText searchInput;


		public SearchInputHandler(EditText input) {
			super();

			this.searchInput = input;
		}

		private void submitSearch() {
			String keyword;
			InputMethodManager imm;
			SystemSearchKeywordIntent searchIntent;
			
			keyword = this.searchInput.getText().toString().trim();
			
			// A blank or whitespace-only input does nothing and leaves the field as it is. For
			// example, "  cats " is sent as "cats".
			if ("".equals(keyword)) {
				return;
			}
			
			imm = (InputMethodManager) FragmentDrawerMenu.this.getActivity().
					getSystemService(Context.INPUT_METHOD_SERVICE); 
			
			imm.hideSoftInputFromWindow(
						this.searchInput.getWindowToken(), 0);     

			searchIntent = new SystemSearchKeywordIntent(keyword);
			FragmentDrawerMenu.this.getActivity().sendBroadcast(searchIntent);
			
			// The field is cleared only after the broadcast, so the next search starts empty.
			this.searchInput.setText("");
		}
		
		@Override
		public void onClick(View view) {
			submitSearch();
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			// Only the search action is consumed. Returning false lets any other action fall
			// through to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				submitSearch();
				return true;
			}

			return false;
		}
	}
	

	private DrawerAdapter adapter = null;
	private DrawerListener moduleListener = null;
	private ListView listView = null;
	private DrawerItemClickListener itemClickListener = new DrawerItemClickListener();
	/**
	 * The last key passed to selectModule. It is written to the saved state so the selection
	 * survives recreation.
	 */
	private String currentModuleId;
	
	/**
	 * When this is called before onCreateView, listView is still null and onCreateView attaches
	 * the stored adapter later. Otherwise the list swaps adapters and redraws at once.
	 */
	public void setAdapter(DrawerAdapter adapter) {
		this.adapter = adapter;

		if (this.listView != null) {
			this.listView.setAdapter(adapter);
			this.listView.invalidateViews();
			this.listView.invalidate();
		}
	}
	
	public void setModuleListener(DrawerListener moduleListener) {
		this.moduleListener = moduleListener;
	}
		
	/**
	 * Needs an adapter to be set. notifyDataSetChanged makes the list redraw with the new key
	 * marked.
	 */
	public void selectModule(String key) {
		this.currentModuleId = key;
		adapter.setSelectedKey(key);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The click listener is attached here because onCreateView has already assigned listView
		// by this point.
		this.listView.setOnItemClickListener(this.itemClickListener);

	}
  	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retention keeps the adapter, listener and currentModuleId across configuration changes,
		// but the views are still inflated again each time.
		setRetainInstance(true);
	}

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View result;
		EditText searchInput;
		ImageView searchDoSearch;
		SearchInputHandler searchInputHandler; 
		String savedId;

        result = inflater.inflate(R.layout.fragment_drawer_menu, container, false);

        searchInput = (EditText) result.findViewById(R.id.drawer_search_input);        
        // Makes the keyboard show a search key that reports IME_ACTION_SEARCH to the handler.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchDoSearch = (ImageView) result.findViewById(R.id.drawer_search_exec);        
		searchInputHandler = new SearchInputHandler(searchInput);
        searchInput.setOnEditorActionListener(searchInputHandler);
        searchDoSearch.setOnClickListener(searchInputHandler);
        
        this.listView = (ListView) result.findViewById(R.id.fragment_drawer_menu_list);
        
		if (adapter != null) {
			this.listView.setAdapter(adapter);
		}
		
		// The saved key goes through selectModule so that the adapter marks it too.
		if (savedInstanceState != null) {
			savedId = savedInstanceState.getString("CurrentModuleID4616");
			
			if (savedId != null) {
				selectModule(savedId);
			}
		}
		
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Uses the same bundle key that onCreateView reads. The value is null if no module was
		// ever selected.
		outState.putString("CurrentModuleID4616", this.currentModuleId);
	}    
    
}
