/*
 * Lets a resident edit their profile and save it through the ProfileSetWs web service. The profile
 * covers email, phones, the SMS number, subscription switches, preferred contact method, bulletin
 * wall settings, utility billing statement type and four vehicle slots. Two Resident objects are
 * kept: the original as loaded and a clone that every widget listener writes into, and the back
 * handler compares the two to decide whether to ask before discarding. Saving from the options
 * menu first checks vehicle years, the preferred contact method and the email, then runs
 * ProfileSetTask off the main thread. On success the task updates stored preferences, then either
 * forces a logout (when the SMS phone changed for a verification-code user) or notifies the target
 * fragment and pops the back stack; failures surface in onCancelled or an information dialog. Both
 * residents go into the saved state so edits survive re-creation.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Resident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.OnBackClickListener;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.ProfilePMEmailDigest;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.ProfilePreferredMethodOfContact;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.ProfileUBStatementType;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common.WebServiceErrorCode;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ProfileSetWs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnBackClickListener so the host can route back presses to onBackClicked, which
 * decides between leaving at once and asking to discard edits.
 */
public class ProfileEditFragment extends Fragment implements OnBackClickListener 
{
    public static final String FRAGMENT_NAME = "profile_edit_fragment";
	/**
	 * Key for the unedited resident, used both in the arguments built by newInstance and in the
	 * saved instance state, so onCreate can read it from either bundle with one lookup.
	 */
	private static final String BUNDLE_KEY_ORIGINAL_RESIDENT = "original_resident";
	/**
	 * Key for the edited copy; only onSaveInstanceState writes it, so a fresh fragment's arguments
	 * never contain it and onCreate falls back to cloning the original.
	 */
	private static final String BUNDLE_KEY_EDITED_RESIDENT = "edited_resident";
	
    /**
     * Snapshot of the resident as loaded. It is compared with the edited copy on back and after a
     * save, to detect unsaved edits and email or SMS phone changes, and it is the source for the
     * utility billing display.
     */
    private Resident mOriginalResident;
    /**
     * Working copy that every text watcher, switch, spinner and dropdown listener writes into; it
     * is the object sent to the web service on save.
     */
    private Resident mEditedResident;
    /**
     * The save task currently in flight, if any; a new save cancels and replaces it, and onStop
     * cancels it.
     */
    private ProfileSetTask mProfileSetTask;
    /**
     * Reset to false when each save starts and set to true only after a successful save whose
     * email differs from the original ignoring case; the value is handed to ProfileEditCallback.
     */
    private boolean mShouldShowEmailChangedMessage = false;
    
    /**
     * Implemented by the target fragment to learn that a save finished; the flag says whether the
     * email changed so the caller can show its own notice.
     */
    interface ProfileEditCallback
    {
    	void onProfileEditCompleted(boolean shouldShowEmailChangedMessage);
    }

	/**
	 * Stores the resident as a Serializable argument under the original key only; a null resident
	 * is allowed, because onCreate then substitutes an empty Resident.
	 */
	public static ProfileEditFragment newInstance(Resident currentResident)
	{
		ProfileEditFragment profileEditFragment = new ProfileEditFragment();
		
        Bundle bundle=new Bundle();
        bundle.putSerializable(BUNDLE_KEY_ORIGINAL_RESIDENT, currentResident);
        profileEditFragment.setArguments(bundle);
        
        return profileEditFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment;
        // without it the save action never appears and onOptionsItemSelected never sees it.
        this.setHasOptionsMenu(true);
        
        // A re-created fragment reads both residents back from its saved state, so the edits
        // survive; a new one reads the original from its arguments.
        final Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        // When there are neither saved state nor arguments, both residents stay null here and the
        // fallbacks below build an empty original and its clone.
        if (state != null)
        {
        	mOriginalResident = (Resident) state.getSerializable(BUNDLE_KEY_ORIGINAL_RESIDENT);
        	
        	// The key is checked first because bundles built by newInstance carry only the
        	// original resident.
        	if (state.containsKey(BUNDLE_KEY_EDITED_RESIDENT))
        	{
        		mEditedResident = (Resident) state.getSerializable(BUNDLE_KEY_EDITED_RESIDENT);
        	}
        }
        
        // An empty Resident keeps the rest of the fragment free of null checks on
        // mOriginalResident.
        if (mOriginalResident == null)
        {
        	mOriginalResident = new Resident();
        }
        
        // Filling empty vehicle slots happens before the clone below, so the edited copy is taken
        // from a resident that has all four; onCreateView and the save checks read the vehicles
        // without null checks on this basis.
        if (mOriginalResident.getVehicle1() == null)
        {
        	mOriginalResident.setVehicle1(new Vehicle());
        }

        if (mOriginalResident.getVehicle2() == null)
        {
        	mOriginalResident.setVehicle2(new Vehicle());
        }

        if (mOriginalResident.getVehicle3() == null)
        {
        	mOriginalResident.setVehicle3(new Vehicle());
        }

        if (mOriginalResident.getVehicle4() == null)
        {
        	mOriginalResident.setVehicle4(new Vehicle());
        }
        
        // The edit copy is cloned from the original only when the saved state or the arguments do
        // not already carry one. Both objects then start equal, which the back-button check
        // relies on.
        if (mEditedResident == null)
        {
        	// The clone must be a separate object, since listeners mutate mEditedResident while
        	// mOriginalResident has to keep the loaded values for the back-button and post-save
        	// comparisons.
        	mEditedResident = mOriginalResident.clone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        
        // Read once here and used only for visibility choices: preferred contact method, concierge
        // section and the vehicle sections.
        final ResidentProfile residentProfile = Common.getResidentProfile(getActivity());
        
        // Email
        View section_email = rootView.findViewById(R.id.section_fragment_profile_edit_email);
        // Every section includes the same list-item layout, so the shared child ids are looked up
        // inside each section view; searching rootView directly would return the first section's
        // widgets every time.
        final TextInputLayout texLayoutEmail = section_email.findViewById(R.id.input_list_item_edit_text);
        texLayoutEmail.setHint(getString(R.string.email));
        
        final TextView editEmail = section_email.findViewById(R.id.txt_list_item_edit_text);
        editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Text is set before the watcher is added, so filling in the stored email neither writes
        // it back to the resident nor runs the validation below.
        editEmail.setText(mEditedResident.getEmail());
        editEmail.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Every keystroke copies the text into the edited resident before validation, so
				// an invalid email is still held in the model; the save handler is what blocks it.
				mEditedResident.setEmail(s.toString());

				// An empty field shows no inline error; only non-empty text is checked, and the
				// save handler checks the email again on its own.
				if (mEditedResident.getEmail() != null && mEditedResident.getEmail().length() > 0)
				{
					if (Formatter.isValidEmail(mEditedResident.getEmail()))
					{
						// Clearing the error text and then disabling the error also removes the
						// space the layout reserves for the error line.
						texLayoutEmail.setError(null);
						texLayoutEmail.setErrorEnabled(false);
					}
					else
					{
						texLayoutEmail.setErrorEnabled(true);
						texLayoutEmail.setError(getString(R.string.invalid_email));
					}
				}
				else
				{
					texLayoutEmail.setError(null);
					texLayoutEmail.setErrorEnabled(false);
				}
			}
		});
        
        // Phone 1
		View section_phone_1 = rootView.findViewById(R.id.section_fragment_profile_edit_phone_1);
		// A phone section is shown only when its label has text; the label must be non-null, since
		// length() is called on it directly.
		section_phone_1.setVisibility(mEditedResident.getPhoneLabel1().length() > 0 ? View.VISIBLE : View.GONE);

		TextInputLayout inputPhone1 = section_phone_1.findViewById(R.id.input_list_item_edit_text);
		inputPhone1.setHint(mEditedResident.getPhoneLabel1().toLowerCase(Locale.US));

		final EditText edit_phone_1 = section_phone_1.findViewById(R.id.txt_list_item_edit_text);
		edit_phone_1.setInputType(InputType.TYPE_CLASS_PHONE);
		// The formatting watcher goes on before setText so that both the initial value and later
		// typing are reformatted; the plain watcher added afterwards then stores the formatted
		// text, punctuation included.
		edit_phone_1.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		edit_phone_1.setText(PhoneNumberUtils.formatNumber(mEditedResident.getPhone1()));
		edit_phone_1.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Stores the displayed text, with whatever separators the formatter inserted, not
				// a digits-only number.
				mEditedResident.setPhone1(s.toString());
			}
		});

		// Phone 2
		View section_phone_2 = rootView.findViewById(R.id.section_fragment_profile_edit_phone_2);
		// Same rule as phone 1: the section is hidden when the second label is empty, and that
		// label must be non-null.
		section_phone_2.setVisibility(mEditedResident.getPhoneLabel2().length() > 0 ? View.VISIBLE : View.GONE);

		TextInputLayout inputPhone2 = section_phone_2.findViewById(R.id.input_list_item_edit_text);
		inputPhone2.setHint(mEditedResident.getPhoneLabel2().toLowerCase(Locale.US));

		final EditText edit_phone_2 = section_phone_2.findViewById(R.id.txt_list_item_edit_text);
		edit_phone_2.setInputType(InputType.TYPE_CLASS_PHONE);
		edit_phone_2.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// The stored number is formatted for display; the watcher below writes the formatted text
		// back into phone 2.
		edit_phone_2.setText(PhoneNumberUtils.formatNumber(mEditedResident.getPhone2()));
		edit_phone_2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.setPhone2(s.toString());
			}
		});

		// Phone 3
		View section_phone_3 = rootView.findViewById(R.id.section_fragment_profile_edit_phone_3);
		// Same visibility rule as phones 1 and 2, applied to the third label.
		section_phone_3.setVisibility(mEditedResident.getPhoneLabel3().length() > 0 ? View.VISIBLE : View.GONE);

		TextInputLayout inputPhone3 = section_phone_3.findViewById(R.id.input_list_item_edit_text);
		inputPhone3.setHint(mEditedResident.getPhoneLabel3().toLowerCase(Locale.US));

		final EditText edit_phone_3 = section_phone_3.findViewById(R.id.txt_list_item_edit_text);
		edit_phone_3.setInputType(InputType.TYPE_CLASS_PHONE);
		edit_phone_3.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// The display is formatted before the storing watcher is attached, so loading the value
		// does not change the edited resident.
		edit_phone_3.setText(PhoneNumberUtils.formatNumber(mEditedResident.getPhone3()));
		edit_phone_3.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.setPhone3(s.toString());
			}
		});

        // SMS Phone number
        View section_phone_sms = rootView.findViewById(R.id.section_fragment_profile_edit_phone_sms);
        
        TextInputLayout phoneSMS = section_phone_sms.findViewById(R.id.input_list_item_edit_text);
        phoneSMS.setHint(getString(R.string.profile_phone_sms));
        
        final EditText edit_phone_sms = section_phone_sms.findViewById(R.id.txt_list_item_edit_text);
        edit_phone_sms.setInputType(InputType.TYPE_CLASS_PHONE);
        edit_phone_sms.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Same ordering as the phone fields: the formatting watcher is attached, the stored SMS
        // number is formatted and shown, and only then does the storing watcher start copying
        // edits.
        edit_phone_sms.setText(PhoneNumberUtils.formatNumber(mEditedResident.getSMSPhoneNumber()));
        edit_phone_sms.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// The formatted text is stored here; the success path later strips it to digits
				// before saving it in the shared preferences.
				mEditedResident.setSMSPhoneNumber(s.toString());
			}
		});
		
		// SMS Opt-in 
		View section_allow_sms = rootView.findViewById(R.id.section_fragment_profile_edit_sms);
		// The opt-in row is hidden when the resident asks to hide the SMS option; otherwise it is
		// visible.
		section_allow_sms.setVisibility(mEditedResident != null && mEditedResident.hideSMSOption() ? View.GONE : View.VISIBLE);

		SwitchCompat switch_fragment_profile_edit_allow_sms = rootView.findViewById(R.id.switch_fragment_profile_edit_allow_sms);
		// The switch shows the inverse of the opt-out flag, and it is set before its listener
		// exists so the initial state is not written back.
		switch_fragment_profile_edit_allow_sms.setChecked(mEditedResident != null && !mEditedResident.isOptOutOfSMS());
		switch_fragment_profile_edit_allow_sms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            // The inversion is kept on the way back: checking the switch clears the opt-out flag,
            // and unchecking sets it.
            mEditedResident.setIsOptOutOfSMS(!isChecked);
        });
		// Thumb and track tints come from ColorManager's state lists; the same pair is applied to
		// each switch on this screen.
		switch_fragment_profile_edit_allow_sms.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
		switch_fragment_profile_edit_allow_sms.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));
		
        // Preferred Method of Contact
        View section_pmoc = rootView.findViewById(R.id.section_fragment_profile_edit_preferred_moc);
        // The section's visibility follows the same profile flag that the save handler uses to
        // decide whether a missing contact method is an error.
        section_pmoc.setVisibility(residentProfile.shouldShowPreferredMoC() ? View.VISIBLE : View.GONE);
        
        // Set the title
        TextView lblPMoC = section_pmoc.findViewById(R.id.title_list_item_spinner);
        lblPMoC.setText(getString(R.string.profile_moc));

        // Spinner
        final String[] methodOfContactList = getResources().getStringArray(R.array.profile_preferred_method_of_contact);
        // The stored enum is turned into its display string and looked up in the resource array;
        // indexOf returns -1 when no entry matches, which the next lines handle.
        int currentLocation = Arrays.asList(methodOfContactList).indexOf(Formatter.fromMethodOfContactToString(getActivity(), mEditedResident.getPreferredMoC()));
        
        ArrayAdapter<String> adapMoC = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, methodOfContactList);
        adapMoC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        Spinner spinnerMoC = section_pmoc.findViewById(R.id.spinner_list_item_spinner);
        spinnerMoC.setAdapter(adapMoC);
        // A missing match falls back to the first entry. Spinner reports its selection to the
        // listener once laid out, so the edited resident is rewritten with the parsed form of
        // whichever entry is shown.
        spinnerMoC.setSelection((currentLocation >= 0 && currentLocation < methodOfContactList.length) ? currentLocation : 0);
        spinnerMoC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) 
			{
				// The bounds guard keeps a stray position from indexing past the array.
				if (methodOfContactList.length > pos && pos >= 0)
				{
					// The selected display string is converted back into the enum through
					// Formatter, the reverse of the lookup above.
					mEditedResident.setPreferredMoC(Formatter.fromStringToMethodOfContact(getActivity(), methodOfContactList[pos]));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});
        
		// Bulletin Board Wall Display Name
		View section_wall_display_name = rootView.findViewById(R.id.section_fragment_profile_edit_wall_display_name);
		// Visibility is set here regardless of the layout's own default, so the wall display name
		// row is always shown.
		section_wall_display_name.setVisibility(View.VISIBLE);

		TextInputLayout wallDisplayName = section_wall_display_name.findViewById(R.id.input_list_item_edit_text);
		wallDisplayName.setHint(getString(R.string.profile_wall_display_name));

		final TextView editWallDisplayName = section_wall_display_name.findViewById(R.id.txt_list_item_edit_text);
		editWallDisplayName.setInputType(InputType.TYPE_CLASS_TEXT);
		// Initial text is set before the watcher is attached, so loading it does not write the
		// same value back into the resident.
		editWallDisplayName.setText(mEditedResident.getWallDisplayName());
		editWallDisplayName.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.setWallDisplayName(s.toString());
			}
		});

		// Bulletin Board Email Option
		final View section_wall_email_option = rootView.findViewById(R.id.section_fragment_profile_edit_bb_email_notification);
		// The wall email digest row is also forced visible, like the display name row above.
		section_wall_email_option.setVisibility(View.VISIBLE);

		TextInputLayout emailOption = section_wall_email_option.findViewById(R.id.input_list_item_edit_text);
		emailOption.setHint(getString(R.string.profile_wall_email_option));
		
		// Daily and Weekly get their own labels; any other digest value, None included, shows the
		// "none" label.
		String emailOptionText = getString(R.string.none);
		if (mEditedResident != null && mEditedResident.getPMEmailDigest() == ProfilePMEmailDigest.Daily)
		{
			emailOptionText = getString(R.string.daily);
		}
		else if (mEditedResident != null && mEditedResident.getPMEmailDigest() == ProfilePMEmailDigest.Weekly)
		{
			emailOptionText =  getString(R.string.weekly);
		}
		TextInputEditText editEmailOption = section_wall_email_option.findViewById(R.id.txt_list_item_edit_text);
		editEmailOption.setText(emailOptionText);

		// One listener serves the field, its layout and the whole section, so a tap anywhere in
		// the row opens the same dropdown.
		View.OnClickListener onClickEmailOption = view ->
        {
            // Display email options (none, daily, weekly)
            ArrayList<String> listEmailOption = new ArrayList<>();

            // The empty first entry stands for "none"; option ids 0, 1 and 2 follow list order,
            // and the range check below matches these three entries.
            listEmailOption.add("");
            listEmailOption.add(getString(R.string.daily));
            listEmailOption.add(getString(R.string.weekly));

            IconActionDropDown iconActionDropdown = new IconActionDropDown(getActivity());
            iconActionDropdown.setOptions(listEmailOption);
            iconActionDropdown.setTitle(getString(R.string.profile_wall_email_option));
            iconActionDropdown.setOnOptionSelectedListener((sender, optionText, optionId) -> {
                // Selections outside ids 0 to 2, or with null text, are ignored and leave the
                // digest unchanged.
                if ((optionId >= 0 && optionId <= 2) && optionText != null)
                {
                    String optionName = getString(R.string.none);

                    // Matching uses the same localized strings that filled the list, ignoring
                    // case; the empty first entry matches neither and falls to None.
                    if (optionText.compareToIgnoreCase(getString(R.string.daily)) == 0)
                    {
                        mEditedResident.setPMEmailDigest(ProfilePMEmailDigest.Daily);
                        optionName = getString(R.string.daily);
                    }
                    else if (optionText.compareToIgnoreCase(getString(R.string.weekly)) == 0)
                    {
                        mEditedResident.setPMEmailDigest(ProfilePMEmailDigest.Weekly);
                        optionName = getString(R.string.weekly);
                    }
                    else
                    {
                        mEditedResident.setPMEmailDigest(ProfilePMEmailDigest.None);
                    }

                    // The field is looked up again inside the section rather than captured, which
                    // gives the same widget as editEmailOption.
                    TextInputEditText editEmailOption1 = section_wall_email_option.findViewById(R.id.txt_list_item_edit_text);
                    editEmailOption1.setText(optionName);
                }

            });
            iconActionDropdown.showOptionsDialog();
        };
		
		// Making the field non-focusable stops the keyboard from opening, so a tap reaches the
		// click listener and shows the dropdown instead of a text cursor.
		editEmailOption.setFocusable(false);
		editEmailOption.setClickable(true);
		editEmailOption.setOnClickListener(onClickEmailOption);
		
		emailOption.setFocusable(false);
		emailOption.setClickable(true);		
		emailOption.setOnClickListener(onClickEmailOption);
		section_wall_email_option.setClickable(true);
		section_wall_email_option.setOnClickListener(onClickEmailOption);

		// Allow PMs from Bulletin Wall
		SwitchCompat switch_fragment_profile_edit_allow_pms = rootView.findViewById(R.id.switch_fragment_profile_edit_allow_pms_from_wall);
		// Checked state comes from the edited resident before the listener is set, so loading does
		// not write back.
		switch_fragment_profile_edit_allow_pms.setChecked(mEditedResident != null && mEditedResident.allowPMsFromWall());
		switch_fragment_profile_edit_allow_pms.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            // Hides the keyboard first so it does not stay open over the switches after leaving a
            // text field.
            mEditedResident.setAllowPMsFromWall(isChecked);
        });
		switch_fragment_profile_edit_allow_pms.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
		switch_fragment_profile_edit_allow_pms.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

		// Each info button opens a dialog with an empty title and a note from string resources; it
		// does not change any setting.
		rootView.findViewById(R.id.btn_fragment_profile_edit_voice_calls_info)
				.setOnClickListener(view -> Common.createInformationDialog(getActivity(), "", getString(R.string.profile_voice_call_subscription_notes)));

		SwitchCompat switch_fragment_profile_edit_allow_opt_in_voice = rootView.findViewById(R.id.switch_fragment_profile_edit_allow_opt_in_voice);
		// Same pattern as the other switches: the initial state is read from the edited resident,
		// and the listener writes toggles straight back.
		switch_fragment_profile_edit_allow_opt_in_voice.setChecked(mEditedResident != null && mEditedResident.isSubscribeToVoiceCalls());
		switch_fragment_profile_edit_allow_opt_in_voice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedResident.setSubscribeToVoiceCalls(isChecked);
        });
		switch_fragment_profile_edit_allow_opt_in_voice.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
		switch_fragment_profile_edit_allow_opt_in_voice.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

		rootView.findViewById(R.id.btn_fragment_profile_edit_email_info)
				.setOnClickListener(view -> Common.createInformationDialog(getActivity(), "", getString(R.string.profile_email_subscription_notes)));

		SwitchCompat switch_fragment_profile_edit_email_opt_in = rootView.findViewById(R.id.switch_fragment_profile_edit_email_opt_in);
		// The email subscription switch mirrors isSubscribeToEmails and writes back through
		// setSubscribeToEmails.
		switch_fragment_profile_edit_email_opt_in.setChecked(mEditedResident != null && mEditedResident.isSubscribeToEmails());
		switch_fragment_profile_edit_email_opt_in.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());
            mEditedResident.setSubscribeToEmails(isChecked);
        });
		switch_fragment_profile_edit_email_opt_in.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
		switch_fragment_profile_edit_email_opt_in.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

		// Push notification state comes from the system, not from the resident, and is not part of
		// the saved profile.
		boolean allowPushNotifications = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();

		rootView.findViewById(R.id.btn_fragment_profile_edit_push_notifications).setOnClickListener(view -> {
            Intent intent = new Intent();
            // A "package:" URI naming this app is what ACTION_APPLICATION_DETAILS_SETTINGS needs
            // to open this app's own settings page, where notifications can be turned on or off.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(uri);
            startActivity(intent);
        });

		SwitchCompat switch_fragment_profile_edit_push_notifications = rootView.findViewById(R.id.switch_fragment_profile_edit_push_notifications);
		switch_fragment_profile_edit_push_notifications.setChecked(allowPushNotifications);
		// The switch is display-only; the state changes through system settings, and onResume
		// reads it again when the user comes back.
		switch_fragment_profile_edit_push_notifications.setEnabled(false);
		switch_fragment_profile_edit_push_notifications.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
		switch_fragment_profile_edit_push_notifications.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

		// Show the concierge options only if neither the concierge nor its preferences are hidden
		View section_email_concierge = rootView.findViewById(R.id.section_fragment_profile_edit_email_concierge);
		// Both profile flags must be false for the concierge section to show.
		section_email_concierge.setVisibility(!residentProfile.shouldHideConcierge() && !residentProfile.shouldHideConciergePreferences() ? View.VISIBLE : View.GONE);

		rootView.findViewById(R.id.btn_fragment_profile_edit_email_concierge_info)
				.setOnClickListener(view -> Common.createInformationDialog(getActivity(), "", getString(R.string.profile_email_concierge_notes)));
		
		SwitchCompat switch_fragment_profile_edit_email_concierge = rootView.findViewById(R.id.switch_fragment_profile_edit_email_concierge);
		// The initial state comes from the edited resident before the listener is attached, so the
		// confirmation dialog does not open on load.
		switch_fragment_profile_edit_email_concierge.setChecked(mEditedResident != null && mEditedResident.shouldUpdateConciergePreferenceEmail());
		switch_fragment_profile_edit_email_concierge.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Common.hideSoftKeyboard(getActivity());

            // The confirmation opens only when the switch turns on while the model still says off.
            // Turning it off, or any other change, goes straight to the model.
            if (isChecked && !mEditedResident.shouldUpdateConciergePreferenceEmail())
            {
                Common.createWarningDialog(
                        getActivity(),
                        getString(R.string.profile_email_concierge_confirm_title),
                        getString(R.string.profile_email_concierge_confirm_message),
                        getString(R.string.label_continue),
                        getString(android.R.string.cancel),
                        (dialog, which) -> {
                            // On Continue the switch is already checked, so setChecked(true)
                            // changes nothing and does not call this listener again; the model is
                            // then set to true.
                            buttonView.setChecked(true);
                            mEditedResident.setShouldUpdateConciergePreferenceEmail(true);
                        },
                        (dialog, which) -> {
                            // Unchecking here calls this listener again with isChecked false,
                            // which takes the else branch and writes false; the explicit setter
                            // then writes false a second time.
                            buttonView.setChecked(false);
                            mEditedResident.setShouldUpdateConciergePreferenceEmail(false);
                            dialog.cancel();
                        });
            }
            else
            {
                mEditedResident.setShouldUpdateConciergePreferenceEmail(isChecked);
            }
        });
		switch_fragment_profile_edit_email_concierge.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
		switch_fragment_profile_edit_email_concierge.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        // Utility Billing Statement Type
        View section_ub = rootView.findViewById(R.id.section_fragment_profile_edit_ub);

        // Display the UB Statement selection
		section_ub.setVisibility(mOriginalResident.isUBProperty() ? View.VISIBLE : View.GONE);

        // The default type is shown only when the stored type is Unknown and the resident has not
        // changed it. For example, Unknown with no recorded change shows the default's label,
        // while Unknown after a change shows the label for Unknown.
        final boolean useDefaultUBStatementType = mOriginalResident.getUBStatementType() == ProfileUBStatementType.Unknown &&
                !mOriginalResident.hasChangedUBStatementType();
        // The displayed text is built from the original resident; the edited copy changes only
        // when the user picks an option.
        final String ubStatementType = Formatter.fromUBStatementTypeToString(getContext(),
                useDefaultUBStatementType ? mOriginalResident.getUBStatementTypeDefault() : mOriginalResident.getUBStatementType());

        TextInputEditText editUBStatementType = section_ub.findViewById(R.id.txt_list_item_edit_text);
        editUBStatementType.setText(ubStatementType);

        TextInputLayout inputUBStatementType = section_ub.findViewById(R.id.input_list_item_edit_text);
        inputUBStatementType.setHint(getString(R.string.profile_ub_title));

		final View.OnClickListener onClickListenerUBStatementType = view ->
        {
            // Options are read from resources on each tap; the guard below accepts ids 0 to 3,
            // which matches a list of four entries.
            final List<String> listUBStatementType = Arrays.asList(getResources().getStringArray(R.array.profile_utility_billing_statement_type));

            // Display the utility billing statement type options
            IconActionDropDown iconActionDropdown = new IconActionDropDown(getActivity());
            iconActionDropdown.setOptions(listUBStatementType);
            iconActionDropdown.setTitle(getString(R.string.profile_ub_title));
            iconActionDropdown.setOnOptionSelectedListener((sender, optionText, optionId) -> {
                if ((optionId >= 0 && optionId <= 3) && optionText != null)
                {
                    // The chosen display string is parsed back into the enum through Formatter and
                    // stored on the edited copy; the field then shows the chosen text as is.
                    mEditedResident.setUBStatementType(Formatter.fromStringToUBStatementType(getActivity(), optionText));

                    TextInputEditText editUBStatementType1 = section_ub.findViewById(R.id.txt_list_item_edit_text);
                    editUBStatementType1.setText(optionText);
                }
            });
            iconActionDropdown.showOptionsDialog();
        };

        // Same non-focusable, clickable setup as the wall email row, so the field, its layout and
        // the section all open the dropdown.
        section_ub.findViewById(R.id.txt_list_item_edit_text).setFocusable(false);
        section_ub.findViewById(R.id.txt_list_item_edit_text).setClickable(true);
        section_ub.findViewById(R.id.txt_list_item_edit_text).setOnClickListener(onClickListenerUBStatementType);
        section_ub.findViewById(R.id.input_list_item_edit_text).setFocusable(false);
        section_ub.findViewById(R.id.input_list_item_edit_text).setClickable(true);
        section_ub.findViewById(R.id.input_list_item_edit_text).setOnClickListener(onClickListenerUBStatementType);
        section_ub.setClickable(true);
        section_ub.setOnClickListener(onClickListenerUBStatementType);

		// These references are read without null checks, relying on onCreate having filled all
		// four vehicle slots before the edited copy was cloned.
		Vehicle vehicle1 = mEditedResident.getVehicle1();
		Vehicle vehicle2 = mEditedResident.getVehicle2();
		Vehicle vehicle3 = mEditedResident.getVehicle3();
		Vehicle vehicle4 = mEditedResident.getVehicle4();

		View atg_section_car1 = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1);
		View atg_section_car2 = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2);
		View atg_section_car3 = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3);
		View atg_section_car4 = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4);
		// Show the vehicle sections only for the primary resident
		atg_section_car1.setVisibility(residentProfile.isPrimaryResident() ? View.VISIBLE : View.GONE);
		atg_section_car2.setVisibility(residentProfile.isPrimaryResident() ? View.VISIBLE : View.GONE);
		atg_section_car3.setVisibility(residentProfile.isPrimaryResident() ? View.VISIBLE : View.GONE);
		atg_section_car4.setVisibility(residentProfile.isPrimaryResident() ? View.VISIBLE : View.GONE);

		rootView.findViewById(R.id.lbl_fragment_profile_edit_vehicle).setVisibility(residentProfile.isPrimaryResident() ? View.VISIBLE : View.GONE);

		// ATG Car #1 - Make
		View atg_section_car1_make = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1_make);

		TextInputLayout textMake1 = atg_section_car1_make.findViewById(R.id.input_list_item_edit_text);
		textMake1.setHint(getString(R.string.profile_vehicle_make));

		final EditText edit_car1_make = atg_section_car1_make.findViewById(R.id.txt_list_item_edit_text);
		// Make, model and color capitalize words, the plate capitalizes every character, and the
		// year uses a numeric keyboard.
		edit_car1_make.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car1_make.setText(vehicle1.getMake());
		edit_car1_make.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle1().setMake(s.toString());
			}
		});

		// ATG Car #1 - Model
		View atg_section_car1_model = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1_model);

		TextInputLayout textModel1 = atg_section_car1_model.findViewById(R.id.input_list_item_edit_text);
		textModel1.setHint(getString(R.string.profile_vehicle_model));

		final EditText edit_car1_model = atg_section_car1_model.findViewById(R.id.txt_list_item_edit_text);
		edit_car1_model.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car1_model.setText(vehicle1.getModel());
		edit_car1_model.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle1().setModel(s.toString());
			}
		});

		// ATG Car #1 - Year
		View atg_section_car1_year = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1_year);

		TextInputLayout textYear1 = atg_section_car1_year.findViewById(R.id.input_list_item_edit_text);
		textYear1.setHint(getString(R.string.profile_vehicle_year));

		final EditText edit_car1_year = atg_section_car1_year.findViewById(R.id.txt_list_item_edit_text);
		edit_car1_year.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A year of zero or less is treated as "no year" and shown as an empty field.
		edit_car1_year.setText((vehicle1.getYear() > 0) ? Integer.toString(vehicle1.getYear()) : "");
		edit_car1_year.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// parseInt throws NumberFormatException on empty text or on a number too large for
				// an int, and both cases go to the catch block below.
				try
				{
					mEditedResident.getVehicle1().setYear(Integer.parseInt(s.toString()));

					if (mEditedResident.getVehicle1().getYear() > 0)
					{
						// The accepted range is 1900 to 2100, inclusive. While typing, "190" gives
						// an error and "1900" clears it, because each keystroke is parsed again.
						if (mEditedResident.getVehicle1().getYear() >= 1900 &&
								mEditedResident.getVehicle1().getYear() <= 2100)
						{
							textYear1.setError(null);
							textYear1.setErrorEnabled(false);
						}
						else
						{
							textYear1.setErrorEnabled(true);
							textYear1.setError(getString(R.string.profile_edit_invalid_year));
						}
					}
					else
					{
						// A year of 0 counts as "no year", so no error is shown; the numeric input
						// type offers no minus sign for negative values.
						textYear1.setError(null);
						textYear1.setErrorEnabled(false);
					}
				}
				catch (NumberFormatException e)
				{
					try
					{
						// A year that cannot be parsed is stored as 0, the same "no year" value
						// used when loading.
						mEditedResident.getVehicle1().setYear(0);

						// The watcher removes itself while clearing the text so that setText("")
						// does not re-enter afterTextChanged, and adds itself back so later typing
						// is still tracked.
						edit_car1_year.removeTextChangedListener(this);
						edit_car1_year.setText("");
						edit_car1_year.addTextChangedListener(this);
					}
					catch (Exception ex)
					{
						// Failures while resetting the field are only logged; the year already
						// holds 0.
						Common.logException(ex);
					}
				}
			}
		});

		// ATG Car #1 - Color
		View atg_section_car1_color = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1_color);

		TextInputLayout textColor1 = atg_section_car1_color.findViewById(R.id.input_list_item_edit_text);
		textColor1.setHint(getString(R.string.profile_vehicle_color));

		final EditText edit_car1_color = atg_section_car1_color.findViewById(R.id.txt_list_item_edit_text);
		edit_car1_color.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Color uses the same pattern as make and model: load first, then attach a watcher that
		// copies every change into vehicle 1.
		edit_car1_color.setText(vehicle1.getColor());
		edit_car1_color.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle1().setColor(s.toString());
			}
		});

		// ATG Car #1 - Plate Number
		View atg_section_car1_plate = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1_license_plate_number);

		TextInputLayout textPlate1 = atg_section_car1_plate.findViewById(R.id.input_list_item_edit_text);
		textPlate1.setHint(getString(R.string.profile_vehicle_plate));

		final EditText edit_car1_plate = atg_section_car1_plate.findViewById(R.id.txt_list_item_edit_text);
		edit_car1_plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// The plate number is stored exactly as typed; the cap-characters input type only affects
		// the keyboard.
		edit_car1_plate.setText(vehicle1.getLicensePlateNumber());
		edit_car1_plate.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle1().setLicensePlateNumber(s.toString());
			}
		});

		// ATG Car #1 - Plate State Spinner
		View atg_section_car1_state = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_1_license_plate_state);

		// Set the title
		TextView lblState1 = atg_section_car1_state.findViewById(R.id.title_list_item_spinner);
		lblState1.setText(getString(R.string.profile_vehicle_plate_state));

		// Spinner
		final String[] stateProvinceList = getResources().getStringArray(R.array.state_province);
		// The stored plate state is matched exactly against the list; a miss gives -1, and the
		// selection falls back to the first entry.
		int currentState1Location = Arrays.asList(stateProvinceList).indexOf(mEditedResident.getVehicle1().getLicensePlateState());

		ArrayAdapter<String> adapState1 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, stateProvinceList);
		adapState1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinnerState1 = atg_section_car1_state.findViewById(R.id.spinner_list_item_spinner);
		spinnerState1.setAdapter(adapState1);
		// Because the spinner reports its initial selection, a vehicle whose state is not in the
		// list gets the first entry written into its plate state.
		spinnerState1.setSelection((currentState1Location >= 0 && currentState1Location < stateProvinceList.length) ? currentState1Location : 0);
		spinnerState1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id)
			{
				if (stateProvinceList.length > pos && pos >= 0)
				{
					// The position is bounds-checked before the array is indexed, as in the
					// contact-method spinner.
					mEditedResident.getVehicle1().setLicensePlateState(stateProvinceList[pos]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});


		// ATG Car #2 - Make
		View atg_section_car2_make = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2_make);

		TextInputLayout textMake2 = atg_section_car2_make.findViewById(R.id.input_list_item_edit_text);
		textMake2.setHint(getString(R.string.profile_vehicle_make));

		final EditText edit_car2_make = atg_section_car2_make.findViewById(R.id.txt_list_item_edit_text);
		edit_car2_make.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Vehicle 2 repeats vehicle 1's wiring field for field; each watcher writes through
		// getVehicle2() on the edited resident.
		edit_car2_make.setText(vehicle2.getMake());
		edit_car2_make.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle2().setMake(s.toString());
			}
		});

		// ATG Car #2 - Model
		View atg_section_car2_model = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2_model);

		TextInputLayout textModel2 = atg_section_car2_model.findViewById(R.id.input_list_item_edit_text);
		textModel2.setHint(getString(R.string.profile_vehicle_model));

		final EditText edit_car2_model = atg_section_car2_model.findViewById(R.id.txt_list_item_edit_text);
		edit_car2_model.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car2_model.setText(vehicle2.getModel());
		edit_car2_model.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle2().setModel(s.toString());
			}
		});

		// ATG Car #2 - Year
		View atg_section_car2_year = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2_year);

		TextInputLayout textYear2 = atg_section_car2_year.findViewById(R.id.input_list_item_edit_text);
		textYear2.setHint(getString(R.string.profile_vehicle_year));

		final EditText edit_car2_year = atg_section_car2_year.findViewById(R.id.txt_list_item_edit_text);
		edit_car2_year.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Same rule as vehicle 1: years of zero or less show as an empty field.
		edit_car2_year.setText((vehicle2.getYear() > 0) ? Integer.toString(vehicle2.getYear()) : "");
		edit_car2_year.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// Same parsing and 1900 to 2100 check as vehicle 1, reported on this vehicle's
					// layout.
					mEditedResident.getVehicle2().setYear(Integer.parseInt(s.toString()));

					if (mEditedResident.getVehicle2().getYear() > 0)
					{
						if (mEditedResident.getVehicle2().getYear() >= 1900 &&
								mEditedResident.getVehicle2().getYear() <= 2100)
						{
							textYear2.setError(null);
							textYear2.setErrorEnabled(false);
						}
						else
						{
							textYear2.setErrorEnabled(true);
							textYear2.setError(getString(R.string.profile_edit_invalid_year));
						}
					}
					else
					{
						textYear2.setError(null);
						textYear2.setErrorEnabled(false);
					}
				}
				catch (NumberFormatException e)
				{
					try
					{
						mEditedResident.getVehicle2().setYear(0);

						// Same detach, clear and reattach step as vehicle 1, so clearing the text
						// does not trigger this watcher again.
						edit_car2_year.removeTextChangedListener(this);
						edit_car2_year.setText("");
						edit_car2_year.addTextChangedListener(this);
					}
					catch (Exception ex)
					{
						Common.logException(ex);
					}
				}
			}
		});

		// ATG Car #2 - Color
		View atg_section_car2_color = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2_color);

		TextInputLayout textColor2 = atg_section_car2_color.findViewById(R.id.input_list_item_edit_text);
		textColor2.setHint(getString(R.string.profile_vehicle_color));

		final EditText edit_car2_color = atg_section_car2_color.findViewById(R.id.txt_list_item_edit_text);
		edit_car2_color.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car2_color.setText(vehicle2.getColor());
		edit_car2_color.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle2().setColor(s.toString());
			}
		});

		// ATG Car #2 - Plate Number
		View atg_section_car2_plate = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2_license_plate_number);

		TextInputLayout textPlate2 = atg_section_car2_plate.findViewById(R.id.input_list_item_edit_text);
		textPlate2.setHint(getString(R.string.profile_vehicle_plate));

		final EditText edit_car2_plate = atg_section_car2_plate.findViewById(R.id.txt_list_item_edit_text);
		edit_car2_plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edit_car2_plate.setText(vehicle2.getLicensePlateNumber());
		edit_car2_plate.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle2().setLicensePlateNumber(s.toString());
			}
		});

		// ATG Car #2 - Plate State Spinner
		View atg_section_car2_state = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_2_license_plate_state);

		// Set the title
		TextView lblState2 = atg_section_car2_state.findViewById(R.id.title_list_item_spinner);
		lblState2.setText(getString(R.string.profile_vehicle_plate_state));

		// Spinner
		ArrayAdapter<String> adapState2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, stateProvinceList);
		adapState2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter reuses the shared state list; the lookup and fallback to index 0 match
		// vehicle 1.
		int currentState2Location = Arrays.asList(stateProvinceList).indexOf(mEditedResident.getVehicle2().getLicensePlateState());

		Spinner spinnerState2 = atg_section_car2_state.findViewById(R.id.spinner_list_item_spinner);
		spinnerState2.setAdapter(adapState2);
		spinnerState2.setSelection((currentState2Location >= 0 && currentState2Location < stateProvinceList.length) ? currentState2Location : 0);
		spinnerState2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id)
			{
				if (stateProvinceList.length > pos && pos >= 0)
				{
					// Writes the chosen state into vehicle 2 of the edited copy.
					mEditedResident.getVehicle2().setLicensePlateState(stateProvinceList[pos]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// ATG Car #3 - Make
		View atg_section_car3_make = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3_make);

		TextInputLayout textMake3 = atg_section_car3_make.findViewById(R.id.input_list_item_edit_text);
		textMake3.setHint(getString(R.string.profile_vehicle_make));

		final EditText edit_car3_make = atg_section_car3_make.findViewById(R.id.txt_list_item_edit_text);
		edit_car3_make.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Vehicle 3 follows the same pattern, with its own section ids and getVehicle3().
		edit_car3_make.setText(vehicle3.getMake());
		edit_car3_make.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle3().setMake(s.toString());
			}
		});

		// ATG Car #3 - Model
		View atg_section_car3_model = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3_model);

		TextInputLayout textModel3 = atg_section_car3_model.findViewById(R.id.input_list_item_edit_text);
		textModel3.setHint(getString(R.string.profile_vehicle_model));

		final EditText edit_car3_model = atg_section_car3_model.findViewById(R.id.txt_list_item_edit_text);
		edit_car3_model.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car3_model.setText(vehicle3.getModel());
		edit_car3_model.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle3().setModel(s.toString());
			}
		});

		// ATG Car #3 - Year
		View atg_section_car3_year = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3_year);

		TextInputLayout textYear3 = atg_section_car3_year.findViewById(R.id.input_list_item_edit_text);
		textYear3.setHint(getString(R.string.profile_vehicle_year));

		final EditText edit_car3_year = atg_section_car3_year.findViewById(R.id.txt_list_item_edit_text);
		edit_car3_year.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit_car3_year.setText((vehicle3.getYear() > 0) ? Integer.toString(vehicle3.getYear()) : "");
		edit_car3_year.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// Same validation as the other vehicles; parse failures fall to the reset in
					// the catch block.
					mEditedResident.getVehicle3().setYear(Integer.parseInt(s.toString()));

					if (mEditedResident.getVehicle3().getYear() > 0)
					{
						if (mEditedResident.getVehicle3().getYear() >= 1900 &&
								mEditedResident.getVehicle3().getYear() <= 2100)
						{
							textYear3.setError(null);
							textYear3.setErrorEnabled(false);
						}
						else
						{
							textYear3.setErrorEnabled(true);
							textYear3.setError(getString(R.string.profile_edit_invalid_year));
						}
					}
					else
					{
						textYear3.setError(null);
						textYear3.setErrorEnabled(false);
					}
				}
				catch (NumberFormatException e)
				{
					try
					{
						mEditedResident.getVehicle3().setYear(0);

						// The watcher is detached around the clearing so that it does not run on
						// its own empty text.
						edit_car3_year.removeTextChangedListener(this);
						edit_car3_year.setText("");
						edit_car3_year.addTextChangedListener(this);
					}
					catch (Exception ex)
					{
						Common.logException(ex);
					}
				}
			}
		});

		// ATG Car #3 - Color
		View atg_section_car3_color = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3_color);

		TextInputLayout textColor3 = atg_section_car3_color.findViewById(R.id.input_list_item_edit_text);
		textColor3.setHint(getString(R.string.profile_vehicle_color));

		final EditText edit_car3_color = atg_section_car3_color.findViewById(R.id.txt_list_item_edit_text);
		edit_car3_color.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car3_color.setText(vehicle3.getColor());
		edit_car3_color.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle3().setColor(s.toString());
			}
		});

		// ATG Car #3 - Plate Number
		View atg_section_car3_plate = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3_license_plate_number);

		TextInputLayout textPlate3 = atg_section_car3_plate.findViewById(R.id.input_list_item_edit_text);
		textPlate3.setHint(getString(R.string.profile_vehicle_plate));

		final EditText edit_car3_plate = atg_section_car3_plate.findViewById(R.id.txt_list_item_edit_text);
		edit_car3_plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		edit_car3_plate.setText(vehicle3.getLicensePlateNumber());
		edit_car3_plate.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle3().setLicensePlateNumber(s.toString());
			}
		});

		// ATG Car #3 - Plate State Spinner
		View atg_section_car3_state = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_3_license_plate_state);

		// Set the title
		TextView lblState3 = atg_section_car3_state.findViewById(R.id.title_list_item_spinner);
		lblState3.setText(getString(R.string.profile_vehicle_plate_state));

		// Spinner
		int currentState3Location = Arrays.asList(stateProvinceList).indexOf(mEditedResident.getVehicle3().getLicensePlateState());

		ArrayAdapter<String> adapState3 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, stateProvinceList);
		adapState3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinnerState3 = atg_section_car3_state.findViewById(R.id.spinner_list_item_spinner);
		spinnerState3.setAdapter(adapState3);
		spinnerState3.setSelection((currentState3Location >= 0 && currentState3Location < stateProvinceList.length) ? currentState3Location : 0);
		spinnerState3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id)
			{
				if (stateProvinceList.length > pos && pos >= 0)
				{
					mEditedResident.getVehicle3().setLicensePlateState(stateProvinceList[pos]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// ATG Car #4 - Make
		View atg_section_car4_make = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4_make);

		TextInputLayout textMake4 = atg_section_car4_make.findViewById(R.id.input_list_item_edit_text);
		textMake4.setHint(getString(R.string.profile_vehicle_make));

		final EditText edit_car4_make = atg_section_car4_make.findViewById(R.id.txt_list_item_edit_text);
		edit_car4_make.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Vehicle 4 uses the same wiring; its plate field below is the only one that ends the
		// keyboard flow.
		edit_car4_make.setText(vehicle4.getMake());
		edit_car4_make.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle4().setMake(s.toString());
			}
		});

		// ATG Car #4 - Model
		View atg_section_car4_model = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4_model);

		TextInputLayout textModel4 = atg_section_car4_model.findViewById(R.id.input_list_item_edit_text);
		textModel4.setHint(getString(R.string.profile_vehicle_model));

		final EditText edit_car4_model = atg_section_car4_model.findViewById(R.id.txt_list_item_edit_text);
		edit_car4_model.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car4_model.setText(vehicle4.getModel());
		edit_car4_model.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle4().setModel(s.toString());
			}
		});

		// ATG Car #4 - Year
		View atg_section_car4_year = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4_year);

		TextInputLayout textYear4 = atg_section_car4_year.findViewById(R.id.input_list_item_edit_text);
		textYear4.setHint(getString(R.string.profile_vehicle_year));

		final EditText edit_car4_year = atg_section_car4_year.findViewById(R.id.txt_list_item_edit_text);
		edit_car4_year.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit_car4_year.setText((vehicle4.getYear() > 0) ? Integer.toString(vehicle4.getYear()) : "");
		edit_car4_year.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					// Same year validation, range and reset rules as vehicles 1 to 3.
					mEditedResident.getVehicle4().setYear(Integer.parseInt(s.toString()));

					if (mEditedResident.getVehicle4().getYear() > 0)
					{
						if (mEditedResident.getVehicle4().getYear() >= 1900 &&
								mEditedResident.getVehicle4().getYear() <= 2100)
						{
							textYear4.setError(null);
							textYear4.setErrorEnabled(false);
						}
						else
						{
							textYear4.setErrorEnabled(true);
							textYear4.setError(getString(R.string.profile_edit_invalid_year));
						}
					}
					else
					{
						textYear4.setError(null);
						textYear4.setErrorEnabled(false);
					}
				}
				catch (NumberFormatException e)
				{
					try
					{
						mEditedResident.getVehicle4().setYear(0);

						// The detach and reattach here works like the other year fields.
						edit_car4_year.removeTextChangedListener(this);
						edit_car4_year.setText("");
						edit_car4_year.addTextChangedListener(this);
					}
					catch (Exception ex)
					{
						Common.logException(ex);
					}
				}
			}
		});

		// ATG Car #4 - Color
		View atg_section_car4_color = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4_color);

		TextInputLayout textColor4 = atg_section_car4_color.findViewById(R.id.input_list_item_edit_text);
		textColor4.setHint(getString(R.string.profile_vehicle_color));

		final EditText edit_car4_color = atg_section_car4_color.findViewById(R.id.txt_list_item_edit_text);
		edit_car4_color.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edit_car4_color.setText(vehicle4.getColor());
		edit_car4_color.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle4().setColor(s.toString());
			}
		});

		// ATG Car #4 - Plate Number
		View atg_section_car4_plate = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4_license_plate_number);

		TextInputLayout textPlate4 = atg_section_car4_plate.findViewById(R.id.input_list_item_edit_text);
		textPlate4.setHint(getString(R.string.profile_vehicle_plate));

		final EditText edit_car4_plate = atg_section_car4_plate.findViewById(R.id.txt_list_item_edit_text);
		edit_car4_plate.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// Only the last plate field asks for a Done action; its listener below clears focus and
		// hides the keyboard instead of moving on.
		edit_car4_plate.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit_car4_plate.setText(vehicle4.getLicensePlateNumber());
		edit_car4_plate.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mEditedResident.getVehicle4().setLicensePlateNumber(s.toString());
			}
		});

		// ATG Car #4 - Plate State Spinner
		View atg_section_car4_state = rootView.findViewById(R.id.section_fragment_profile_edit_vehicle_4_license_plate_state);

		// Set the title
		TextView lblState4 = atg_section_car4_state.findViewById(R.id.title_list_item_spinner);
		lblState4.setText(getString(R.string.profile_vehicle_plate_state));

		// Spinner
		int currentState4Location = Arrays.asList(stateProvinceList).indexOf(mEditedResident.getVehicle4().getLicensePlateState());

		ArrayAdapter<String> adapState4 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, stateProvinceList);
		adapState4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinnerState4 = atg_section_car4_state.findViewById(R.id.spinner_list_item_spinner);
		spinnerState4.setAdapter(adapState4);
		spinnerState4.setSelection((currentState4Location >= 0 && currentState4Location < stateProvinceList.length) ? currentState4Location : 0);
		spinnerState4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id)
			{
				if (stateProvinceList.length > pos && pos >= 0)
				{
					mEditedResident.getVehicle4().setLicensePlateState(stateProvinceList[pos]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Handle the on editor action listeners
		edit_car1_make.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car1_model.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car1_model.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car1_year.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car1_year.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car1_color.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car1_color.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car1_plate.requestFocus();
                handled = true;
            }

            return handled;
        });

		// A plate's NEXT jumps to the following vehicle's make, so the state spinner between them
		// is skipped.
		edit_car1_plate.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car2_make.requestFocus();
                handled = true;
            }

            return handled;
        });


		edit_car2_make.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car2_model.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car2_model.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car2_year.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car2_year.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car2_color.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car2_color.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car2_plate.requestFocus();
                handled = true;
            }

            return handled;
        });
		// Vehicle 2's plate continues the chain into vehicle 3's make.
		edit_car2_plate.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car3_make.requestFocus();
                handled = true;
            }

            return handled;
        });

		edit_car3_make.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car3_model.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car3_model.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car3_year.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car3_year.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car3_color.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car3_color.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car3_plate.requestFocus();
                handled = true;
            }

            return handled;
        });

		// Vehicle 3's plate continues into vehicle 4, the last step before the Done action.
		edit_car3_plate.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car4_make.requestFocus();
                handled = true;
            }

            return handled;
        });

		edit_car4_make.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car4_model.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car4_model.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car4_year.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car4_year.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car4_color.requestFocus();
                handled = true;
            }

            return handled;
        });
		edit_car4_color.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                edit_car4_plate.requestFocus();
                handled = true;
            }

            return handled;
        });

		// Done on the last field clears its focus and hides the keyboard; it does not save.
		edit_car4_plate.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                edit_car4_plate.clearFocus();
                Common.hideSoftKeyboard(getActivity());
                handled = true;
            }

            return handled;
        });
		
		// Content descriptions for the editable widgets and switches are set only when
		// Common.IS_QA is true; other builds assign none here.
		if (Common.IS_QA)
        {
			// Email
	        editEmail.setContentDescription(getString(R.string.accessibility_id_fragment_profile_edit_txt_email));
	        
	        // Phones
	        edit_phone_1.setContentDescription(getString(R.string.acc_id_profile_phone_1));
	        edit_phone_2.setContentDescription(getString(R.string.acc_id_profile_phone_2));
	        edit_phone_3.setContentDescription(getString(R.string.acc_id_profile_phone_3));
	        
	        // SMS
	        edit_phone_sms.setContentDescription(getString(R.string.acc_id_profile_phone_sms));
	        
	        // SMS Opt-in 
	        switch_fragment_profile_edit_allow_sms.setContentDescription(getString(R.string.acc_id_profile_sms_option));
	        
	        // Preferred MoC
	        section_pmoc.setContentDescription(getString(R.string.acc_id_profile_pmoc));
	        spinnerMoC.setContentDescription(getString(R.string.accessibility_id_fragment_profile_edit_list_pmoc));

	        // Bulletin Board Name and Email option
	        editWallDisplayName.setContentDescription(getString(R.string.accessibility_id_fragment_profile_edit_txt_bb_display_name));
	        // The email option field is looked up again inside its section because this block runs
	        // after the local variable for it has been reused.
	        section_wall_email_option.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_email_option));

	        // Allow PMs
	        switch_fragment_profile_edit_allow_pms.setContentDescription(getString(R.string.acc_id_profile_bulletin_board_pm));

	        // Allow Voice Call
	        switch_fragment_profile_edit_allow_opt_in_voice.setContentDescription(getString(R.string.acc_id_profile_subscribe_voice_call));

	        // Email opt-in
			switch_fragment_profile_edit_email_opt_in.setContentDescription(getString(R.string.acc_id_profile_subscribe_email));

	        // Push notifications
			switch_fragment_profile_edit_push_notifications.setContentDescription(getString(R.string.acc_id_profile_notifications));

	        // Vehicles
			edit_car1_make.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_make));
			edit_car1_model.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_model));
			edit_car1_year.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_year));
			edit_car1_color.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_color));
			edit_car1_plate.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_plate));
			spinnerState1.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_state));

			// Vehicles
			edit_car2_make.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_make));
			edit_car2_model.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_model));
			edit_car2_year.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_year));
			edit_car2_color.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_color));
			edit_car2_plate.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_plate));
			spinnerState2.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_state));

			// Vehicles
			edit_car3_make.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_make));
			edit_car3_model.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_model));
			edit_car3_year.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_year));
			edit_car3_color.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_color));
			edit_car3_plate.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_plate));
			spinnerState3.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_state));

			// Vehicles
			edit_car4_make.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_make));
			edit_car4_model.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_model));
			edit_car4_year.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_year));
			edit_car4_color.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_color));
			edit_car4_plate.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_plate));
			spinnerState4.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_state));
        }
        
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		// Hides any keyboard left open by the previous screen and records a Settings content view
		// for analytics.
		super.onActivityCreated(savedInstanceState);
		
		Common.hideSoftKeyboard(getActivity());

        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Settings.name());
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
        
		// Runs the shared inactivity check on every resume, before the action bar is restyled.
		Common.checkUserInactivity(getActivity());
		Common.hideSoftKeyboard(getActivity());
		
        // Set the title
        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));

        // Set the background
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		
		if (actionBar != null)
		{
			// The action bar gets the dark background and a close icon as its up indicator; its
			// own title is blanked, and the text comes from Common.setCustomTitle above.
			actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
			actionBar.setTitle("");
		}
		
	    // setStatusBarColor exists only from API 21, and the window must draw system bar
	    // backgrounds for the color to show.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }

        // Notification state is read again here so the display-only switch reflects changes made
        // in the settings page opened by the push button.
        if (getView() != null)
        {
			boolean allowPushNotifications = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            SwitchCompat switch_fragment_profile_edit_push_notifications = getView().findViewById(R.id.switch_fragment_profile_edit_push_notifications);
            switch_fragment_profile_edit_push_notifications.setChecked(allowPushNotifications);
        }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Both residents are saved so that on re-creation onCreate restores the edits and the
		// back-button comparison still has the unedited original.
		outState.putSerializable(BUNDLE_KEY_ORIGINAL_RESIDENT, mOriginalResident);

		outState.putSerializable(BUNDLE_KEY_EDITED_RESIDENT, mEditedResident);

		super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onStop() 
    {
        try
        {
            if (mProfileSetTask != null)
            {
            	// cancel(true) may interrupt the background request; AsyncTask then calls
            	// onCancelled instead of onPostExecute. Errors from cancelling are logged and do
            	// not block the stop.
            	mProfileSetTask.cancel(true);
            }
        }
        catch (Exception ex)
        {
            Common.logException(ex);
        }
        
        super.onStop();
    }
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates the shared save menu; onPrepareOptionsMenu decides which of its items show.
        inflater.inflate(R.menu.save, menu);
	}
    
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Only the save action stays visible; every other item in the menu, including any added by
        // the host, is hidden while this fragment is shown.
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            
            if (item.getItemId() == R.id.action_save)
            {
                item.setVisible(true);
            }
            else
            {
                item.setVisible(false);
            }
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Saving needs the view because validation reads and marks widgets; without a view the
	    // item goes to the default handling.
	    if (item.getItemId() == R.id.action_save && getView() != null)
        {
	    		Common.hideSoftKeyboard(getActivity());
	    		
	    		// Reset any error message that is not cleared
				boolean hasError = false;

				// Repeats the watchers' year rule for each vehicle: a year above 0 but outside
				// 1900 to 2100 is marked and focused. For example 1850 fails, while 0 passes as
				// "no year"; when several fail, the last one checked keeps the focus.
				View atg_section_car1_year = getView().findViewById(R.id.section_fragment_profile_edit_vehicle_1_year);
				TextInputLayout textYear1 = atg_section_car1_year.findViewById(R.id.input_list_item_edit_text);
				TextInputEditText edit_car1_year = atg_section_car1_year.findViewById(R.id.txt_list_item_edit_text);

				if (mEditedResident.getVehicle1() != null && mEditedResident.getVehicle1().getYear() > 0 &&
						(mEditedResident.getVehicle1().getYear() < 1900 || mEditedResident.getVehicle1().getYear() > 2100))
				{
					textYear1.setErrorEnabled(true);
					textYear1.setError("Invalid Year");
					edit_car1_year.requestFocus();
					hasError = true;
				}
				else
				{
					// Reset the error message
					textYear1.setError("");
					// A passing year has its error cleared, which also clears any error the
					// watcher left behind.
					textYear1.setErrorEnabled(false);
				}

				View atg_section_car2_year = getView().findViewById(R.id.section_fragment_profile_edit_vehicle_2_year);
				TextInputLayout textYear2 = atg_section_car2_year.findViewById(R.id.input_list_item_edit_text);
				TextInputEditText edit_car2_year = atg_section_car2_year.findViewById(R.id.txt_list_item_edit_text);

				if (mEditedResident.getVehicle2() != null && mEditedResident.getVehicle2().getYear() > 0 &&
						(mEditedResident.getVehicle2().getYear() < 1900 || mEditedResident.getVehicle2().getYear() > 2100))
				{
					textYear2.setErrorEnabled(true);
					textYear2.setError("Invalid Year");
					edit_car2_year.requestFocus();
					hasError = true;
				}
				else
				{
					// Reset the error message
					textYear2.setError("");
					textYear2.setErrorEnabled(false);
				}

				View atg_section_car3_year = getView().findViewById(R.id.section_fragment_profile_edit_vehicle_3_year);
				TextInputLayout textYear3 = atg_section_car3_year.findViewById(R.id.input_list_item_edit_text);
				TextInputEditText edit_car3_year = atg_section_car3_year.findViewById(R.id.txt_list_item_edit_text);

				if (mEditedResident.getVehicle3() != null && mEditedResident.getVehicle3().getYear() > 0 &&
						(mEditedResident.getVehicle3().getYear() < 1900 || mEditedResident.getVehicle3().getYear() > 2100))
				{
					textYear3.setErrorEnabled(true);
					textYear3.setError("Invalid Year");
					edit_car3_year.requestFocus();
					hasError = true;
				}
				else
				{
					// Reset the error message
					textYear3.setError("");
					textYear3.setErrorEnabled(false);
				}

				View atg_section_car4_year = getView().findViewById(R.id.section_fragment_profile_edit_vehicle_4_year);
				TextInputLayout textYear4 = atg_section_car4_year.findViewById(R.id.input_list_item_edit_text);
				TextInputEditText edit_car4_year = atg_section_car4_year.findViewById(R.id.txt_list_item_edit_text);

				if (mEditedResident.getVehicle4() != null && mEditedResident.getVehicle4().getYear() > 0 &&
						(mEditedResident.getVehicle4().getYear() < 1900 || mEditedResident.getVehicle4().getYear() > 2100))
				{
					textYear4.setErrorEnabled(true);
					textYear4.setError("Invalid Year");
					edit_car4_year.requestFocus();
					hasError = true;
				}
				else
				{
					// Reset the error message
					textYear4.setError("");
					textYear4.setErrorEnabled(false);
				}
	    		
				// Check if a preferred method of contact is selected (Only if showPreferredMoC is true)
				TextView lblPMoC = getView().findViewById(R.id.section_fragment_profile_edit_preferred_moc).findViewById(R.id.title_list_item_spinner);

				// The contact method counts as missing only while its section is shown; Undefine
				// and None both fail, and the title turns the tertiary color instead of showing a
				// message.
				if (Common.getResidentProfile(getActivity()).shouldShowPreferredMoC() &&
		 				(mEditedResident.getPreferredMoC() == ProfilePreferredMethodOfContact.Undefine || 
		 				mEditedResident.getPreferredMoC() == ProfilePreferredMethodOfContact.None)) 
				{
	     			lblPMoC.setTextColor(ColorManager.getInstance().getColor(getActivity(), R.color.tertiary));
					hasError = true;
	     		}
	     		else
	     		{
	     			// A passing contact method sets the title back to black, so an earlier failure
	     			// does not leave the warning color.
	     			lblPMoC.setTextColor(Color.BLACK); // Default color
	     		}
				
				// Check if email is valid
	     		TextView edit_email = getView().findViewById(R.id.section_fragment_profile_edit_email).findViewById(R.id.txt_list_item_edit_text);
	     		// The email is trimmed only for this check; the resident keeps the untrimmed text.
	     		// Any failure stops the save, and the marks set above are the only feedback.
	     		boolean invalidInput = !Formatter.isValidEmail(edit_email.getText().toString().trim()) || hasError;

	     		if (!invalidInput)
	     		{
	     			Common.hideSoftKeyboard(getActivity());
	     			
		            try
			        {
			            // Cancelling the previous task first keeps one save in flight and leaves
			            // mProfileSetTask pointing at the newest one, which onStop cancels.
			            if (mProfileSetTask != null)
			            {
			                mProfileSetTask.cancel(true);
			            }
			            
			            mProfileSetTask = new ProfileSetTask();
			            // execute() uses AsyncTask's default executor; the certificate retry in
			            // onCancelled uses the thread pool instead.
			            mProfileSetTask.execute();        
		        	}
			        catch (Exception ex)
			        {
			            Common.logException(ex);
			        }
	     		}
	    	
	        // The item counts as handled even when validation fails and nothing is sent.
	        return true;
        }
	    else
	    {
		   return super.onOptionsItemSelected(item);
	    }
    }
	
	/**
	 * Asks before leaving with unsaved edits: OK pops the back stack and drops the edited copy,
	 * and Cancel dismisses the dialog and stays on the screen.
	 */
	private void confirmCancelEdit()
	{
		Common.hideSoftKeyboard(getActivity());
        
        Common.createWarningDialog(
        		getActivity(), 
        		"", 
        		getString(R.string.discard_your_changes), 
        		getString(android.R.string.ok),
        		getString(android.R.string.cancel),
        		(dialog, which) -> getFragmentManager().popBackStack(),
                (dialog, which) -> dialog.dismiss());
	}

	@Override
	public boolean onBackClicked() 
	{
        // Whether edits exist depends on Resident.equals over the two copies, since every listener
        // writes into mEditedResident. Returning true tells the host the back press was handled
        // here.
        if (!mOriginalResident.equals(mEditedResident))
        {
        	confirmCancelEdit();
        }
        else
        {
        	getFragmentManager().popBackStack();
        }

        return true;
    }

	/**
	 * A non-static inner class, so it reads and writes the fragment's residents, flag and task
	 * field directly, and its callbacks run on the main thread.
	 */
	private class ProfileSetTask extends AsyncTask<Void, Void, Void> 
	{
        /**
         * A new ProfileSetWs per task, so error code and message start fresh for each save and
         * retry.
         */
        private final ProfileSetWs mWebService;
		private final ProgressDialog mProgressDialog;

        ProfileSetTask()
        {
            mWebService = new ProfileSetWs();
        	// Built on the main thread when the task is created, so the fragment must still be
        	// attached to an activity at that point.
        	mProgressDialog = new ProgressDialog(getActivity(), R.style.RedesignBaseTheme_AlertDialog);
        }
        
        @Override
        protected void onPreExecute() 
        {
        	// Clears the flag so a failed save does not pass on an earlier success's email-change
        	// result.
        	ProfileEditFragment.this.mShouldShowEmailChangedMessage = false;
        	
        	mProgressDialog.setMessage(getString(R.string.loading));
        	// Not cancelable, so the user cannot dismiss the dialog while the request runs; it is
        	// closed in onPostExecute or onCancelled.
        	mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) 
	    {
			try
			{
				// The resident and each of its four vehicles are set separately on the web service
				// before the request is made.
				mWebService.setResident(mEditedResident);

				mWebService.setVehicle1(mEditedResident.getVehicle1());
				mWebService.setVehicle2(mEditedResident.getVehicle2());
				mWebService.setVehicle3(mEditedResident.getVehicle3());
				mWebService.setVehicle4(mEditedResident.getVehicle4());

				// Passes the activity as context for the request; a resident exception, a
				// certificate exception or any other exception goes to the catch blocks below.
				mWebService.profileSet(getActivity());
			}
		 	catch (RentCafeResidentException residentException)
		 	{
		 		// Calling cancel(true) from inside doInBackground makes AsyncTask run onCancelled
		 		// instead of onPostExecute, so every failure here is reported there; for this case
		 		// the stored message is not read and the generic snackbar is shown.
		 		mWebService.setErrorMessage(residentException.getMessage());
		 		this.cancel(true);
		 	}
		 	catch (RentCafeCertificateException certificateException)
		 	{
				// The certificate error code is what onCancelled checks to offer the retry dialog.
				mWebService.setErrorCode(WebServiceErrorCode.CERTIFICATE_ERROR);
				this.cancel(true);
		 	}
		 	catch (Exception ex)
		 	{
		     	Common.logException(ex);
		     	// Other failures are logged and cancelled, which also leads to the generic
		     	// snackbar in onCancelled.
		     	this.cancel(true);
		 	}
		 	
		 	return null;
    	}
      
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        try
	        {
	        	// Make sure the view still exists in the stack and activity is not finishing.
	        	if (ProfileEditFragment.this.getView() == null || 
	        			getActivity() == null || 
	        			getActivity().isFinishing())
	        	{
	        		// Leaves without any UI work when the fragment's view or its activity is gone.
	        		return;
	        	}
	        	
	        	if (mProgressDialog != null && mProgressDialog.isShowing())
	        	{
	        		mProgressDialog.dismiss();
	        	}

		 		// A timeout logs the user out instead of showing an error.
		 		if (mWebService.getErrorCode() == WebServiceErrorCode.TIMEOUT_ERROR)
		 		{
		 			Common.timeoutLogout(getActivity());
		 		}
		 		else if (mWebService.getErrorMessage().length() == 0 || mWebService.getErrorMessage().contains("email notification"))
		 		{
                    // Success means an empty error message or one containing "email notification";
                    // both go down this path, and the save is recorded for analytics.
                    Common.logAnalyticCustom(getActivity(), Common.AnalyticsEvent.ProfileSaved.name());
		            // The comparison ignores case, so changing only the letter case of the email
		            // does not set the flag.
		            if (mEditedResident.getEmail().compareToIgnoreCase(mOriginalResident.getEmail()) != 0)
		     		{
		     			ProfileEditFragment.this.mShouldShowEmailChangedMessage = true;
		     		}
		            
		            // Update the username in the shared preferences
		            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

		            // The stored username becomes the edited email after every successful save,
		            // whether or not it changed.
		            String username = mEditedResident.getEmail();

		            prefs.edit().putString(getString(R.string.pref_key_username), username).apply();
		            
		            // If our users are using Forgot Username/Password, we should require them to login again if they change the SMS phone number.
		            boolean isUserUsingForgotUsername = prefs.getBoolean(getString(R.string.pref_key_is_using_verification_code), false);
		            
		            // The SMS number is read from the edited resident and used below for the
		            // stored phone and the change check.
		            String phone = mEditedResident.getSMSPhoneNumber();
		            
		            // If our users are using Forgot Username/Password, we should update the phone number
		            if (isUserUsingForgotUsername && phone != null && phone.length() > 0)
		            {
		            	// Extract digits only
		    			String strippedPhone = phone.replaceAll("[^\\d]","");
		    			
		            	// Only digits are kept, so a formatted "(555) 123-4567" is stored as
		            	// "5551234567".
		            	prefs.edit().putString(getString(R.string.pref_key_phone_number), strippedPhone).apply();		            	
		            }
		            
		            // The SMS number counts as changed when either side is non-null and the
		            // strings differ exactly, so a null on one side is handled. Formatting
		            // matters: "5551234567" against "555-123-4567" counts as a change.
		            if (isUserUsingForgotUsername &&
		            		((mOriginalResident.getSMSPhoneNumber() != null && mOriginalResident.getSMSPhoneNumber().compareTo(mEditedResident.getSMSPhoneNumber()) != 0) ||
		            				(mEditedResident.getSMSPhoneNumber() != null && mEditedResident.getSMSPhoneNumber().compareTo(mOriginalResident.getSMSPhoneNumber()) != 0)))
		            {
		            	// Only OK is offered; it returns a result asking the host to log out and
		            	// finishes the activity. On this path the callback is not notified and the
		            	// back stack is not popped.
		            	Common.createWarningDialog(getActivity(),
			            					getString(R.string.profile_edit_updated_phone_title),
			            					getString(R.string.profile_edit_updated_phone_message),
			            					getString(android.R.string.ok),
			            					null,
			            					(dialog, which) -> {
                                                Intent aData = new Intent();
                                                aData.putExtra(HomeActivity.BUNDLE_KEY_LOG_OUT, true);
                                                getActivity().setResult(Activity.RESULT_OK, aData);
                                                getActivity().finish();
                                            },
			            					null);
		            }
		            else
		            {
		            	// If there is a target fragment then the purpose of this screen is to update an existing fragment
						if (getTargetFragment() != null && getTargetFragment() instanceof ProfileEditCallback)
						{
							((ProfileEditCallback) getTargetFragment()).onProfileEditCompleted(mShouldShowEmailChangedMessage);
						}
		            	
                		// The fragment leaves only when it is still attached to a FragmentManager,
                		// after the target fragment has been notified.
                		if (!isDetached() && getFragmentManager() != null)
                		{
                			getFragmentManager().popBackStack();
                		}
		            }
		        }
		 		else
		 		{
		 			if (getActivity() != null)
		 			{
		 				// Any other error message from the service is shown as is in an
		 				// information dialog.
		 				Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
		 			}
		 		}
	        }
	        catch (Exception ex)
	        {
		        // Exceptions in this handler are logged and reported with the generic error
		        // snackbar when the view still exists.
		        Common.logException(ex);
		        
		        if (getView() != null)
		        {
			        Snackbar.make(getView(),
					        getString(R.string.err_msg_general),
					        Snackbar.LENGTH_LONG).show();
		        }
	        }
	    }
	    
	    @Override
	    protected void onCancelled()
	    {
		    try 
	        {
		    	// Runs on the main thread after any cancel, from doInBackground's error paths or
		    	// from onStop and a new save; the dialog is dismissed first.
		    	if (mProgressDialog != null && mProgressDialog.isShowing())
		    	{
		    		mProgressDialog.dismiss();
		    	}
		    	
		    	// Messages are shown only while the fragment is added and has a view.
		    	if (getView() != null && isAdded())
		    	{
		    		// Check for certificate error
		    		if (mWebService.getErrorCode() == WebServiceErrorCode.CERTIFICATE_ERROR)
		    		{
						// The retry builds a new task and stores it in mProfileSetTask, so onStop
						// and the next save can still cancel it; it runs on the thread pool
						// executor.
						Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            // Retry saving the profile
                            mProfileSetTask = new ProfileSetTask();
                            mProfileSetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
		    		}
		    		else
		    		{
				    	// Every cancellation other than a certificate error shows the same generic
				    	// error message.
				    	Snackbar.make(getView(),
				    			getString(R.string.err_msg_general), 
				    			Snackbar.LENGTH_LONG).show();
		    		}
		    	}
	        }
	        catch (Exception ex)
	        {
		        Common.logException(ex);
	        }
	    }
	}
}
