/*
 * Edits one stored user-search query: onCreate takes the node id from the arguments or the saved
 * state and loads the UserQuery from the application's file store, closing the activity if that
 * fails. onCreateView fills the form from that query: name, distance slider, sort spinner,
 * nickname, min/max fields with unit suffixes, and multi-choice fields. Each multi-choice field is
 * bound by a ChoiceFieldBinder that writes its selections back into the query as soon as its
 * dialog closes. Every other field is read back only when collectQuery runs, which needs the
 * created view and returns the same UserQuery instance it mutated.
 */
package com.renrolio.android.Lookoo.modules.users;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.modules.profile.ActivityInterests;

import java.util.ArrayList;

import unnamed.ActivityModule;
import unnamed.CharFilter;
import unnamed.CheckableDialog;
import unnamed.MessageType;
import unnamed.NodeFiler;
import unnamed.ProfileFormatter;
import unnamed.SpinnerAdapter2;
import unnamed.SpinnerOption;
import unnamed.TextJoiner;
import unnamed.TextUtil;
import unnamed.UserQuery;

public class FragmentQueryUserEdit extends Fragment implements ActivityModule {    
	/**
	 * Key for the node id in both the fragment arguments and the saved instance state, so
	 * newInstance, onCreate and onSaveInstanceState must all use this same constant.
	 */
	private static final String ParamQueryUserNode = "ParamQueryUserNode78236816";

	/**
	 * One listener instance is shared by the slider for the fragment's lifetime; it writes into
	 * distanceText, which is assigned in onCreateView.
	 */
	private final DistanceSeekListener distanceSeekListener = new DistanceSeekListener();
	
	/**
	 * Rounds to the nearest multiple of ten, halves going up: 14 gives (19)/10 = 1, so 10; 15
	 * gives 20/10 = 2, so 20. The int cast truncates toward zero, so -7 gives 0.
	 */
	private int roundToTen(double value){
		int roundValue = (int) ((value + 5) / 10);
		return roundValue * 10;
	}
	
	/**
	 * Assigned in onCreateView, so it stays null until a view exists; onProgressChanged checks for
	 * that.
	 */
	private TextView distanceText;
    private final InterestsClickListener interestsListener = new InterestsClickListener();
    
    /**
     * The id travels in the arguments Bundle so the fragment can be recreated from it; onCreate
     * throws if it is absent.
     */
    public static FragmentQueryUserEdit newInstance(String queryUserNodeId) {
        FragmentQueryUserEdit fragment = new FragmentQueryUserEdit();
        Bundle args = new Bundle();
        args.putString(ParamQueryUserNode, queryUserNodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ids 1 to 4 are mapped to the keywords "distance", "login", "activity" and "registration"
     * both in onCreateView and in collectQuery, so any change to an id must be made in both
     * places.
     */
    private static final SpinnerOption[] SORT_OPTIONS = new SpinnerOption[] {
    	new SpinnerOption(1, "sortiert nach Entfernung", "nach Entfernung"),
    	new SpinnerOption(2, "sortiert nach letztem Login", "nach Login"),
    	new SpinnerOption(3, "sortiert nach Aktivität", "nach Aktivität"),
    	new SpinnerOption(4, "sortiert nach Registierung", "nach Registierung")
    };
    
    private String queryUserNodeId = null;
    /**
     * Null when loading failed; every method that runs after onCreate reads and writes the query
     * through this field.
     */
    UserQuery queryUserNode = null;

    // returns the cleaned text, or null when nothing is left
    private static String textOrNull(Editable text) {
        if (text == null)
        	return null;
        String value = TextUtil.clean(text.toString());
        if (value.length() == 0)
        	return null;
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps queryUserNode across configuration changes instead of loading
        // it again.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (null != bundle)
        	queryUserNodeId = bundle.getString(ParamQueryUserNode);
        
        // A saved state, when present, replaces the id taken from the arguments.
        if (null != savedInstanceState)
        	queryUserNodeId = savedInstanceState.getString(ParamQueryUserNode);
        
        // Without an id there is nothing to load, so creation stops here.
        if (null == queryUserNodeId)
        	throw new IllegalArgumentException("No queryusernode given.");
        
        LookooApplication app = (LookooApplication) getActivity().getApplication();
        // Any load error is only printed; queryUserNode then stays null and the check below closes
        // the activity.
        try {
            queryUserNode = (UserQuery) app.getFileStore().loadNode(queryUserNodeId, MessageType.QueryUser);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Without its stored query there is nothing to edit, so the editor closes.
        if (queryUserNode == null) {
            Toast.makeText(getActivity(), "Kann Suchanfrage nicht laden.", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Matches the finish() in onCreate: no layout is inflated for a query that failed to load.
        if (queryUserNode == null)
        	return null;
        LookooApplication app = (LookooApplication) getActivity().getApplication();
        
        View view = inflater.inflate(R.layout.fragment_queryuser, container, false);
        
        EditText queryNameText = (EditText) view.findViewById(R.id.fragment_queryuser_queryname);
        queryNameText.setText(queryUserNode.getQueryName());
        
        SeekBar distanceSlider = (SeekBar) view.findViewById(R.id.fragment_queryuser_distance_slider);
        distanceText = (TextView) view.findViewById(R.id.fragment_queryuser_distance_text);
        // Clamps the stored distance to 10..200 km: 0 becomes 10, 347 rounds to 350 and becomes
        // 200, 44 becomes 40.
        int maxDistance = roundToTen(queryUserNode.getMaxDistance());
        if (maxDistance <= 0) maxDistance = 10;
        else if (maxDistance > 200) maxDistance = 200;     
        // The slider range is 0..200, so its progress is read directly as kilometres.
        distanceSlider.setMax(200);
        distanceText.setText(maxDistance + " km");
        distanceSlider.setProgress(maxDistance);
        distanceSlider.setOnSeekBarChangeListener(distanceSeekListener);
        
        Spinner orderSpinner = (Spinner) view.findViewById(R.id.fragment_queryuser_orderby);
        String promptText = getResources().getString(R.string.fragment_queryuser_orderby_label);
        orderSpinner.setPrompt(promptText);
        SpinnerAdapter2 orderSpinnerAdapter = new SpinnerAdapter2(getActivity(), promptText, SORT_OPTIONS);
        orderSpinner.setAdapter(orderSpinnerAdapter);
        // The keyword holds the sort key; null counts as "distance". An unknown keyword matches no
        // branch, so the spinner keeps the adapter's default selection.
        String orderBy = queryUserNode.getKeyword();
        
        if(orderBy == null || "distance".equals(orderBy)){
        	int position = orderSpinnerAdapter.positionForId(1);
        	orderSpinner.setSelection(position);
        }else if("login".equals(orderBy)){
        	int position = orderSpinnerAdapter.positionForId(2);
        	orderSpinner.setSelection(position);
        }else if("activity".equals(orderBy)){
        	int position = orderSpinnerAdapter.positionForId(3);
        	orderSpinner.setSelection(position);
        }else if("registration".equals(orderBy)){
        	int position = orderSpinnerAdapter.positionForId(4);
        	orderSpinner.setSelection(position);
        }
        
        // data
        if (queryUserNode.getNickname() != null){
        	EditText nicknameText = (EditText) view.findViewById(R.id.fragment_queryuser_nickname_text);
        	nicknameText.setText(queryUserNode.getNickname().trim());
        }
        
        EditText ageFromText = (EditText) view.findViewById(R.id.fragment_queryuser_agefrom_text);
        // Non-positive stored values are shown as 0.
        ageFromText.setText("" + (queryUserNode.getAgeFrom() > 0 ? queryUserNode.getAgeFrom() : 0));
        EditText ageToText = (EditText) view.findViewById(R.id.fragment_queryuser_ageto_text);
        ageToText.setText("" + (queryUserNode.getAgeTo() > 0 ? queryUserNode.getAgeTo() : 0));
        
        EditText heightFromText = (EditText) view.findViewById(R.id.fragment_queryuser_heightfrom_text);
        // The initial text carries the unit suffix, which matches what UnitFocusListener shows on
        // an unfocused field. The value is cut to an int, so 175.6 is shown as "175 cm".
        heightFromText.setOnFocusChangeListener(new UnitFocusListener("cm"));
        heightFromText.setText(""+(queryUserNode.getHeightFrom() > 0 ? (int)queryUserNode.getHeightFrom() : 0) + " cm");
        EditText heightToText = (EditText) view.findViewById(R.id.fragment_queryuser_heightto_text);
        heightToText.setOnFocusChangeListener(new UnitFocusListener("cm"));
        heightToText.setText(""+(queryUserNode.getHeightTo() > 0 ? (int)queryUserNode.getHeightTo() : 0) + " cm");
        
        EditText weightFromText = (EditText) view.findViewById(R.id.fragment_queryuser_weightfrom_text);
        weightFromText.setOnFocusChangeListener(new UnitFocusListener("kg"));
        weightFromText.setText(""+(queryUserNode.getWeightFrom() > 0 ? (int)queryUserNode.getWeightFrom() : 0) + " kg");
        EditText weightToText = (EditText) view.findViewById(R.id.fragment_queryuser_weightto_text);
        weightToText.setOnFocusChangeListener(new UnitFocusListener("kg"));
        weightToText.setText(""+(queryUserNode.getWeightTo() > 0 ? (int)queryUserNode.getWeightTo() : 0) + " kg");
        
        TextView genderText = (TextView) view.findViewById(R.id.fragment_queryuser_gender);
        genderText.setHint(ProfileFormatter.genderLabel);
        // Each anonymous binder sends its dialog result to the matching setter on the query. It
        // stays alive as the text view's click listener even though it is kept in no field.
        // setSelectedValues shows the stored ids as labels.
        new ChoiceFieldBinder(ProfileFormatter.genderLabel, ProfileFormatter.genderOptions, genderText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setGenderSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getGenderSelectionIds());        
		
		TextView eyeColorText = (TextView) view.findViewById(R.id.fragment_queryuser_eyecolor);
		eyeColorText.setHint(ProfileFormatter.eyeColorLabel);
        new ChoiceFieldBinder(ProfileFormatter.eyeColorLabel, ProfileFormatter.eyeColorOptions, eyeColorText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setEyeColorSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getEyeColorSelectionIds());

		TextView hairColorText = (TextView) view.findViewById(R.id.fragment_queryuser_haircolor);
		hairColorText.setHint(ProfileFormatter.hairColorLabel);
        new ChoiceFieldBinder(ProfileFormatter.hairColorLabel, ProfileFormatter.hairColorOptions, hairColorText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setHairColorSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getHairColorSelectionIds());
        
		TextView hairLenghtText = (TextView) view.findViewById(R.id.fragment_queryuser_hairlength);
		hairLenghtText.setHint(ProfileFormatter.hairLengthLabel);
        new ChoiceFieldBinder(ProfileFormatter.hairLengthLabel, ProfileFormatter.hairLengthOptions, hairLenghtText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setHairLengthSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getHairLengthSelectionIds());
        
		TextView beardFormText = (TextView) view.findViewById(R.id.fragment_queryuser_beardform);
		beardFormText.setHint(ProfileFormatter.beardLabel);
        new ChoiceFieldBinder(ProfileFormatter.beardLabel, ProfileFormatter.beardOptions, beardFormText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setBeardFormSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getBeardFormSelectionIds());
        
		TextView tattooText = (TextView) view.findViewById(R.id.fragment_queryuser_tattoo);
		tattooText.setHint(ProfileFormatter.tattooLabel);
        new ChoiceFieldBinder(ProfileFormatter.tattooLabel, ProfileFormatter.tattooOptions, tattooText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setTattooSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getTattooSelectionIds());
        
		TextView piercingText = (TextView) view.findViewById(R.id.fragment_queryuser_piercing);
		piercingText.setHint(ProfileFormatter.piercingLabel);
        new ChoiceFieldBinder(ProfileFormatter.piercingLabel, ProfileFormatter.piercingOptions, piercingText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setPiercingSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getPiercingSelectionIds());
        
		TextView maritalStateText = (TextView) view.findViewById(R.id.fragment_queryuser_maritalstate);
		maritalStateText.setHint(ProfileFormatter.relationshipLabel);
        new ChoiceFieldBinder(ProfileFormatter.relationshipLabel, ProfileFormatter.relationshipOptions, maritalStateText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setMaritalStateSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getMaritalStateSelectionIds());
		
		TextView livingText = (TextView) view.findViewById(R.id.fragment_queryuser_living);
		livingText.setHint(ProfileFormatter.livingLabel);
        new ChoiceFieldBinder(ProfileFormatter.livingLabel, ProfileFormatter.livingOptions, livingText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setLivingSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getLivingSelectionIds());
		
		TextView childrenText = (TextView) view.findViewById(R.id.fragment_queryuser_children);
		childrenText.setHint(ProfileFormatter.childrenLabel);
        new ChoiceFieldBinder(ProfileFormatter.childrenLabel, ProfileFormatter.childrenOptions, childrenText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setChildrenSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getChildrenSelectionIds());
		
		TextView sexOrientationText = (TextView) view.findViewById(R.id.fragment_queryuser_sexorientation);
		sexOrientationText.setHint(ProfileFormatter.orientationLabel);
        new ChoiceFieldBinder(ProfileFormatter.orientationLabel, ProfileFormatter.orientationOptions, sexOrientationText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setSexOrientationSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getSexOrientationSelectionIds());
        
		TextView smokingText = (TextView) view.findViewById(R.id.fragment_queryuser_smoking);
		smokingText.setHint(ProfileFormatter.smokingLabel);
        new ChoiceFieldBinder(ProfileFormatter.smokingLabel, ProfileFormatter.smokingOptions, smokingText) {
			@Override
			protected void applyValues(int[] ids) {
				queryUserNode.setSmokingSelectionIds(ids);
			}
		}.setSelectedValues(queryUserNode.getSmokingSelectionIds());
        
                
        // interest data
        TextView dataTitle = (TextView) view.findViewById(R.id.fragment_queryuser_interestdata_title);
        // Both interest views are hidden, so the interest data takes no part in this form.
        dataTitle.setVisibility(View.GONE);
        TextView dataText = (TextView) view.findViewById(R.id.fragment_queryuser_interestdata_text);
        dataText.setVisibility(View.GONE);
        
        return view;
    }    

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id so onCreate can reload the query after the fragment is recreated.
		outState.putString(ParamQueryUserNode, queryUserNodeId);
	}

    /**
     * Must be called while the view exists, because getView() is dereferenced at once. It writes
     * into queryUserNode and returns that same instance, not a copy. The multi-choice fields are
     * already in the query, since their binders wrote them when each dialog closed.
     */
    public UserQuery collectQuery() {
    	View view = getView();

        EditText queryNameText = (EditText) view.findViewById(R.id.fragment_queryuser_queryname);
        // An empty name is stored as null.
        queryUserNode.setQueryName(textOrNull(queryNameText.getText()));
        
        SeekBar distanceSlider = (SeekBar) view.findViewById(R.id.fragment_queryuser_distance_slider);
		// The slider can sit anywhere in 0..200. 0 is raised to 10, and 143 is stored as 140.
		int dist = distanceSlider.getProgress();
        if (dist <= 0) dist = 10;
        else if (dist > 200) dist = 200;
		queryUserNode.setMaxDistance(roundToTen(dist));
        
        // data
        EditText nickNameText = (EditText) view.findViewById(R.id.fragment_queryuser_nickname_text);
        queryUserNode.setNickname(textOrNull(nickNameText.getText()));
        
        EditText ageFromText = (EditText) view.findViewById(R.id.fragment_queryuser_agefrom_text);
        try {
            // Only digits and dots survive, and the parsed float is truncated, so "29.9" gives 29.
            // Any exception from cleaning or parsing stores 0 instead.
            String ageFrom = CharFilter.keepChars(textOrNull(ageFromText.getText()), ".0123456789");
            int ageFromInt = (int) Float.parseFloat(ageFrom);                        
        	if(ageFromInt < 0){ageFromInt = 0;} 
        	queryUserNode.setAgeFrom(ageFromInt);
        }
        catch(Exception e)
        {
            queryUserNode.setAgeFrom(0);
        }

        EditText ageToText = (EditText) view.findViewById(R.id.fragment_queryuser_ageto_text);
        try {
        	String ageTo = CharFilter.keepChars(textOrNull(ageToText.getText()), ".0123456789");
            int ageToInt = (int) Float.parseFloat(ageTo);
            // ageFrom is written just above, so this compares against the new value. A maximum
            // above 999, or below the minimum, becomes 999: from 30 and to 25 gives to 999. A
            // parse failure also gives 999.
            if(ageToInt > 999 || ageToInt < queryUserNode.getAgeFrom()){ageToInt = 999;}
            queryUserNode.setAgeTo(ageToInt);            
        }
        catch(Exception e)
        {
            queryUserNode.setAgeTo(999);
        }
        
        EditText heightFromText = (EditText) view.findViewById(R.id.fragment_queryuser_heightfrom_text);        
        try {
        	// Spaces and the unit letters are removed, so "180 cm" parses as 180.0. Unlike age,
        	// the float is kept without truncation. Text such as "1.2.3" fails to parse and stores
        	// 0.
        	String heightFrom = CharFilter.keepChars(textOrNull(heightFromText.getText()), ".0123456789");
            float heightFromInt = Float.parseFloat(heightFrom);
            if(heightFromInt < 0){heightFromInt = 0;}
            queryUserNode.setHeightFrom(heightFromInt);
        }
        catch(Exception e)
        {
            queryUserNode.setHeightFrom(0);
        }
        
        EditText heightToText = (EditText) view.findViewById(R.id.fragment_queryuser_heightto_text);
        try {
        	String heightTo = CharFilter.keepChars(textOrNull(heightToText.getText()), ".0123456789");
            float heightToInt = Float.parseFloat(heightTo);
            // Same rule as age: above 999 or below the new minimum becomes 999.
            if(heightToInt > 999 || heightToInt < queryUserNode.getHeightFrom()){heightToInt = 999;}
            queryUserNode.setHeightTo(heightToInt);
        }
        catch(Exception e) 
        {
            queryUserNode.setHeightTo(999);
        }
        
        EditText weightFromText = (EditText) view.findViewById(R.id.fragment_queryuser_weightfrom_text);
        try {
        	// Weight follows the height rules: "72 kg" becomes 72.0, and a failure stores 0.
        	String weightFrom = CharFilter.keepChars(textOrNull(weightFromText.getText()), ".0123456789");
            float weightFromInt = (float) Float.parseFloat(weightFrom);
            if(weightFromInt < 0){weightFromInt = 0;}
            queryUserNode.setWeightFrom((float) weightFromInt);            
        }
        catch(Exception e)
        {
            queryUserNode.setWeightFrom(0);
        }

        EditText weightToText = (EditText) view.findViewById(R.id.fragment_queryuser_weightto_text);
        try {
        	String weightTo = CharFilter.keepChars(textOrNull(weightToText.getText()), ".0123456789");
            float weightToInt = Float.parseFloat(weightTo);
            if(weightToInt > 999 || weightToInt < queryUserNode.getWeightFrom()){weightToInt = 999;}
            queryUserNode.setWeightTo((float) weightToInt);
        }
        catch(Exception e)
        {
            queryUserNode.setWeightTo(999);
        }

        Spinner orderBySpinner = (Spinner) view.findViewById(R.id.fragment_queryuser_orderby);
        SpinnerAdapter2 adapter = (SpinnerAdapter2) orderBySpinner.getAdapter();
        // Looks up the option from the spinner's selected item id. If no option matches, the
        // keyword loaded with the query is kept.
        SpinnerOption selectedOption = adapter.itemForId(orderBySpinner.getSelectedItemId());
        if (selectedOption != null){
        	if(selectedOption.id == 1) queryUserNode.setKeyword("distance");
        	if(selectedOption.id == 2) queryUserNode.setKeyword("login");
        	if(selectedOption.id == 3) queryUserNode.setKeyword("activity");
        	if(selectedOption.id == 4) queryUserNode.setKeyword("registration");
        }        
        return queryUserNode;
    }
    
    /**
     * Opens the interests activity for a result with its own request code.
     */
    private class InterestsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
	        Intent intent = new Intent(getActivity(), ActivityInterests.class);
	        ArrayList<Integer> selectedIds = null;
	        if (queryUserNode.getInterests() == null) selectedIds = new ArrayList<Integer>();
	        startActivityForResult(intent, 7261);
		}
    }

    /**
     * A CheckableDialog over SpinnerOption items, tied to one TextView. A click opens the dialog;
     * on dismissal the checked ids go to applyValues and are then shown as labels in the view.
     * Subclasses only decide where the ids are stored.
     */
    abstract class ChoiceFieldBinder extends CheckableDialog implements View.OnClickListener {
        private final TextView valueView;
        
        public ChoiceFieldBinder(String fieldTitle, SpinnerOption[] options, TextView valueView) {
        	super(fieldTitle, options);
        	this.valueView = valueView;
            // The field title is shown until setSelectedValues replaces it.
            valueView.setText(fieldTitle);
            valueView.setOnClickListener(this);
        }
        
        /**
         * Linear search over the dialog's items; returns null for an id that is not among the
         * options.
         */
        private String labelForId(int id) {
        	for (SpinnerOption option : (SpinnerOption[]) getItems()) {
        		if (option.getId() == id)
        			return option.getLabel();
        	}
        	return null;
        }
        
        /**
         * Expects a non-null array, since length is read at once. An empty array clears the text
         * so the title shows as a hint. Otherwise labels are joined with ", ", so ids {1, 3} give
         * "label1, label3".
         */
        private void showSelection(int[] id) {
        	if (id.length == 0) {
        		valueView.setText(null);
        		valueView.setHint(getTitle());
        	}
        	else {
        		TextJoiner selectedValues = new TextJoiner(", ");
        		for (int value : id) {
        			selectedValues.append(labelForId(value));
        		}
        		valueView.setText(selectedValues.toString());
        	}
        }
        
        @Override
        public int getValue(Object item) {
        	// Adapts the dialog's untyped items; the dialog rows use toString() for their labels,
        	// while labelForId uses getLabel().
        	return idOf((SpinnerOption) item);
        }
        
        @Override
        public String getLabel(Object item) {
        	return labelOf((SpinnerOption) item);
        }
                
        protected int idOf(SpinnerOption item) {
        	return item.getId();
        }

        protected String labelOf(SpinnerOption item) {
        	return item.toString();
        }
        
		@Override
		public void onDismissed(CheckableDialog dialog) {
			// Stores the selection in the query first, then updates the view, so the query matches
			// what is shown.
			int[] list = super.getSelectedValues();
			applyValues(list);
			showSelection(list);
		}
		
		@Override
		public void setSelectedValues(int[] id) {
			// Updates the text first, then hands the ids to the dialog so it opens with them
			// checked.
			showSelection(id);
			super.setSelectedValues(id);
		}
		
		@Override
		public void onClick(View src) {
			// Uses the clicked view's context to show the dialog.
			show(src.getContext());
		}
		
		protected abstract void applyValues(int[] id);
	}
	
    
    @Override
	public boolean handleNodeChange(String nodeId, MessageType changedNodeType,
			NodeFiler.NodeLocation changedNodeLocation) {
		// Reports false for every node change, whatever the node.
		return false;
	}
	
	@Override
	public String getTitle() {
		// Reads the title from the application's resources.
		return LookooApplication.getAppResources().getString(R.string.activity_queryuser_title); 
	}
	
    private class DistanceSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int dist, boolean fromUser) {
			// While dragging, only the label shows the rounded value; the thumb moves freely until
			// release.
			if (distanceText != null) {
				int distance = roundToTen(dist);
				distanceText.setText((distance) + " km");
			}				
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// do nothing
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the thumb snaps to the rounded value, so 87 becomes 90. setProgress fires
			// onProgressChanged again with 90, which keeps the label the same.
			int distance = roundToTen(seekBar.getProgress());
			distanceText.setText((distance) + " km");
			seekBar.setProgress(distance);
		}		
	}

    /**
     * Shows a bare number while the field has focus and adds the unit when focus leaves.
     * collectQuery strips the unit again before parsing.
     */
    public class UnitFocusListener implements View.OnFocusChangeListener
	{

		private final String unit;
		
		public UnitFocusListener(String unit)
		{
			this.unit = unit;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) 
		{
			EditText myEditText = (EditText) v;

			// -1 marks "no number". The minus sign is filtered out, so no parse can produce a
			// negative value; only a failure leaves -1.
			int value = -1;
			try 
			{
				String raw = CharFilter.keepChars(myEditText.getText().toString(), ".0123456789");
				value = (int) Float.parseFloat(raw);
			}
			catch (Exception e) {}

			// Text with no parseable number, such as "" or "cm", is cleared and gets no unit.
			if(value < 0)
			{
				// no number entered
				myEditText.setText("");
				return;
			}
			
			// "175 cm" becomes "175" on focus, and "175" becomes "175 cm" on blur. Decimals are
			// truncated, so "72.5" becomes "72 kg" and collectQuery reads 72.
			if(hasFocus) // onFocus remove unit
			{
				myEditText.setText(value + "");
			}
			else // lostFocus add unit
			{
				myEditText.setText(value + " " + unit);
			}
		}
	}
}
