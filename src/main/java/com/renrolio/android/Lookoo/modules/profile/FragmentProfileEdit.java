/*
 * Lets the user edit one profile: the user config node, its personals node, a profile photo and a
 * link to a favourite-interests list. onCreate loads the config and personals as temp nodes, and
 * onCreateView fills the form through bindProfile. onPause reads the form back through collectForm
 * and saves personals as a temp node. Listeners change single parts directly: contact modes,
 * birthday, nickname checks, unit fields and a photo from the camera or gallery, which arrives in
 * onResume or onActivityResult and is copied into the file store's temp directory. commitTemp
 * promotes the temp nodes, and discardTemp removes them.
 */
package com.renrolio.android.Lookoo.modules.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;
import com.renrolio.android.Lookoo.provider.CameraImageContentProvider;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import unnamed.CameraImageCapture;
import unnamed.ContactModeChooser;
import unnamed.ContactModeViewHolder;
import unnamed.FileHasher;
import unnamed.FileUtil;
import unnamed.GalleryImageFetcher;
import unnamed.ImageItem;
import unnamed.MessageType;
import unnamed.MultiChoiceDialog;
import unnamed.NodeFiler;
import unnamed.PersonalsData;
import unnamed.ProfileFormatter;
import unnamed.RelationList;
import unnamed.SectionedNameFormatter;
import unnamed.SpinnerAdapter2;
import unnamed.SpinnerOption;
import unnamed.TextUtil;
import unnamed.TimestampParser;
import unnamed.UserConfig;
import unnamed.ContactMode;
import unnamed.ActivityModule;
import unnamed.CharFilter;

/**
 * The instance is retained across configuration changes (see onCreate), so userConfig, personals
 * and the listener objects survive while the view is rebuilt by onCreateView and bindProfile.
 */
public class FragmentProfileEdit extends Fragment implements ActivityModule {

	/**
	 * Produces the contact mode indicator.
	 */
	private ContactModeViewHolder contactModes;
	
	/**
	 * User information being displayed.
	 */
	private UserConfig userConfig;
	
	/**
	 * Personal information being displayed.
	 */
	private PersonalsData personals;
	
	/**
	 * Id of the user config node shown.
	 */
	private String userNodeId;
	
	/**
	 * Reference to the current lookoo application instance.
	 */
	private LookooApplication application;
	
	/**
	 * Listener for gender selection. */
	private final GenderSelectionListener genderListener = new GenderSelectionListener();
	/**
	 * Listener to birthyday selection.
	 */
	private final BirthdayPickerListener birthdayListener = new BirthdayPickerListener();
	/**
	 * Listener for birthday clear.
	 */
	private final ClearBirthdayListener clearBirthdayListener = new ClearBirthdayListener();
	/**
	 * Listener for interest marking.
	 */
	private final InterestsClickListener interestsListener = new InterestsClickListener();
	
	/**
	 * Handler for camera image capture.
	 */
	private static CameraImageCapture cameraCapture;
	
	/**
	 * Handler for gallery image selection.
	 */
	private static GalleryImageFetcher galleryPicker;

	/**
	 * Every field starts null, and the real values are set in onCreate, which reads the node id
	 * from the arguments. Create instances through newInstance so those arguments exist.
	 */
	public FragmentProfileEdit() {
		super();
		application = null;
		userNodeId = null;
		userConfig = null;
		personals = null;
		contactModes = null;
	}
	
	/**
	 * Stores the node id in the arguments bundle, which the framework keeps when it recreates the
	 * fragment. onCreate throws if neither the arguments nor the saved state hold this id.
	 */
	public static FragmentProfileEdit newInstance(String userId) {
		FragmentProfileEdit fragment = new FragmentProfileEdit();
		Bundle args = new Bundle();
		args.putString(ARG_USERCONFIGNODE, userId);
		fragment.setArguments(args);
		return(fragment);
	}
	
	/**
	 * One bundle key serves both the creation arguments and onSaveInstanceState, so onCreate reads
	 * the node id from either source under the same name.
	 */
	private static final String ARG_USERCONFIGNODE = "ParamUserNode54677643";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not destroyed on rotation, so onCreate runs once per instance and
        // the loaded nodes stay in memory across recreations of the activity.
        setRetainInstance(true);
        application = (LookooApplication) getActivity().getApplication();
        Bundle args = getArguments();
        if(args != null) {
        	userNodeId = args.getString(ARG_USERCONFIGNODE);
        }
        // Saved state is read after the arguments, so when both hold an id the saved one wins.
        if(savedInstanceState != null) {
        	userNodeId = savedInstanceState.getString(ARG_USERCONFIGNODE);
        }
        // Without a node id nothing can be loaded, so creation fails at once instead of leaving an
        // empty editor.
        if(userNodeId == null) {
        	throw new IllegalArgumentException("No userconfignode given.");
        }
        LookooApplication app = (LookooApplication)getActivity().getApplication();
        // The config is fetched in EnsureTempWrite mode. commitTemp later looks the same key up in
        // Temp mode and commits whatever it finds there.
        userConfig = (UserConfig) app.getNodeInMode(userNodeId, MessageType.UserConfig, LookooApplication.FetchMode.EnsureTempWrite);
        // If no config is found, personals stays null as well. bindProfile and collectForm then
        // return early and the form stays unfilled.
        if(userConfig != null) {
        	personals = (PersonalsData) app.getNodeInMode(userConfig.getPersonalsId(), MessageType.Personals, LookooApplication.FetchMode.EnsureTempWrite);
        	// With no stored personals node, a new empty one is created under the config's
        	// personals id. Form edits then get saved under the key that commitTemp and
        	// discardTemp use.
        	if(personals == null) {
        		personals = new PersonalsData();
        		personals.setKey(userConfig.getPersonalsId());
        	}
        }
        setHasOptionsMenu(true);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View result = inflater.inflate(R.layout.fragment_profileedit, container, false);
		
		bindProfile(personals, result);
		
		return(result);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Saving on every pause writes the current form into the temp personals node, so edits are
		// kept when the screen is left, even before commitTemp runs.
		saveFormState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// cameraCapture is static, so it survives recreation of the fragment while the camera app
		// is in front. If a file was already captured, it is stored with kind 'c'. The field is
		// then cleared so neither this method nor onActivityResult saves the file a second time.
		if (cameraCapture != null) {
			File savedFile = cameraCapture
					.getCapturedFile();
			if (savedFile != null) {
				saveCapturedImage(savedFile, 'c');
				cameraCapture = null;
			}
		}
	}
	
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saving the node id lets onCreate find it again when the fragment is rebuilt from saved
    	// state.
    	outState.putString(ARG_USERCONFIGNODE, userNodeId);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera result is checked first. When it yields a file, the method returns, so the
		// gallery picker is not asked about the same result.
		if (cameraCapture != null) {
			File capturedFile = cameraCapture.onActivityResult(
					requestCode, resultCode, data);
			if (capturedFile != null) {
				saveCapturedImage(capturedFile, 'c');
				cameraCapture = null;
				return;
			}
		}
		
		// A gallery image is stored with kind 'g'. The picker is cleared only when it returns a
		// file; a null result leaves it set until startGalleryPick replaces it.
		if(galleryPicker != null) {
			File capturedFile = galleryPicker.onActivityResult(requestCode, resultCode, data);
			if(capturedFile != null) {
				saveCapturedImage(capturedFile, 'g');
				galleryPicker = null;
			}
		}
	}
    
    /**
     * Save captured image into node-participating file storage.
     * 
	 * @param img Captured image.
	 * @param kind Kind of capturing.
	 */
	private void saveCapturedImage(File img, char kind) {
		// A null or already removed source file is ignored with no message, so calling this a
		// second time for the same moved file does nothing.
		if((img == null) || (!img.exists())) {
			return;
		}
		LookooApplication app = (LookooApplication) getActivity().getApplication();
    	NodeFiler filer = app.getFileStore();
    	// If personals already points to a temp image item, that item's base name is reused as the
    	// key, so a new capture overwrites the same image node. Otherwise the application supplies
    	// a fresh key.
    	ImageItem item = (ImageItem) app.getNodeInMode(personals.getImageKey(), MessageType.Image, LookooApplication.FetchMode.Temp);
    	String key = (item == null) ? app.getImageNodeKey() : item.getBaseName();
    	try {
    		// A new ImageItem replaces the fetched one, so only the key carries over. All metadata
    		// comes from the new file.
    		item = new ImageItem();
    		item.setKey(key);
    		item.setDominionId(app.getDominionConfig().getId());
    		item.setReferNodeId(userNodeId);
    		item.setCreated(new Date(System.currentTimeMillis()));
    		item.setKind(kind);
    		// The extension is lower-cased before the comparison, so both JPEG and jpeg end up
    		// stored as jpg, while png stays png.
    		String suffix = FileUtil.getExtension(img).toLowerCase();
    		item.setExtension(suffix);
    		if("jpeg".equals(item.getExtension())) {
    			item.setExtension("jpg");
    		}
    		String hash;
			// If hashing fails the save goes on, and the item is stored with a null checksum.
			try {
				hash = FileHasher.hashFile(img);
				item.setChecksum(hash);
			} catch (IOException e) {
				e.printStackTrace();
				item.setChecksum(null);
			}
    		// The file name comes from the item. bindProfile and commitTemp rebuild the same path
    		// from the temp directory and getFileName to find this copy again.
    		File dst = new File(filer.getTmpDir(), item.getFileName());
    		app.getLogger().debug("Save captured image file from '" + img + "' to '" + dst + "'.");
    		filer.copyFile(img, dst);
    		// The source is deleted after copying, and the size is then taken from the copy in the
    		// temp directory.
    		img.delete();
    		item.setSize(dst.length());
    		app.getLogger().debug("Save captured image info");
    		// The image node is saved before personals points to it, and personals is saved
    		// straight away, so the new image key is kept even if the form is never saved again.
    		app.saveTempNode(item);
			personals.setImageKey(item.getBaseName());
			app.saveTempNode(personals);
			
			// Shows the copied file in the photo view at once.
			app.loadSyncImage(dst, true, (ImageView) getView().findViewById(R.id.fragment_user_photo),
					1024);
    	} catch (IOException e) {
    		// If copying fails, the temp node under the chosen key is removed, and the photo view
    		// falls back to the default person drawable.
    		app.getLogger().error("Unable copy captured image from '" + img + "': " + e);
    		Toast.makeText(getContext(), "Kann Bild nicht speichern.", Toast.LENGTH_SHORT).show();
    		
    		if(key != null) {
    			try {
    				filer.removeTempNode(key);
    			} catch(IOException secondThrowable) {
    				app.getLogger().error("Unable to delete image file: " + secondThrowable);

    			}
    		}
    		
    		ImageView photoView = (ImageView) getView().findViewById(R.id.fragment_user_photo);
    		photoView.setImageResource(R.drawable.social_person);
    		getView().invalidate();
    	}
	}
	
	/**
	 * Bind something from a favinterests node.
	 * 
	 * @param favInterestsNode Node containing fav interests.
	 * @param view View having the fav interests field.
	 */
	private void bindInterests(String favInterestsNode, View view) {
		// Only personals and view are checked. A missing relation list is passed to
		// SectionedNameFormatter as null.
		if((personals == null) || (view == null)) {
			return;
		}
		LookooApplication app = (LookooApplication) getActivity().getApplication();
		
		RelationList relations = (RelationList) app.getNodeInMode(favInterestsNode, MessageType.Relations, LookooApplication.FetchMode.EnsureTempRead);
		TextView interestText = (TextView) view.findViewById(R.id.fragment_user_interestdata_text);
		SpannableString title = SectionedNameFormatter.format(app.loadInterests(),relations);
		// A null or empty formatted result is replaced by a single space, so the field never holds
		// empty text.
		interestText.setText((title == null || title.length() <= 0) ? " " : title);
	}
	
	/**
	 * Bind profile description to some view.
	 * 
	 * @param user User to fetch into view.
	 * @param view View where fields are to be filled.
	 */
	private void bindProfile(PersonalsData user, View view) {
		LookooApplication app = (LookooApplication) getActivity().getApplication();
		
		// onCreate can leave userConfig or personals null, and the view is null after detaching.
		// In any of these cases only a debug line is logged and the form stays as inflated.
		if((view == null) || (userConfig == null) || (user == null)) {
			app.getLogger().debug("Fragment profile: user=" + user + ", view=" + view);
			return;
		}
		
		ImageView cameraImage = (ImageView) view.findViewById(R.id.fragment_user_image_camera);
		// The camera icon is shown and wired only when the device reports a camera feature. The
		// gallery and remove icons below are always wired.
		if(getActivity() != null && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			cameraImage.setOnClickListener(new CameraClickListener());
			cameraImage.setVisibility(View.VISIBLE);
		} else {
			cameraImage.setVisibility(View.GONE);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.fragment_user_image_gallery);
		imageView.setOnClickListener(new GalleryClickListener());
		imageView = (ImageView) view.findViewById(R.id.fragment_user_image_remove);
		imageView.setOnClickListener(new RemovePhotoListener());
		
		ImageView photoView = (ImageView) view.findViewById(R.id.fragment_user_photo);
		if(photoView != null) {
			// The photo is looked up in three steps. First a temp image item, such as a capture
			// that is not yet committed, is loaded from its file in the temp directory. Next the
			// committed image node is loaded under its key with the "|P" suffix. Otherwise, or on
			// an IOException, the default person drawable is shown.
			if(user.getImageKey() != null) {
				try {
					ImageItem imageItem = (ImageItem) app.getNodeInMode(user.getImageKey(), MessageType.Image, LookooApplication.FetchMode.Temp);
					if(imageItem != null) {
						app.loadSyncImage(new File(app.getFileStore().getTmpDir(), imageItem.getFileName()),
								true, photoView, 1024);
					} else {
						imageItem = (ImageItem) app.getNode(user.getImageKey(), MessageType.Image);
						if(imageItem != null) {
							app.loadImage(user.getImageKey() + "|P", imageItem, photoView, 1024);
						} else {
					    	photoView.setImageResource(R.drawable.social_person);
						}
					}
				} catch(IOException e) {
					e.printStackTrace();
			    	photoView.setImageResource(R.drawable.social_person);
				}
			} else {
		    	photoView.setImageResource(R.drawable.social_person);
			}
		}
		
		View contactView = view.findViewById(R.id.view_user_contactmodes);
		// A new contact mode holder in EditOn mode is built on each bind and replaces the previous
		// one. Clicking a mode opens showModePicker, whose dismiss handler rebinds this holder.
		contactModes = contactView == null ? null : new ContactModeViewHolder(contactView, ContactModeViewHolder.EditMode.EditOn) {
			@Override
			public void onModeClicked(ContactMode status) {
				showModePicker(status);
			}
		};
		if(contactModes != null) {
			contactModes.bind(userConfig);
		}
		
		ProfileFormatter formatter = new ProfileFormatter(user);
		
		// Text fields are filled only when a value exists. The nickname focus listener is
		// installed only then, and it holds the normalized text so an invalid entry can be put
		// back.
		if(user.getNickname() != null) {
			final EditText nickEdit = (EditText) view.findViewById(R.id.fragment_user_nickname_text);
			String normal = TextUtil.normalizeText(user.getNickname());
			nickEdit.setText(normal);
			nickEdit.setOnFocusChangeListener(new NicknameFocusListener(normal));
		}
		if(user.getNotice() != null) {
			EditText text = (EditText) view.findViewById(R.id.fragment_user_notice_text);
			text.setText(user.getNotice().trim());
		}
		Spinner genderSpinner = (Spinner) view.findViewById(R.id.fragment_user_gender);
		genderSpinner.setPrompt(ProfileFormatter.genderLabel);
		// Every spinner follows this pattern: an adapter is built from a label and an options
		// list, positionForId maps the stored id to a row, and the selection is set only for a
		// position above 0. Any result of 0 or below leaves the adapter's first row selected.
		SpinnerAdapter2 adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.genderLabel, ProfileFormatter.genderOptions);
		genderSpinner.setAdapter(adapter);
		int i = adapter.positionForId(user.getGender());
		if(i > 0) genderSpinner.setSelection(i);
		// The gender listener is attached after the initial selection. It shows or hides the beard
		// spinner whenever a selection is reported.
		genderSpinner.setOnItemSelectedListener(genderListener);
		
		// The birthday button always opens the picker. The remove icon is visible only when a
		// birthday is set, and the button then shows the formatter's age text.
		if(user.getBirthday() != null) {
			Button btn = (Button) view.findViewById(R.id.fragment_user_birthday);
			btn.setText(formatter.ageText());
			btn.setOnClickListener(birthdayListener);
			ImageView delbtn = (ImageView) view.findViewById(R.id.fragment_user_birthday_remove);
			delbtn.setOnClickListener(clearBirthdayListener);
			delbtn.setVisibility(View.VISIBLE);
		} else {
			Button btn = (Button) view.findViewById(R.id.fragment_user_birthday);
			btn.setText(null);
			btn.setOnClickListener(birthdayListener);
			ImageView delbtn = (ImageView) view.findViewById(R.id.fragment_user_birthday_remove);
			delbtn.setOnClickListener(clearBirthdayListener);
			delbtn.setVisibility(View.GONE);
		}
		
		// Height and weight get a UnitFocusListener only when the formatter returns text for them.
		// An empty field keeps no such listener.
		if(formatter.heightText() != null) {
			EditText heightView = (EditText) view.findViewById(R.id.fragment_user_height);
			heightView.setOnFocusChangeListener(new UnitFocusListener("cm"));
			heightView.setText(formatter.heightText());
		}
		if(formatter.weightText() != null) {
			EditText weightView = (EditText) view.findViewById(R.id.fragment_user_weight);
			weightView.setOnFocusChangeListener(new UnitFocusListener("kg"));
			weightView.setText(formatter.weightText());
		}
		
		Spinner colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_haircolor);
		colorSpinner.setPrompt(ProfileFormatter.hairColorLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.hairColorLabel, ProfileFormatter.hairColorOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getHairColor());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_hairlength);
		colorSpinner.setPrompt(ProfileFormatter.hairLengthLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.hairLengthLabel, ProfileFormatter.hairLengthOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getHairLength());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_eyecolor);
		colorSpinner.setPrompt(ProfileFormatter.eyeColorLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.eyeColorLabel, ProfileFormatter.eyeColorOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getEyeColor());
		if(i > 0) colorSpinner.setSelection(i);

		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_beardform);
		colorSpinner.setPrompt(ProfileFormatter.hairLengthLabel);
		// Gender id 2 hides the beard spinner at bind time. GenderSelectionListener applies the
		// same rule on later changes, and collectForm stores -1 as the beard value for that
		// gender.
		if(user.getGender() == 2) {
			colorSpinner.setVisibility(View.GONE);
		} else {
			colorSpinner.setVisibility(View.VISIBLE);
		}
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.beardLabel, ProfileFormatter.beardOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getBeard());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_tattoo);
		colorSpinner.setPrompt(ProfileFormatter.hairLengthLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.tattooLabel, ProfileFormatter.tattooOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getTattoo());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_piercing);
		colorSpinner.setPrompt(ProfileFormatter.hairLengthLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.piercingLabel, ProfileFormatter.piercingOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getPiercing());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_maritalstate);
		colorSpinner.setPrompt(ProfileFormatter.relationshipLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.relationshipLabel, ProfileFormatter.relationshipOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getMaritalState());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_living);
		colorSpinner.setPrompt(ProfileFormatter.livingLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.livingLabel, ProfileFormatter.livingOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getLiving());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_children);
		colorSpinner.setPrompt(ProfileFormatter.childrenLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.childrenLabel, ProfileFormatter.childrenOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getChildren());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_sexorientation);
		colorSpinner.setPrompt(ProfileFormatter.orientationLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.orientationLabel, ProfileFormatter.orientationOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getOrientation());
		if(i > 0) colorSpinner.setSelection(i);
		
		colorSpinner = (Spinner) view.findViewById(R.id.fragment_user_smoking);
		colorSpinner.setPrompt(ProfileFormatter.smokingLabel);
		adapter = new SpinnerAdapter2(getActivity(),ProfileFormatter.smokingLabel, ProfileFormatter.smokingOptions);
		colorSpinner.setAdapter(adapter);
		i = adapter.positionForId(user.getSmoking());
		if(i > 0) colorSpinner.setSelection(i);
		
		TextView interestView = (TextView) view.findViewById(R.id.fragment_user_interestdata_text);
		interestView.setOnClickListener(interestsListener);
		// The interests list node key is the value returned by getFavoriteInterestsId(); handleNodeChange,
		// commitTemp and discardTemp use the same key.
		bindInterests(userConfig.getFavoriteInterestsId(), view);
		
		if(user.getTel() != null) {
			EditText text = (EditText) view.findViewById(R.id.fragment_user_tel_text);
			text.setText(user.getTel());
		}
		if(user.getEmail() != null) {
			EditText text = (EditText) view.findViewById(R.id.fragment_user_email_text);
			text.setText(user.getEmail());
		}
		if(user.getWeb() != null) {
			EditText text = (EditText) view.findViewById(R.id.fragment_user_web_text);
			text.setText(user.getWeb());
		}
		
		// Requested because several children may have changed visibility above.
		view.requestLayout();
	}
	
	/**
	 * Show picker for user contact mode.
	 * 
	 * @param status Status to pick initial value. Null means pick none.
	 */
	private void showModePicker(ContactMode status) {
		// The picker offers these six modes. The user's current modes are preselected below.
		ContactMode[] statuses = new ContactMode[] { ContactMode.Meet,
				ContactMode.Friends, ContactMode.Flirt, ContactMode.Affair,
				ContactMode.NotDisturb, ContactMode.Invisible };
		ContactModeChooser chooser = new ContactModeChooser(getContext(), statuses, ContactModeChooser.Subject.Self) {
			// On dismiss, the selected codes become modes, are stored in userConfig and saved as a
			// temp node through the application field from onCreate. The indicator is then rebound
			// so it shows the new set.
			@Override
			public void onDismissed(MultiChoiceDialog<ContactMode> dlg) {
				ContactMode[] states = ContactMode.fromCodes(dlg.getSelectedValues());
				userConfig.setContactModes(states);
				application.saveTempNode(userConfig);
				if(contactModes != null) {
					contactModes.bind(userConfig);
				}
			}
		};
		chooser.setReadOnly(false);
		chooser.setSelectedItems(userConfig.getContactModes());
		chooser.show(getContext());
	}
	
	/**
	 * Fetch normalized text from an editable.
	 * 
	 * @param editable Editable to fetch text from.
	 * @return Normalized text, or null if there is no editable or the text is empty.
	 */
	private static String textOrNull(Editable editable) {
		// A null editable, or text that normalizes to an empty string, gives null, so a blank
		// field clears the stored value in collectForm.
		if(editable == null) return(null);
		String text = TextUtil.normalizeText(editable.toString());
		if(text.length() == 0) return(null);
		return(text);
	}
	
	/**
	 * A nickname must neither parse as a timestamp nor contain the app name.
	 */
	private static boolean isValidNickname(String text) {
		// Null counts as valid, so an empty nickname field is never rejected here.
		if(text == null) {
			return(true);
		}
		// parseTimestamp returns -1 when the text is not a timestamp. Any other value means the
		// nickname reads as one and is rejected.
		long timestamp = TimestampParser.parseTimestamp(text);
		if(timestamp != -1L) {
			return(false);
		}
		// Only ASCII letters are kept and then lower-cased before the search, so separators,
		// digits and case cannot hide the word. For example "Look-OO 7" becomes "LookOO", then
		// "lookoo", and is rejected.
		String normal = CharFilter.keepChars(text,"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
		normal = normal.toLowerCase();
		int forbid = normal.indexOf("lookoo");
		return(forbid < 0);
	}
	
	/**
	 * Listener for gender selection. This widget controls visibility of the
	 * beardform field: it is shown for male and hidden for female.
	 * 
	 */
	class GenderSelectionListener implements AdapterView.OnItemSelectedListener {
		/**
		 * The row id is mapped back to its option. Id 1 shows the beard spinner, id 2 hides it,
		 * and any other id leaves its visibility as it is.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Adapter adapter = parent.getAdapter();
			if(adapter instanceof SpinnerAdapter2) {
				SpinnerAdapter2 customAdapter = (SpinnerAdapter2) adapter;
				SpinnerOption opt = customAdapter.itemForId(id);
				if(opt.id == 1) {
					Spinner spinner = (Spinner) getView().findViewById(
							R.id.fragment_user_beardform);
					spinner.setVisibility(View.VISIBLE);
				}
				if(opt.id == 2) {
					Spinner spinner = (Spinner) getView().findViewById(
						R.id.fragment_user_beardform);
					spinner.setVisibility(View.GONE);
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	
	/**
	 * Listener for birthday picking. This is a two staged listener: 1. onClick,
	 * called when the form has been clicked. This pops up a dialog displaying
	 * the date picker dialog. 2. onDateSet, called when the user closes the
	 * date picking dialog. The date previously set is replaced by the
	 * newly chosen one.
	 *
	 */
	class BirthdayPickerListener implements DatePickerDialog.OnDateSetListener,
			View.OnClickListener {
		@Override
		public void onClick(View view) {
			final FragmentActivity activity = getActivity();
			
			if(activity == null) {
				/* if the view state is not yet set up, we propably got a ghost call.
				 * So just ignore this event. */
				return;
			}
			
			Calendar cal = Calendar.getInstance();
			// clear() removes leftover time fields before the stored birthday is set, so the
			// dialog opens on that exact day.
			if(personals.getBirthday() != null) {
				cal.clear();
				cal.setTime(personals.getBirthday());
			} else {
				/* default to twenty years old using user */
				cal.add(Calendar.YEAR, -20);
			}
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg = new DatePickerDialog(activity, this, year,
					month, day);
			// The picker cannot go past the present; onDateSet checks this again.
			dlg.getDatePicker().setMaxDate(System.currentTimeMillis()); // don't
			// take
			// birthday
			// in
			// advance
			dlg.setTitle(R.string.activity_dialog_birthdate_label);
			dlg.show();
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			final Activity activity = getActivity();
			
			if(activity == null) {
				/* if the view state is not yet set up, we propably got a ghost call.
				 * So just ignore this event. */
				return;
			}
			
			// clear() followed by set() gives midnight of the chosen day with no time-of-day left
			// over from the current time.
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(year, monthOfYear, dayOfMonth);
			Date date = cal.getTime();
			// A date after now is refused with a toast, and the birthday is left unchanged.
			if (cal.after(Calendar.getInstance())) {
				Toast.makeText(getActivity(),R.string.activity_profile_edit_birthdate_forbidden_toast, Toast.LENGTH_LONG).show();
			} else {
				// Only the in-memory personals object changes here. It is written to the temp node
				// at the next saveFormState.
				personals.setBirthday(date);
				// The button and remove icon are found through the activity rather than the
				// fragment view, and they are updated on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProfileFormatter formatter = new ProfileFormatter(personals);
						
						Button btn = (Button) activity.findViewById(R.id.fragment_user_birthday);
						btn.setText(formatter.ageText());
						ImageView delbtn = (ImageView) activity.findViewById(R.id.fragment_user_birthday_remove);
						delbtn.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}
	
	/**
	 * Listener to clear a birthday. This hides the birthday remove button
	 * and clears the birthday text. It also clears the birthday as set in the
	 * {@link PersonalsData} user object.
	 *
	 */
	class ClearBirthdayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final Activity activity = getActivity();
			
			if(activity == null) {
				/* if the view state is not yet set up, we propably got a ghost call.
				 * So just ignore this event. */
				return;
			}
			
			// The cast fixes the argument's static type to Date. Like a new birthday, the cleared
			// value is saved only by the next saveFormState.
			personals.setBirthday((Date) null);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Button btn = (Button) activity.findViewById(R.id.fragment_user_birthday);
					btn.setText(null);
					ImageView delbtn = (ImageView) activity.findViewById(R.id.fragment_user_birthday_remove);
					delbtn.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Clears the image key, saves personals as a temp node at once and removes the temp image
	 * through the file store, where a failure is only logged. The default person drawable is shown
	 * even when no image was set.
	 */
	class RemovePhotoListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(personals == null) {
				return;
			}
			LookooApplication app = (LookooApplication) getActivity().getApplication();
			String imageKey = personals.getImageKey();
			if(imageKey != null) {
				personals.setImageKey(null);
				app.saveTempNode(personals);
				try {
					app.getFileStore().removeTempNode(imageKey);
				} catch(IOException e) {
					app.getLogger().error("Unable to delete image file: " + e);

				}
			}
			ImageView view = (ImageView) getView().findViewById(R.id.fragment_user_photo);
			view.setImageResource(R.drawable.social_person);
			getView().invalidate();
		}
	}
	/**
	 * Rewrites a numeric field on every focus change: dots and digits are kept, parsed as a float
	 * and truncated to an int. For example "72.8 kg" becomes "72.8", then 72, and shows "72" while
	 * focused and "72 kg" after focus is lost. Any exception during extraction or parsing leaves
	 * num at -1, and the field is emptied.
	 */
	public class UnitFocusListener implements View.OnFocusChangeListener {
		private final String unitSuffix;
		
		public UnitFocusListener(String suffix) {
			this.unitSuffix = suffix;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText text = (EditText) v;
			String value = textOrNull(text.getText());
			
			/* Extract number */
			int num = -1;
			try {
				float floatval = Float.parseFloat(CharFilter.keepChars(value, ".0123456789"));
				num = (int) floatval;
			} catch(Exception ignored) {
			}
			
			if(num < 0) {
				text.setText("");
			} else {
				if(hasFocus) {
					text.setText("" + num);
				} else {
					text.setText("" + num + " " + unitSuffix);
				}
			}
		}
	}
	
	/**
	 * Focus listener that restores the original nickname when the entered one
	 * is not allowed.
	 * 
	 */
	public class NicknameFocusListener implements View.OnFocusChangeListener {
		private final String originalText;
		
		public NicknameFocusListener(String _originalText) {
			originalText = _originalText;
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus is checked, so the user can type freely while editing.
			if(hasFocus) {
				return;
			}
			
			EditText text = (EditText) v;
			String value = textOrNull(text.getText());
			LookooApplication app = (LookooApplication) getActivity().getApplication();
			
			// Super users skip the check. For anyone else an invalid nickname is replaced by the
			// text from bind time, and a toast is shown.
			if((!app.isSuperUser()) && (!isValidNickname(value))) {
				text.setText(originalText);
				Toast.makeText(getActivity(),R.string.activity_profile_edit_nickname_forbidden_toast,Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Listener for fav interest edit. This dives into the interest edit activity.
	 *
	 */
	class InterestsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			
			if(activity == null) {
				/* if the view state is not yet set up, we propably got a ghost call.
				 * So just ignore this event. */
				return;
			}
			
			LookooApplication app = (LookooApplication) activity.getApplication();
			// The list id comes from the application's user config. handleNodeChange rebinds the
			// interests text when that list changes.
			UserConfig config = app.getUserConfig();
			
			String favList = config.getFavoriteInterestsId();
			if(favList == null) {
				Toast.makeText(getActivity(),"Interessen markieren nicht m\u00f6glich.",Toast.LENGTH_LONG).show();
			} else {
				ActivityInterests.start(activity, favList, true);
			}
		}
	}
	
	class GalleryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startGalleryPick();
		}
	}
	
	
	
	/**
	 * Directly start image capture by camera.
	 */
	private void startCameraCapture() {
		LookooApplication app = (LookooApplication) getActivity().getApplication();
		// The capture object is kept in the static field so onResume and onActivityResult can
		// collect the file after the camera returns. Camera and gallery use the same target file
		// name.
		cameraCapture = new CameraImageCapture(
				CameraImageContentProvider.CONTENT_URI, getActivity(),
				app.getLogger(), "lookooprofile.jpg");
		cameraCapture.captureImage();
	}
	
	/**
	 * Fetch image from gallery.
	 */
	private void startGalleryPick() {
		LookooApplication app = (LookooApplication) getActivity().getApplication();
		// Like the camera capture, the picker lives in a static field until onActivityResult gets
		// a file from it.
		galleryPicker = new GalleryImageFetcher(getActivity(), app.getLogger(), "lookooprofile.jpg");
		galleryPicker.fetchImage();
	}
	
	
	class CameraClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startCameraCapture();
		}
	}
	
	/**
	 * Check current view state and save evtl changed fields into persistent state.
	 */
	private void saveFormState() {
		// Does nothing without a view or personals. Called from onPause and at the start of
		// commitTemp, so the temp personals node holds the latest form state.
		View view = getView();
		if((view != null) && (personals != null)) {
			collectForm(view);
			LookooApplication app = (LookooApplication) getActivity().getApplication();
			app.saveTempNode(personals);
		}
	}
	
	/**
	 * Assign current view state to internal compound model representation.
	 * @param view Editor view.
	 */
	public void collectForm(View view) {
		if((view == null) || (personals == null)) {
			System.err.println("Fragment profile without user=" + personals + " or view=" + view);
			return;
		}
		
		EditText nickText;
		nickText = (EditText) view.findViewById(R.id.fragment_user_nickname_text);
		String nick = textOrNull(nickText.getText());
		// An invalid nickname becomes null here with no message. Unlike NicknameFocusListener, no
		// super-user exemption applies.
		if(nick == null || (!isValidNickname(nick))) {
			personals.setNickname(null);
		} else {
			// Line breaks become spaces before trimming, so "Ann\nMarie " is stored as "Ann
			// Marie".
			nick = nick.replace('\n',' ').replace('\r',' ').trim();
			personals.setNickname(nick);
		}
		
		EditText noticeText = (EditText) view.findViewById(R.id.fragment_user_notice_text);
		String notice = textOrNull(noticeText.getText());
		personals.setNotice(notice);
		
		Spinner genderSpinner = (Spinner) view.findViewById(R.id.fragment_user_gender);
		// Every spinner is read back the same way: the selected row id is mapped to its option
		// through itemForId. A null option leaves the value in personals unchanged.
		long selectedGenderItem = genderSpinner.getSelectedItemId();
		SpinnerAdapter2 genderAdapter = (SpinnerAdapter2) genderSpinner.getAdapter();
		SpinnerOption selectedGenderOption = genderAdapter.itemForId(selectedGenderItem);
		if(selectedGenderOption != null) {
			personals.setGender(selectedGenderOption.id);
		}
		
		Button birthdayField = (Button) view.findViewById(R.id.fragment_user_birthday);
		
		EditText heightText = (EditText) view.findViewById(R.id.fragment_user_height);
		// Only dots and digits are parsed, so "180 cm" gives 180.0 and "1.80 m" gives 1.8. An
		// empty field or a text that does not parse stores 0.0.
		try {
			personals.setHeight(Float.parseFloat(CharFilter.keepChars(textOrNull(heightText.getText()), ".0123456789")));
		} catch(Exception e) {
			personals.setHeight(0.0F);
		}
		
		EditText weightText = (EditText) view.findViewById(R.id.fragment_user_weight);
		try {
			personals.setWeight(Float.parseFloat(CharFilter.keepChars(textOrNull(weightText.getText()), ".0123456789")));
		} catch(Exception e) {
			personals.setWeight(0.0F);
		}
		
		Spinner hairColorSpinner = (Spinner) view.findViewById(R.id.fragment_user_haircolor);
		long hairColorPos = hairColorSpinner.getSelectedItemId();
		SpinnerAdapter2 optionAdapter = (SpinnerAdapter2) hairColorSpinner.getAdapter();
		SpinnerOption hairColorOption = optionAdapter.itemForId(hairColorPos);
		if(hairColorOption != null) {
			personals.setHairColor(hairColorOption.id);
		}
		Spinner hairLengthSpinner = (Spinner) view.findViewById(R.id.fragment_user_hairlength);
		long hairLengthPos = hairLengthSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) hairLengthSpinner.getAdapter();
		SpinnerOption hairLengthOption = optionAdapter.itemForId(hairLengthPos);
		if(hairLengthOption != null) {
			personals.setHairLength(hairLengthOption.id);
		}
		
		Spinner eyeColorSpinner = (Spinner) view.findViewById(R.id.fragment_user_eyecolor);
		long eyeColorPos = eyeColorSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) eyeColorSpinner.getAdapter();
		SpinnerOption eyeColorOption = optionAdapter.itemForId(eyeColorPos);
		if(eyeColorOption != null) {
			personals.setEyeColor(eyeColorOption.id);
		}
		
		Spinner beardformSpinner = (Spinner) view.findViewById(R.id.fragment_user_beardform);
		long beardformPos = beardformSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) beardformSpinner.getAdapter();
		SpinnerOption beardformOption = optionAdapter.itemForId(beardformPos);
		if(beardformOption != null) {
			personals.setBeard(beardformOption.id);
		}
		// For gender id 2 the beard is forced to -1, whatever the hidden spinner shows.
		if(personals.getGender() == 2) {
			personals.setBeard(-1);
		}
		
		Spinner tattooSpinner = (Spinner) view.findViewById(R.id.fragment_user_tattoo);
		long tattooPos = tattooSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) tattooSpinner.getAdapter();
		SpinnerOption tattooOption = optionAdapter.itemForId(tattooPos);
		if(tattooOption != null) {
			personals.setTattoo(tattooOption.id);
		}
		
		Spinner piercingSpinner = (Spinner) view.findViewById(R.id.fragment_user_piercing);
		long piercingPos = piercingSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) piercingSpinner.getAdapter();
		SpinnerOption piercingOption = optionAdapter.itemForId(piercingPos);
		if(piercingOption != null) {
			personals.setPiercing(piercingOption.id);
		}
		
		Spinner maritalSpinner = (Spinner) view.findViewById(R.id.fragment_user_maritalstate);
		long maritalPos = maritalSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) maritalSpinner.getAdapter();
		SpinnerOption maritalOption = optionAdapter.itemForId(maritalPos);
		if(maritalOption != null) {
			personals.setMaritalState(maritalOption.id);
		}
		
		Spinner livingSpinner = (Spinner) view.findViewById(R.id.fragment_user_living);
		long livingPos = livingSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) livingSpinner.getAdapter();
		SpinnerOption livingOption = optionAdapter.itemForId(livingPos);
		if(livingOption != null) {
			personals.setLiving(livingOption.id);
		}
		
		Spinner childrenSpinner = (Spinner) view.findViewById(R.id.fragment_user_children);
		long childrenPos = childrenSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) childrenSpinner.getAdapter();
		SpinnerOption childrenOption = optionAdapter.itemForId(childrenPos);
		if(childrenOption != null) {
			personals.setChildren(childrenOption.id);
		}
		
		Spinner orientationSpinner = (Spinner) view.findViewById(R.id.fragment_user_sexorientation);
		long orientationPos = orientationSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) orientationSpinner.getAdapter();
		SpinnerOption orientationOption = optionAdapter.itemForId(orientationPos);
		if(orientationOption != null) {
			personals.setOrientation(orientationOption.id);
		}
		
		Spinner smokingSpinner = (Spinner) view.findViewById(R.id.fragment_user_smoking);
		long smokingPos = smokingSpinner.getSelectedItemId();
		optionAdapter = (SpinnerAdapter2) smokingSpinner.getAdapter();
		SpinnerOption smokingOption = optionAdapter.itemForId(smokingPos);
		if(smokingOption != null) {
			personals.setSmoking(smokingOption.id);
		}
		
		TextView interestView = (TextView) view.findViewById(R.id.fragment_user_interestdata_text);
		
		EditText telText = (EditText) view.findViewById(R.id.fragment_user_tel_text);
		String tel = textOrNull(telText.getText());
		personals.setTel(tel);
		
		EditText emailText = (EditText) view.findViewById(R.id.fragment_user_email_text);
		String email = textOrNull(emailText.getText());
		personals.setEmail(email);
		
		EditText webText = (EditText) view.findViewById(R.id.fragment_user_web_text);
		String web = textOrNull(webText.getText());
		if(web == null) {
			personals.setWeb(null);
		} else {
			String lower = web.toLowerCase();
			if((!lower.startsWith("http://")) && (!lower.startsWith("https://"))) {
				web = "http://" + web;
			}
			personals.setWeb(web);
		}
		
	}
	/**
	 * Always true, so the form never blocks closing.
	 */
	public boolean canClose() {
		return(true);
	}
	@Override
	public boolean handleNodeChange(String key, MessageType type, NodeFiler.NodeLocation location) {
		boolean handled = false;
		
		// Only a change to the favourite-interests list is handled, by rebinding its text. True
		// tells the caller the change was taken. The key must be non-null because equals is called
		// on it.
		if((userConfig != null) && (key.equals(userConfig.getFavoriteInterestsId()))) {
			bindInterests(userConfig.getFavoriteInterestsId(), getView());
			handled = true;
		}
		
		return(handled);
	}
	@Override
	public String getTitle() {
		return(LookooApplication.getAppResources().getString(R.string.activity_profileedit_title));
	}
	public void commitTemp() throws IOException {
		LookooApplication app = (LookooApplication) getActivity().getApplication();
		
		app.getLogger().debug("Committing temp personals, favorites, images");
		// The form is saved first, so the temp personals node holds the latest edits before
		// anything is committed.
		saveFormState();
		app.logTempFiles();
		
		if(userNodeId == null) {
			return;
		}
		
		// A temp config is committed. Without one, the committed config is read only to find the
		// keys of its child nodes, and if neither exists nothing more is done.
		UserConfig config = (UserConfig) app.getNodeInMode(userNodeId, MessageType.UserConfig, LookooApplication.FetchMode.Temp);
		if(config != null) {
			app.getLogger().debug("Commit temp user config.");
			app.commitNode(config);
		} else {
			config = (UserConfig) app.getNode(userNodeId, MessageType.UserConfig);
			if(config == null) {
				return;
			}
		}
		
		// The favourite-interests list is committed only if a temp version exists.
		RelationList favInterests = (RelationList) app.getNodeInMode(config.getFavoriteInterestsId(), MessageType.Relations, LookooApplication.FetchMode.Temp);
		if(favInterests != null) {
			app.getLogger().debug("Commit temp favorite interests.");
			app.commitNode(favInterests);
		}
		
		PersonalsData persons = (PersonalsData) app.getNodeInMode(config.getPersonalsId(), MessageType.Personals, LookooApplication.FetchMode.Temp);
		if(persons != null) {
			// For a temp image, the file is copied from the temp directory to the file store's
			// directory for that image before the node is committed. If the file is missing, the
			// image key on personals is cleared, so committed personals does not point to an image
			// without a file.
			ImageItem image = (ImageItem) app.getNodeInMode(persons.getImageKey(), MessageType.Image, LookooApplication.FetchMode.Temp);
			if(image != null) {
				app.getLogger().debug("Commit temp image.");
				File src = new File(app.getFileStore().getTmpDir(), image.getFileName());
				if(src.exists()) {
					File dst = new File(app.getFileStore().dirFor(image), image.getFileName());
					app.getLogger().debug("Commit temp image, copy imagefile from '" + src + "' to '" + dst + "'.");
					FileUtil.copyFile(src,dst);
					app.commitNode(image);
				} else {
					app.getLogger().debug("Commit temp image, no imagefile.");
					persons.setImageKey(null);
				}
			}
			app.getLogger().debug("Commit temp personals.");
			// Personals is committed last, after its image. An IOException from the copy above
			// stops the method before this step.
			app.commitNode(persons);
		}
	}
	
	public void discardTemp() {
		LookooApplication app = (LookooApplication) getActivity().getApplication();
		
		app.getLogger().debug("Deleting temp userconfig, personals, images");
		
		app.logTempFiles();
		
		// Removes the nodes under the same keys that commitTemp uses. Nulling the fields
		// afterwards turns bindProfile, collectForm and saveFormState into no-ops for this
		// instance.
		if(userConfig != null) {
			app.getLogger().debug("Delete temp userconfig.");
			app.removeNodeById(userConfig.getKey());
			app.getLogger().debug("Delete temp favinterests.");
			app.removeNodeById(userConfig.getFavoriteInterestsId());
			userConfig = null;
		}
		if(personals != null) {
			app.getLogger().debug("Delete temp personals.");
			app.removeNodeById(personals.getKey());
			app.getLogger().debug("Delete temp image.");
			app.removeNodeById(personals.getImageKey());
			personals = null;
		}
		
		// Logged a second time so the temp files before and after removal can be compared.
		app.logTempFiles();
	}

}
