/*
 * Shows the signed-in resident's profile as a read-only screen: contact details, lease dates,
 * rent, bulletin-board settings, notification switches and up to four vehicles. ProfileGetTask
 * calls ProfileGetWs off the main thread. Its onPostExecute stores the result in mResident and
 * mCanEditProfile, then calls onProfileUpdated to fill the views that onCreateView built. onResume
 * chooses between redrawing from the cached resident and starting a fresh load. The options menu
 * opens ProfileEditFragment, and its onProfileEditCompleted callback sets flags that the next
 * onResume and onPostExecute read to reload the data and show confirmation snackbars. The same
 * menu offers extra actions that open the resident's profile page in a WebViewFragment.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Resident;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Vehicle;
import com.evremex.systems.rentcafe.resident.firstkey.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ProfileGetWs;

import java.util.ArrayList;

/**
 * Hosts the profile screen and acts as the callback target for ProfileEditFragment. The edit
 * screen replaces this fragment on the back stack, so when the user comes back the view is
 * inflated again by onCreateView and onResume runs again.
 */
public class ProfileFragment extends Fragment implements Common.OnBackClickListener, ProfileEditFragment.ProfileEditCallback
{
    /**
     * Public tag string for this fragment type; no code in this class reads it.
     */
    public static final String FRAGMENT_NAME = "profile_fragment";
    /**
     * Set only from ProfileGetWs.canEditProfile() after a successful load. onPrepareOptionsMenu
     * uses it to show the edit item (or the action_hidden item instead), and onOptionsItemSelected
     * checks it again before opening the editor.
     */
    private boolean mCanEditProfile = false;
    /**
     * Set to true by onProfileEditCompleted while this fragment sits on the back stack. onResume
     * reads it to force a network reload and a confirmation snackbar, then sets it back to false
     * so the next ordinary resume uses the cached resident.
     */
    private boolean mDidEditProfile = false;
    /**
     * Stored by onProfileEditCompleted and consumed by the next successful onPostExecute, which
     * resets it to false so the indefinite email-changed snackbar appears once per edit.
     */
    private boolean mShouldShowEmailChangedMessage = false;
    /**
     * Assigned in onCreateView and written to by onPostExecute, which sets the narrative text.
     * Because onCreateView runs again when the user returns from another screen, this always
     * points to the bar in the current view.
     */
    private BottomMenuBar mBottomMenuBar;
    /**
     * Null until the first successful load. onCreateView null-checks every use because it can run
     * before any data has arrived. When the view is rebuilt after back navigation, it still holds
     * the last loaded resident, so fields are filled at once.
     */
    private Resident mResident;
    /**
     * The load that onResume, onStop and the certificate-retry path manage. onResume cancels the
     * previous instance before it starts a new one, so two tracked loads never write mResident at
     * the same time.
     */
    private ProfileGetTask mProfileGetTask;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment
     * from saved state.
     */
    public ProfileFragment()
    {}

    /**
     * Takes no arguments; all data comes from the web service once the fragment resumes.
     */
    public static ProfileFragment newInstance()
    {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the framework would never call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment, and the edit and more items would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.fragment_profile, container, false);

        SwipeRefreshLayout refresher = result.findViewById(R.id.refresh_fragment_profile);
        // Pull-to-refresh starts a new load. Because the SwipeRefreshLayout is already refreshing
        // at that point, onPreExecute keeps the content visible instead of swapping in the
        // full-screen progress bar.
        refresher.setOnRefreshListener(() -> new ProfileGetTask().execute());

        mBottomMenuBar = result.findViewById(R.id.bmb_fragment_profile_narrative);
        // The bottom bar's action button is hidden; only its narrative text and dialog are used,
        // fed by onPostExecute.
        mBottomMenuBar.getActionButton().setVisibility(View.GONE);

        // Name
        View sectionName = result.findViewById(R.id.section_fragment_profile_name);
        // Every section includes the same item layout with the same child ids, so each lookup is
        // scoped to its section view. Searching from result instead would return the first
        // section's field every time.
        TextInputLayout lblName = sectionName.findViewById(R.id.input_list_item_edit_text);
        lblName.setHint(getString(R.string.profile_name));
        // Disabling the edit text makes it display-only. Every text field on this screen is
        // disabled the same way, because all editing happens in ProfileEditFragment.
        sectionName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Resident ID
        View sectionResidentId = result.findViewById(R.id.section_fragment_profile_resident_id);
        TextInputLayout lblResidentId = sectionResidentId.findViewById(R.id.input_list_item_edit_text);
        lblResidentId.setHint(getString(R.string.profile_resident_id));
        sectionResidentId.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Email
        View sectionEmail = result.findViewById(R.id.section_fragment_profile_email);
        TextInputLayout lblEmail = sectionEmail.findViewById(R.id.input_list_item_edit_text);
        lblEmail.setHint(getString(R.string.email));
        sectionEmail.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Phone Number 1
        View sectionPhone1 = result.findViewById(R.id.section_fragment_profile_phone_1);
        TextInputEditText txtPhone1 = sectionPhone1.findViewById(R.id.txt_list_item_edit_text);
        // On first creation mResident is null, so the field starts empty. onProfileUpdated later
        // fills it and also sets the hint from the resident's own phone label.
        txtPhone1.setText((mResident == null) ? "" : PhoneNumberUtils.formatNumber(mResident.getPhone1()));
        sectionPhone1.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Phone Number 2
        View sectionPhone2 = result.findViewById(R.id.section_fragment_profile_phone_2);
        sectionPhone2.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);
        TextInputEditText txtPhone2 = sectionPhone2.findViewById(R.id.txt_list_item_edit_text);
        txtPhone2.setText((mResident == null) ? "" : PhoneNumberUtils.formatNumber(mResident.getPhone2()));

        // Phone Number 3
        View sectionPhone3 = result.findViewById(R.id.section_fragment_profile_phone_3);
        sectionPhone3.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);
        TextInputEditText txtPhone3 = sectionPhone3.findViewById(R.id.txt_list_item_edit_text);
        txtPhone3.setText((mResident == null) ? "" : PhoneNumberUtils.formatNumber(mResident.getPhone3()));

        // The SMS phone section gets no hint here. onProfileUpdated sets its profile_phone_sms
        // hint and text once a resident is loaded.
        View sectionSmsPhone = result.findViewById(R.id.section_fragment_profile_phone_sms);
        sectionSmsPhone.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);
        TextInputEditText txtSmsPhone = sectionSmsPhone.findViewById(R.id.txt_list_item_edit_text);
        txtSmsPhone.setText((mResident == null) ? "" : PhoneNumberUtils.formatNumber(mResident.getSMSPhoneNumber()));

        // SMS
        View sectionSms = result.findViewById(R.id.section_fragment_profile_sms);
        // The SMS opt-in section stays visible while no resident is loaded and afterwards unless
        // the resident's hideSMSOption flag is set.
        sectionSms.setVisibility((mResident == null || !mResident.hideSMSOption()) ? View.VISIBLE : View.GONE);

        SwitchCompat switchAllowSms = result.findViewById(R.id.switch_fragment_profile_allow_sms);
        // Checked only when a resident is loaded and has not opted out of SMS; before the first
        // load the switch reads as off.
        switchAllowSms.setChecked(mResident != null && !mResident.isOptOutOfSMS());
        // Switches on this screen only show the stored preference. They are disabled and dimmed to
        // 0.7 alpha, and ColorManager supplies their thumb and track tint lists so they match the
        // app palette.
        switchAllowSms.setEnabled(false);
        switchAllowSms.setAlpha(0.7f);
        switchAllowSms.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        switchAllowSms.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        switchAllowSms.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        // Preferred Method of Contact
        String pcmDisplay = "";
        // Maps the resident's preferred contact method to a display string. Text, Email and Call
        // get their own strings, and any other enum value falls to profile_moc_none_select. With
        // no resident loaded the text stays empty.
        if (mResident != null)
        {
            switch (mResident.getPreferredMoC())
            {
                case Text:
                    pcmDisplay = getString(R.string.text);
                    break;
                case Email:
                    pcmDisplay = getString(R.string.email);
                    break;
                case Call:
                    pcmDisplay = getString(R.string.call);
                    break;
                default:
                    pcmDisplay = getString(R.string.profile_moc_none_select);
                    break;
            }
        }

        View sectionPMOC = result.findViewById(R.id.section_fragment_profile_preferred_method_of_contact);
        // Visibility comes from the stored ResidentProfile read through Common, not from the
        // web-service resident, so this section can show before the first load finishes.
        sectionPMOC.setVisibility(Common.getResidentProfile(getActivity()).shouldShowPreferredMoC() ? View.VISIBLE : View.GONE);
        sectionPMOC.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);
        TextInputEditText txtPMOC = sectionPMOC.findViewById(R.id.txt_list_item_edit_text);
        txtPMOC.setText(pcmDisplay);
        TextInputLayout lblPMOC = sectionPMOC.findViewById(R.id.input_list_item_edit_text);
        lblPMOC.setHint(getString(R.string.profile_moc));

        // Address
        View sectionAddress = result.findViewById(R.id.section_fragment_profile_address);
        TextInputLayout lblAddress = sectionAddress.findViewById(R.id.input_list_item_edit_text);
        lblAddress.setHint(getString(R.string.profile_address));
        sectionAddress.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);
        // The city line is built only when a resident exists, and the code then assumes
        // getAddress() returns an object.
        String cityLine = (mResident == null) ? "" : Formatter.buildAddressCityLine(mResident.getAddress().getCity(),
                mResident.getAddress().getState(), mResident.getAddress().getZipCode());
        TextInputEditText txtAddress = sectionAddress.findViewById(R.id.txt_list_item_edit_text);
        // Street line and city line are joined with a newline, so the address shows on two lines
        // in one field.
        txtAddress.setText((mResident == null) ? "" : mResident.getAddress().getAddressLine1() + "\n" + cityLine);

        // Lease From
        View sectionLeaseFrom = result.findViewById(R.id.section_fragment_profile_lease_from);
        TextInputLayout lblLeaseFrom = sectionLeaseFrom.findViewById(R.id.input_list_item_edit_text);
        lblLeaseFrom.setHint(getString(R.string.profile_lease_from));

        TextInputEditText txtLeaseFrom = sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text);
        // The lease date is formatted with the device's localized date pattern from Formatter;
        // onProfileUpdated repeats this once data arrives.
        txtLeaseFrom.setText((mResident == null) ? "" : Formatter.fromCalendarToString(mResident.getLeaseFromDate(),
                Formatter.getLocalizedDatePattern(getActivity())));
        sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Lease To
        View sectionLeaseTo = result.findViewById(R.id.section_fragment_profile_lease_to);
        TextInputLayout lblLeaseTo = sectionLeaseTo.findViewById(R.id.input_list_item_edit_text);
        lblLeaseTo.setHint(getString(R.string.profile_lease_to));

        TextInputEditText txtLeaseTo = sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text);
        txtLeaseTo.setText((mResident == null) ? "" : Formatter.fromCalendarToString(mResident.getLeaseToDate(),
                Formatter.getLocalizedDatePattern(getActivity())));
        sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Rent Due
        View sectionRentDue = result.findViewById(R.id.section_fragment_profile_rent_due);
        TextInputLayout lblRentDue = sectionRentDue.findViewById(R.id.input_list_item_edit_text);
        lblRentDue.setHint(getString(R.string.profile_rent_due));

        TextInputEditText txtRentDue = sectionRentDue.findViewById(R.id.txt_list_item_edit_text);
        // A due day of 0 or less produces empty text. For a due day of 5, the text is Formatter's
        // ordinal for 5, a space, and the of_the_month string.
        txtRentDue.setText((mResident == null || mResident.getDueDay() <= 0) ? ""
                : Formatter.getOrdinalNumberForDateOfMonth(getActivity(), mResident.getDueDay()) + " "
                + getString(R.string.of_the_month));
        sectionRentDue.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Rent
        ResidentProfile residentProfile = Common.getResidentProfile(getActivity());
        // The rent row is enabled only when the profile country matches "uae" ignoring case and
        // the rent period is non-empty. For example, country "UAE" with a non-empty period shows
        // the row, while any other country or an empty period hides it.
        boolean rentServiceEnabled = (residentProfile.getCountry() != null && residentProfile.getCountry().equalsIgnoreCase("uae")
                && residentProfile.getRentPeriod() != null && residentProfile.getRentPeriod().length() > 0);
        View sectionRent = result.findViewById(R.id.section_fragment_profile_rent);
        sectionRent.setVisibility(rentServiceEnabled ? View.VISIBLE : View.GONE);
        TextInputLayout lblRent = sectionRent.findViewById(R.id.input_list_item_edit_text);
        // The rent period is passed as a format argument into the hint string, so the label names
        // the period.
        lblRent.setHint(getString(R.string.profile_rent, residentProfile.getRentPeriod()));

        TextInputEditText txtRent = sectionRent.findViewById(R.id.txt_list_item_edit_text);
        // The amount is formatted with a currency formatter for the profile's currency code. This
        // runs even when the row is hidden, so the profile must supply a rent value in either
        // case.
        txtRent.setText(Formatter.getCurrencyFormatter(Common.getResidentProfile(getActivity()).getCurrencyCode())
                .format(residentProfile.getRent()));
        sectionRent.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Display Name
        View sectionDisplayName = result.findViewById(R.id.section_fragment_profile_bb_display_name);
        // The bulletin-board display-name section is always made visible; its text is filled by
        // onProfileUpdated.
        sectionDisplayName.setVisibility(View.VISIBLE);
        TextInputLayout lblDisplayName = sectionDisplayName.findViewById(R.id.input_list_item_edit_text);
        lblDisplayName.setHint(getString(R.string.profile_wall_display_name));
        sectionDisplayName.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Email Notifications
        View sectionEmailOption = result.findViewById(R.id.section_fragment_profile_bb_email_notification);
        // Always visible; onProfileUpdated maps the resident's PM email digest to None, Daily or
        // Weekly text for this field.
        sectionEmailOption.setVisibility(View.VISIBLE);
        TextInputLayout lblEmailOption = sectionEmailOption.findViewById(R.id.input_list_item_edit_text);
        lblEmailOption.setHint(getString(R.string.profile_wall_email_option));
        sectionEmailOption.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Allow PMs from Bulletin Board
        result.findViewById(R.id.section_fragment_profile_all_pm_from_wall).setVisibility(View.VISIBLE);

        SwitchCompat switchAllowPms = result.findViewById(R.id.switch_fragment_profile_allow_pms_from_walls);
        // This is only the initial checked state. onProfileUpdated sets the checked state of this
        // switch again directly from allowPMsFromWall once the resident loads.
        switchAllowPms.setChecked(mResident != null && !mResident.allowPMsFromWall());
        switchAllowPms.setEnabled(false);
        switchAllowPms.setAlpha(0.7f);
        switchAllowPms.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        switchAllowPms.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        switchAllowPms.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        // Voice Calls
        View btnVoiceCallsInfo = result.findViewById(R.id.btn_fragment_profile_voice_calls_info);
        // The info button opens an information dialog with an empty title and the voice-call
        // subscription notes as its body.
        btnVoiceCallsInfo.setOnClickListener((View v) ->
        {
            Common.createInformationDialog(getActivity(), "",
                    getString(R.string.profile_voice_call_subscription_notes));
        });

        SwitchCompat switchVoiceCalls = result.findViewById(R.id.switch_fragment_profile_subscribe_to_voice);
        // This is only the initial state; onProfileUpdated sets it again from
        // isSubscribeToVoiceCalls after a load.
        switchVoiceCalls.setChecked(mResident != null && !mResident.isSubscribeToVoiceCalls());
        switchVoiceCalls.setEnabled(false);
        switchVoiceCalls.setAlpha(0.7f);
        switchVoiceCalls.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        switchVoiceCalls.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        switchVoiceCalls.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        // Email Opt-In
        View btnEmailInfo = result.findViewById(R.id.btn_fragment_profile_email_info);
        // Same pattern as the voice-call info button, showing the email subscription notes.
        btnEmailInfo.setOnClickListener((View v) ->
        {
            Common.createInformationDialog(getActivity(), "",
                    getString(R.string.profile_email_subscription_notes));
        });

        SwitchCompat switchEmailOptIn = result.findViewById(R.id.switch_fragment_profile_email_opt_in);
        // This is only the initial state; onProfileUpdated sets it again from isSubscribeToEmails
        // after a load.
        switchEmailOptIn.setChecked(mResident != null && !mResident.isSubscribeToEmails());
        switchEmailOptIn.setEnabled(false);
        switchEmailOptIn.setAlpha(0.7f);
        switchEmailOptIn.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        switchEmailOptIn.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        switchEmailOptIn.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));

        // Push Notifications
        result.findViewById(R.id.section_fragment_profile_push_notifications).setOnClickListener((View v) ->
        {
            // Builds a package URI for this app and opens the system app-details settings screen
            // for it. Notification permission can only be changed there, which is why onResume
            // reads the permission again when the user comes back.
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(uri);
            startActivity(intent);
        });

        // The switch only shows whether notifications are enabled for the app; the section opens
        // the app's system settings where users can change them.
        SwitchCompat switchPushNotification = result.findViewById(R.id.switch_fragment_profile_push_notification);
        // Reads the system-level notification permission for this app at view creation; onResume
        // refreshes the same switch because the value can change while the user is in system
        // settings.
        switchPushNotification.setChecked(NotificationManagerCompat.from(getContext()).areNotificationsEnabled());
        switchPushNotification.setEnabled(false);
        switchPushNotification.setAlpha(0.7f);
        switchPushNotification.setHighlightColor(ColorManager.getInstance().getColor(getActivity(), R.color.secondary));
        switchPushNotification.setThumbTintList(ColorManager.getInstance().getSwitchButtonState(getContext()));
        switchPushNotification.setTrackTintList(ColorManager.getInstance().getSwitchButtonTrackState(getContext()));
        switchPushNotification.setOnCheckedChangeListener((CompoundButton v, boolean isChecked) ->
        {});

        // Vehicle 1.
        // Make.
        View sectionVehicleMake = result.findViewById(R.id.section_fragment_profile_vehicle_1_make);
        // Vehicle 1 fields follow the same pattern as the other sections: set the hint, fill the
        // text from getVehicle1() when both the resident and the vehicle exist, and disable
        // editing.
        TextInputLayout lblVehicleMake = sectionVehicleMake.findViewById(R.id.input_list_item_edit_text);
        lblVehicleMake.setHint(getString(R.string.profile_vehicle_make));

        TextInputEditText txtVehicleMake = sectionVehicleMake.findViewById(R.id.txt_list_item_edit_text);
        txtVehicleMake.setText((mResident != null && mResident.getVehicle1() != null)
                ? mResident.getVehicle1().getMake() : "");
        sectionVehicleMake.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Model.
        View sectionVehicleModel = result.findViewById(R.id.section_fragment_profile_vehicle_1_model);
        TextInputLayout lblVehicleModel = sectionVehicleModel.findViewById(R.id.input_list_item_edit_text);
        lblVehicleModel.setHint(getString(R.string.profile_vehicle_model));

        TextInputEditText txtVehicleModel = sectionVehicleModel.findViewById(R.id.txt_list_item_edit_text);
        txtVehicleModel.setText((mResident != null && mResident.getVehicle1() != null)
                ? mResident.getVehicle1().getModel() : "");
        sectionVehicleModel.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Year.
        View sectionVehicleYear = result.findViewById(R.id.section_fragment_profile_vehicle_1_year);
        TextInputLayout lblVehicleYear = sectionVehicleYear.findViewById(R.id.input_list_item_edit_text);
        lblVehicleYear.setHint(getString(R.string.profile_vehicle_year));

        TextInputEditText txtVehicleYear = sectionVehicleYear.findViewById(R.id.txt_list_item_edit_text);
        // Here the year is converted directly, so a year of 0 would show as "0". onProfileUpdated
        // later writes an empty string for any year of 0 or below.
        txtVehicleYear.setText((mResident != null && mResident.getVehicle1() != null)
                ? Integer.toString(mResident.getVehicle1().getYear()) : "");
        sectionVehicleYear.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Color.
        View sectionVehicleColor = result.findViewById(R.id.section_fragment_profile_vehicle_1_color);
        TextInputLayout lblVehicleColor = sectionVehicleColor.findViewById(R.id.input_list_item_edit_text);
        lblVehicleColor.setHint(getString(R.string.profile_vehicle_color));

        TextInputEditText txtVehicleColor = sectionVehicleColor.findViewById(R.id.txt_list_item_edit_text);
        txtVehicleColor.setText((mResident != null && mResident.getVehicle1() != null)
                ? mResident.getVehicle1().getColor() : "");
        sectionVehicleColor.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate Number.
        View sectionVehiclePlateNumber = result.findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_number);
        TextInputLayout lblVehiclePlateNumber = sectionVehiclePlateNumber.findViewById(R.id.input_list_item_edit_text);
        lblVehiclePlateNumber.setHint(getString(R.string.profile_vehicle_plate));

        TextInputEditText txtVehiclePlateNumber = sectionVehiclePlateNumber.findViewById(R.id.txt_list_item_edit_text);
        txtVehiclePlateNumber.setText((mResident != null && mResident.getVehicle1() != null)
                ? mResident.getVehicle1().getLicensePlateNumber() : "");
        sectionVehiclePlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate State.
        View sectionVehiclePlateState = result.findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_state);
        TextInputLayout lblVehiclePlateState = sectionVehiclePlateState.findViewById(R.id.input_list_item_edit_text);
        lblVehiclePlateState.setHint(getString(R.string.profile_vehicle_plate_state));

        TextInputEditText txtVehiclePlateState = sectionVehiclePlateState.findViewById(R.id.txt_list_item_edit_text);
        txtVehiclePlateState.setText((mResident != null && mResident.getVehicle1() != null)
                ? mResident.getVehicle1().getLicensePlateState() : "");
        sectionVehiclePlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Vehicle 2.
        // Make.
        View section2Make = result.findViewById(R.id.section_fragment_profile_vehicle_2_make);
        // Vehicle 2 repeats the vehicle 1 block with getVehicle2() and the vehicle_2 section ids;
        // onProfileUpdated decides whether the whole vehicle 2 group is shown.
        TextInputLayout lbl2Make = section2Make.findViewById(R.id.input_list_item_edit_text);
        lbl2Make.setHint(getString(R.string.profile_vehicle_make));

        TextInputEditText txt2Make = section2Make.findViewById(R.id.txt_list_item_edit_text);
        txt2Make.setText((mResident != null && mResident.getVehicle2() != null)
                ? mResident.getVehicle2().getMake() : "");
        section2Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Model.
        View section2Model = result.findViewById(R.id.section_fragment_profile_vehicle_2_model);
        TextInputLayout lbl2Model = section2Model.findViewById(R.id.input_list_item_edit_text);
        lbl2Model.setHint(getString(R.string.profile_vehicle_model));

        TextInputEditText txt2Model = section2Model.findViewById(R.id.txt_list_item_edit_text);
        txt2Model.setText((mResident != null && mResident.getVehicle2() != null)
                ? mResident.getVehicle2().getModel() : "");
        section2Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Year.
        View section2Year = result.findViewById(R.id.section_fragment_profile_vehicle_2_year);
        TextInputLayout lbl2Year = section2Year.findViewById(R.id.input_list_item_edit_text);
        lbl2Year.setHint(getString(R.string.profile_vehicle_year));

        TextInputEditText txt2Year = section2Year.findViewById(R.id.txt_list_item_edit_text);
        txt2Year.setText((mResident != null && mResident.getVehicle2() != null)
                ? Integer.toString(mResident.getVehicle2().getYear()) : "");
        section2Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Color.
        View section2Color = result.findViewById(R.id.section_fragment_profile_vehicle_2_color);
        TextInputLayout lbl2Color = section2Color.findViewById(R.id.input_list_item_edit_text);
        lbl2Color.setHint(getString(R.string.profile_vehicle_color));

        TextInputEditText txt2Color = section2Color.findViewById(R.id.txt_list_item_edit_text);
        txt2Color.setText((mResident != null && mResident.getVehicle2() != null)
                ? mResident.getVehicle2().getColor() : "");
        section2Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate Number.
        View section2PlateNumber = result.findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_number);
        TextInputLayout lbl2PlateNumber = section2PlateNumber.findViewById(R.id.input_list_item_edit_text);
        lbl2PlateNumber.setHint(getString(R.string.profile_vehicle_plate));

        TextInputEditText txt2PlateNumber = section2PlateNumber.findViewById(R.id.txt_list_item_edit_text);
        txt2PlateNumber.setText((mResident != null && mResident.getVehicle2() != null)
                ? mResident.getVehicle2().getLicensePlateNumber() : "");
        section2PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate State.
        View section2PlateState = result.findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_state);
        TextInputLayout lbl2PlateState = section2PlateState.findViewById(R.id.input_list_item_edit_text);
        lbl2PlateState.setHint(getString(R.string.profile_vehicle_plate_state));

        TextInputEditText txt2PlateState = section2PlateState.findViewById(R.id.txt_list_item_edit_text);
        txt2PlateState.setText((mResident != null && mResident.getVehicle2() != null)
                ? mResident.getVehicle2().getLicensePlateState() : "");
        section2PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Vehicle 3.
        // Make.
        View section3Make = result.findViewById(R.id.section_fragment_profile_vehicle_3_make);
        // Vehicle 3 repeats the same block with getVehicle3() and the vehicle_3 section ids.
        TextInputLayout lbl3Make = section3Make.findViewById(R.id.input_list_item_edit_text);
        lbl3Make.setHint(getString(R.string.profile_vehicle_make));

        TextInputEditText txt3Make = section3Make.findViewById(R.id.txt_list_item_edit_text);
        txt3Make.setText((mResident != null && mResident.getVehicle3() != null)
                ? mResident.getVehicle3().getMake() : "");
        section3Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Model.
        View section3Model = result.findViewById(R.id.section_fragment_profile_vehicle_3_model);
        TextInputLayout lbl3Model = section3Model.findViewById(R.id.input_list_item_edit_text);
        lbl3Model.setHint(getString(R.string.profile_vehicle_model));

        TextInputEditText txt3Model = section3Model.findViewById(R.id.txt_list_item_edit_text);
        txt3Model.setText((mResident != null && mResident.getVehicle3() != null)
                ? mResident.getVehicle3().getModel() : "");
        section3Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Year.
        View section3Year = result.findViewById(R.id.section_fragment_profile_vehicle_3_year);
        TextInputLayout lbl3Year = section3Year.findViewById(R.id.input_list_item_edit_text);
        lbl3Year.setHint(getString(R.string.profile_vehicle_year));

        TextInputEditText txt3Year = section3Year.findViewById(R.id.txt_list_item_edit_text);
        txt3Year.setText((mResident != null && mResident.getVehicle3() != null)
                ? Integer.toString(mResident.getVehicle3().getYear()) : "");
        section3Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Color.
        View section3Color = result.findViewById(R.id.section_fragment_profile_vehicle_3_color);
        TextInputLayout lbl3Color = section3Color.findViewById(R.id.input_list_item_edit_text);
        lbl3Color.setHint(getString(R.string.profile_vehicle_color));

        TextInputEditText txt3Color = section3Color.findViewById(R.id.txt_list_item_edit_text);
        txt3Color.setText((mResident != null && mResident.getVehicle3() != null)
                ? mResident.getVehicle3().getColor() : "");
        section3Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate Number.
        View section3PlateNumber = result.findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_number);
        TextInputLayout lbl3PlateNumber = section3PlateNumber.findViewById(R.id.input_list_item_edit_text);
        lbl3PlateNumber.setHint(getString(R.string.profile_vehicle_plate));

        TextInputEditText txt3PlateNumber = section3PlateNumber.findViewById(R.id.txt_list_item_edit_text);
        txt3PlateNumber.setText((mResident != null && mResident.getVehicle3() != null)
                ? mResident.getVehicle3().getLicensePlateNumber() : "");
        section3PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate State.
        View section3PlateState = result.findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_state);
        TextInputLayout lbl3PlateState = section3PlateState.findViewById(R.id.input_list_item_edit_text);
        lbl3PlateState.setHint(getString(R.string.profile_vehicle_plate_state));

        TextInputEditText txt3PlateState = section3PlateState.findViewById(R.id.txt_list_item_edit_text);
        txt3PlateState.setText((mResident != null && mResident.getVehicle3() != null)
                ? mResident.getVehicle3().getLicensePlateState() : "");
        section3PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Vehicle 4.
        // Make.
        View section4Make = result.findViewById(R.id.section_fragment_profile_vehicle_4_make);
        // Vehicle 4 repeats the same block with getVehicle4() and the vehicle_4 section ids.
        TextInputLayout lbl4Make = section4Make.findViewById(R.id.input_list_item_edit_text);
        lbl4Make.setHint(getString(R.string.profile_vehicle_make));

        TextInputEditText txt4Make = section4Make.findViewById(R.id.txt_list_item_edit_text);
        txt4Make.setText((mResident != null && mResident.getVehicle4() != null)
                ? mResident.getVehicle4().getMake() : "");
        section4Make.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Model.
        View section4Model = result.findViewById(R.id.section_fragment_profile_vehicle_4_model);
        TextInputLayout lbl4Model = section4Model.findViewById(R.id.input_list_item_edit_text);
        lbl4Model.setHint(getString(R.string.profile_vehicle_model));

        TextInputEditText txt4Model = section4Model.findViewById(R.id.txt_list_item_edit_text);
        txt4Model.setText((mResident != null && mResident.getVehicle4() != null)
                ? mResident.getVehicle4().getModel() : "");
        section4Model.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Year.
        View section4Year = result.findViewById(R.id.section_fragment_profile_vehicle_4_year);
        TextInputLayout lbl4Year = section4Year.findViewById(R.id.input_list_item_edit_text);
        lbl4Year.setHint(getString(R.string.profile_vehicle_year));

        TextInputEditText txt4Year = section4Year.findViewById(R.id.txt_list_item_edit_text);
        txt4Year.setText((mResident != null && mResident.getVehicle4() != null)
                ? Integer.toString(mResident.getVehicle4().getYear()) : "");
        section4Year.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Color.
        View section4Color = result.findViewById(R.id.section_fragment_profile_vehicle_4_color);
        TextInputLayout lbl4Color = section4Color.findViewById(R.id.input_list_item_edit_text);
        lbl4Color.setHint(getString(R.string.profile_vehicle_color));

        TextInputEditText txt4Color = section4Color.findViewById(R.id.txt_list_item_edit_text);
        txt4Color.setText((mResident != null && mResident.getVehicle4() != null)
                ? mResident.getVehicle4().getColor() : "");
        section4Color.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate Number.
        View section4PlateNumber = result.findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_number);
        TextInputLayout lbl4PlateNumber = section4PlateNumber.findViewById(R.id.input_list_item_edit_text);
        lbl4PlateNumber.setHint(getString(R.string.profile_vehicle_plate));

        TextInputEditText txt4PlateNumber = section4PlateNumber.findViewById(R.id.txt_list_item_edit_text);
        txt4PlateNumber.setText((mResident != null && mResident.getVehicle4() != null)
                ? mResident.getVehicle4().getLicensePlateNumber() : "");
        section4PlateNumber.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // License Plate State.
        View section4PlateState = result.findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_state);
        TextInputLayout lbl4PlateState = section4PlateState.findViewById(R.id.input_list_item_edit_text);
        lbl4PlateState.setHint(getString(R.string.profile_vehicle_plate_state));

        TextInputEditText txt4PlateState = section4PlateState.findViewById(R.id.txt_list_item_edit_text);
        txt4PlateState.setText((mResident != null && mResident.getVehicle4() != null)
                ? mResident.getVehicle4().getLicensePlateState() : "");
        section4PlateState.findViewById(R.id.txt_list_item_edit_text).setEnabled(false);

        // Content descriptions from the accessibility_id and acc_id string resources are attached
        // only when Common.IS_QA is set; otherwise none of these views get one from this block.
        if (Common.IS_QA)
        {
            // Accessibility IDs.
            sectionName.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_name));
            sectionResidentId.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_resident_id));
            sectionEmail.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_email));
            sectionPhone1.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_1));
            sectionPhone2.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_2));
            sectionPhone3.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_3));

            sectionSmsPhone.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_phone_sms));
            // Switches get their description on the switch itself, while most fields get one on
            // the inner edit text; several sections also get a separate one on the section view.
            switchAllowSms.setContentDescription(getString(R.string.acc_id_profile_sms_option));
            sectionPMOC.setContentDescription(getString(R.string.acc_id_profile_pmoc));
            sectionAddress.setContentDescription(getString(R.string.acc_id_profile_address));
            sectionLeaseFrom.setContentDescription(getString(R.string.acc_id_profile_lease_from));
            sectionLeaseTo.setContentDescription(getString(R.string.acc_id_profile_lease_to));
            sectionRentDue.setContentDescription(getString(R.string.acc_id_profile_rent_due));
            sectionRent.setContentDescription(getString(R.string.acc_id_profile_rent));
            sectionPMOC.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_pmoc));
            sectionAddress.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_address));
            sectionLeaseFrom.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_lease_from));
            sectionLeaseTo.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_lease_to));
            sectionRentDue.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_rent_due));
            sectionRent.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_rent));

            sectionDisplayName.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_display_name));
            sectionEmailOption.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_bb_email_option));
            switchAllowPms.setContentDescription(getString(R.string.acc_id_profile_bulletin_board_pm));

            switchVoiceCalls.setContentDescription(getString(R.string.acc_id_profile_subscribe_voice_call));
            switchEmailOptIn.setContentDescription(getString(R.string.acc_id_profile_subscribe_email));
            switchPushNotification.setContentDescription(getString(R.string.acc_id_profile_notifications));

            sectionVehicleMake.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_make));
            sectionVehicleModel.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_model));
            sectionVehicleYear.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_year));
            sectionVehicleColor.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_color));
            sectionVehiclePlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_1_plate));
            sectionVehiclePlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_1_state));

            section2Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_make));
            section2Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_model));
            section2Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_year));
            section2Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_color));
            section2PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_2_plate));
            section2PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_2_state));

            section3Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_make));
            section3Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_model));
            section3Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_year));
            section3Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_color));
            section3PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_3_plate));
            section3PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_3_state));

            section4Make.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_make));
            section4Model.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_model));
            section4Year.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_year));
            section4Color.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_color));
            section4PlateNumber.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_txt_vehicle_4_plate));
            section4PlateState.findViewById(R.id.txt_list_item_edit_text).setContentDescription(getString(R.string.accessibility_id_fragment_profile_list_vehicle_4_state));

            // Besides the inner text fields, each vehicle section view gets its own description,
            // so both the row and its value carry one.
            sectionVehicleMake.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_make));
            sectionVehicleModel.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_model));
            sectionVehicleYear.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_year));
            sectionVehicleColor.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_color));
            sectionVehiclePlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_plate));
            sectionVehiclePlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_1_state));

            section2Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_make));
            section2Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_model));
            section2Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_year));
            section2Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_color));
            section2PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_plate));
            section2PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_2_state));

            section3Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_make));
            section3Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_model));
            section3Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_year));
            section3Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_color));
            section3PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_plate));
            section3PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_3_state));

            section4Make.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_make));
            section4Model.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_model));
            section4Year.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_year));
            section4Color.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_color));
            section4PlateNumber.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_plate));
            section4PlateState.setContentDescription(getString(R.string.acc_id_profile_vehicle_4_state));
        }

        // The view is returned with placeholder or cached values. Fresh data is applied through
        // onProfileUpdated after onResume triggers or skips a load.
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Hides any open soft keyboard left from the previous screen and logs a content view under
        // this class's simple name with the Settings content type.
        super.onActivityCreated(savedInstanceState);
        Common.hideSoftKeyboard(getActivity());
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(),
                Common.AnalyticsContentType.Settings.name());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Common.hideSoftKeyboard(getActivity());
        // Runs the inactivity check on every resume, including a return from the edit screen.
        Common.checkUserInactivity(getActivity());

        Common.setCustomTitle(getActivity(), getString(R.string.menu_profile));

        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            // The action bar gets the dark content background and its built-in title is hidden,
            // because Common.setCustomTitle has already put the screen title in place. Passing
            // null to setHomeAsUpIndicator restores the theme's default up indicator.
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance()
                    .getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setTitle("");
        }

        // setStatusBarColor exists from Lollipop on and only takes effect when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }

        // Decides between redrawing and reloading. On the first resume mResident is null, so data
        // loads from the network. On a return from the edit screen mDidEditProfile is true, so a
        // snackbar shows and data reloads. On any other return the cached resident is redrawn with
        // no request.
        if (mResident != null && !mDidEditProfile)
        {
            onProfileUpdated();
        }
        else
        {
            // Confirms the edit only when the view exists; the flag is cleared right after, so the
            // snackbar appears once per completed edit.
            if (mDidEditProfile && getView() != null)
                Snackbar.make(getView(), getString(R.string.profile_edit_updated), Snackbar.LENGTH_LONG).show();

            mDidEditProfile = false;
            // A cancelled task runs onCancelled instead of onPostExecute, so the old load can no
            // longer overwrite mResident after the new one starts.
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);
            (mProfileGetTask = new ProfileGetTask()).execute();
        }

        // Re-reads the system notification setting so the switch matches a change made in app
        // settings while this screen was in the background.
        if (getView() != null)
        {
            boolean pushNotificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
            ((SwitchCompat)getView().findViewById(R.id.switch_fragment_profile_push_notification))
                    .setChecked(pushNotificationsEnabled);
        }
    }

    @Override
    public void onStop()
    {
        // Cancels the tracked load when the fragment stops so its callbacks do not try to update a
        // screen that is leaving. Any exception during cancellation is logged, and super.onStop
        // still runs.
        try
        {
            if (mProfileGetTask != null)
                mProfileGetTask.cancel(true);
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
        // Inflates the menu and tints the more icon with the base text color. DrawableCompat.wrap
        // returns a drawable that accepts setTint on all supported API levels.
        inflater.inflate(R.menu.fragment_profile, menu);

        MenuItem item = menu.findItem(R.id.action_more);
        if (item != null && getActivity() != null)
        {
            Drawable drawable = DrawableCompat.wrap(item.getIcon());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.c_text_color_base));
            item.setIcon(drawable);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Walks every menu item. Edit follows mCanEditProfile. More shows only when a resident is
        // loaded with early move-out, unit transfer, waitlist offer or occupant management
        // enabled. Every other item is hidden except action_hidden, which shows only when editing
        // is not allowed. With mCanEditProfile false, edit is hidden and action_hidden is visible.
        for (int counter = 0; counter < menu.size(); counter++)
        {
            MenuItem item = menu.getItem(counter);
            if (item.getItemId() == R.id.action_edit)
            {
                item.setVisible(mCanEditProfile);

                if (Common.IS_QA)
                    MenuItemCompat.setContentDescription(menu.getItem(counter), getString(R.string.acc_id_edit));
            }
            else if (item.getItemId() == R.id.action_more)
            {
                item.setVisible((mResident != null && (mResident.isEarlyMoveOutEnabled()
                        || mResident.isUnitTransferEnabled()
                        || mResident.isWaitlistOfferEnabled()
                        || mResident.isManageOccupantsEnabled())));
            }
            else
            {
                // menu.getItem(counter) is the same item as item; this hides every other item
                // unless it is action_hidden and editing is disallowed.
                menu.getItem(counter).setVisible(item.getItemId() == R.id.action_hidden && !mCanEditProfile);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays false unless this fragment handles the item, in which case the item does not reach
        // super.onOptionsItemSelected.
        boolean result = false;
        if (item.getItemId() == R.id.action_edit)
        {
            // Opens the editor only when editing is allowed and a fragment manager exists. The
            // loaded resident is passed in, and this fragment is set as target so
            // onProfileEditCompleted can set the reload flags before onResume runs.
            if (mCanEditProfile && getFragmentManager() != null)
            {
                result = true;

                ProfileEditFragment editFragment = ProfileEditFragment.newInstance(mResident);
                editFragment.setTargetFragment(this, 0);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replacing the content container and adding to the back stack means Back pops the
                // editor and rebuilds this fragment's view, which runs onCreateView and then
                // onResume.
                transaction.replace(R.id.container_activity_blank_content, editFragment, ProfileEditFragment.FRAGMENT_NAME);
                transaction.addToBackStack(ProfileEditFragment.FRAGMENT_NAME);
                transaction.commit();
            }
        }
        else if (item.getItemId() == R.id.action_more)
        {
            // Builds the option labels in a fixed order: manage occupants, waitlist offer, early
            // move-out, each added only when the resident enables it. For example, a resident with
            // only waitlist offers enabled sees a one-item list.
            result = true;

            ArrayList<String> menuOptions = new ArrayList<>();
            if (mResident.isManageOccupantsEnabled())
            {
                menuOptions.add(getString(R.string.profile_option_manage_occupants));
            }
            if (mResident.isWaitlistOfferEnabled())
            {
                menuOptions.add(getString(R.string.profile_option_waitlist_offer));
            }
            if (mResident.isEarlyMoveOutEnabled())
            {
                menuOptions.add(getString(R.string.profile_option_early_move_out));
            }

            IconActionDropDown optionsDialog = new IconActionDropDown(getActivity());
            optionsDialog.setVisibility(View.GONE);
            optionsDialog.setTitle(getString(R.string.profile_options));
            optionsDialog.setOptions(menuOptions);
            // When an option is picked and the resident has a non-empty profile URL, the chosen
            // label is matched back to a resource string ignoring case to pick a script that
            // clicks one element on that page. A label that matches none leaves the script empty.
            optionsDialog.setOnOptionSelectedListener((view, value, position) ->
            {
                if (mResident != null && mResident.getProfileUrl() != null && mResident.getProfileUrl().length() > 0)
                {
                    String javaScript = "";
                    if (value.compareToIgnoreCase(getString(R.string.profile_option_manage_occupants)) == 0)
                        javaScript = "document.getElementById('AddRoommates').click();";
                    else if (value.compareToIgnoreCase(getString(R.string.profile_option_waitlist_offer)) == 0)
                        javaScript = "document.getElementById('OfferAcceptance').click();";
                    else if (value.compareToIgnoreCase(getString(R.string.profile_option_early_move_out)) == 0)
                        javaScript = "document.getElementById('NotifyMO').click();";
                    else if (value.compareToIgnoreCase(getString(R.string.profile_option_unit_transfer)) == 0)
                        javaScript = "document.getElementById('UnitTransfer').click();";
                    // The WebViewFragment receives the profile URL, the chosen label as its title,
                    // two boolean flags and the script; it replaces the content container with its
                    // own back-stack entry, so Back returns here.
                    WebViewFragment fragment = WebViewFragment.newInstance(mResident.getProfileUrl(),
                            value, false, true, javaScript);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container_activity_blank_content, fragment, "lease_renewal_signing");
                    transaction.addToBackStack("profile_edit_fragment");
                    transaction.commit();
                }
            });
            optionsDialog.showOptionsDialog();
        }

        // Items this fragment did not handle, including edit when editing is not allowed, go to
        // the default handling.
        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Copies mResident into the existing views and sets section visibility. It does nothing unless
     * both the view and the resident exist, so it is safe to call from onResume before any load.
     * It also invalidates the options menu so onPrepareOptionsMenu re-evaluates the edit and more
     * items for this resident.
     */
    private void onProfileUpdated()
    {
        if (getView() != null && mResident != null)
        {
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();

            View sectionNameHidden = getView().findViewById(R.id.section_fragment_profile_name);
            // The name section is hidden only when both first and last names are empty. The text
            // joins them with one space, so first name "Ann" and an empty last name display as
            // "Ann ".
            sectionNameHidden.setVisibility((mResident.getFirstName().length() > 0 || mResident.getLastName().length() > 0)
                    ? View.VISIBLE : View.GONE);
            TextInputEditText txtNameHidden = sectionNameHidden.findViewById(R.id.txt_list_item_edit_text);
            txtNameHidden.setText(mResident.getFirstName() + " " + mResident.getLastName());

            ResidentProfile residentProfile = Common.getResidentProfile(getActivity());
            View sectionResidentId = getView().findViewById(R.id.section_fragment_profile_resident_id);
            // Resident ID visibility and value both come from the stored ResidentProfile's tenant
            // code settings, not from the web-service resident.
            sectionResidentId.setVisibility((residentProfile.showTenantCode()) ? View.VISIBLE : View.GONE);
            TextInputEditText txtResidentId = sectionResidentId.findViewById(R.id.txt_list_item_edit_text);
            txtResidentId.setText(residentProfile.getTenantCode());

            View sectionEmailHidden = getView().findViewById(R.id.section_fragment_profile_email);
            sectionEmailHidden.setVisibility(mResident.getEmail().length() > 0 ? View.VISIBLE : View.GONE);
            TextInputEditText txtEmailHidden = sectionEmailHidden.findViewById(R.id.txt_list_item_edit_text);
            txtEmailHidden.setText(mResident.getEmail());

            View sectionPhone1Hidden = getView().findViewById(R.id.section_fragment_profile_phone_1);
            sectionPhone1Hidden.setVisibility(View.VISIBLE);
            TextInputLayout lblPhoneLabel1Hidden = sectionPhone1Hidden.findViewById(R.id.input_list_item_edit_text);
            // Phone hints use the resident's own phone labels, so the three phone rows can carry
            // different captions per resident; the rows themselves are always visible.
            lblPhoneLabel1Hidden.setHint(mResident.getPhoneLabel1());
            TextInputEditText txtPhone1Hidden = sectionPhone1Hidden.findViewById(R.id.txt_list_item_edit_text);
            txtPhone1Hidden.setText(PhoneNumberUtils.formatNumber(mResident.getPhone1()));

            View sectionPhone2Hidden = getView().findViewById(R.id.section_fragment_profile_phone_2);
            sectionPhone2Hidden.setVisibility(View.VISIBLE);
            TextInputLayout lblPhoneLabel2Hidden = sectionPhone2Hidden.findViewById(R.id.input_list_item_edit_text);
            lblPhoneLabel2Hidden.setHint(mResident.getPhoneLabel2());
            TextInputEditText txtPhone2Hidden = sectionPhone2Hidden.findViewById(R.id.txt_list_item_edit_text);
            txtPhone2Hidden.setText(PhoneNumberUtils.formatNumber(mResident.getPhone2()));

            View sectionPhone3Hidden = getView().findViewById(R.id.section_fragment_profile_phone_3);
            sectionPhone3Hidden.setVisibility(View.VISIBLE);
            TextInputLayout lblPhoneLabel3Hidden = sectionPhone3Hidden.findViewById(R.id.input_list_item_edit_text);
            lblPhoneLabel3Hidden.setHint(mResident.getPhoneLabel3());
            TextInputEditText txtPhone3Hidden = sectionPhone3Hidden.findViewById(R.id.txt_list_item_edit_text);
            txtPhone3Hidden.setText(PhoneNumberUtils.formatNumber(mResident.getPhone3()));

            View sectionPhoneSms = getView().findViewById(R.id.section_fragment_profile_phone_sms);
            sectionPhoneSms.setVisibility(View.VISIBLE);
            TextInputLayout lblPhoneSmsLabel = sectionPhoneSms.findViewById(R.id.input_list_item_edit_text);
            lblPhoneSmsLabel.setHint(getString(R.string.profile_phone_sms));
            String smsPhoneNumber = PhoneNumberUtils.formatNumber(mResident.getSMSPhoneNumber());
            TextInputEditText txtPhoneSms = sectionPhoneSms.findViewById(R.id.txt_list_item_edit_text);
            // A formatted SMS number exactly one character long is shown as empty text; any longer
            // result is shown as formatted.
            txtPhoneSms.setText((smsPhoneNumber.length() == 1) ? "" : smsPhoneNumber);

            View sectionSmsHidden = getView().findViewById(R.id.section_fragment_profile_sms);
            // The SMS opt-in section is shown unless the resident's hideSMSOption flag is set,
            // matching the rule onCreateView applies.
            sectionSmsHidden.setVisibility((mResident == null || !mResident.hideSMSOption()) ? View.VISIBLE : View.GONE);
            SwitchCompat switchAllowSmsHidden = getView().findViewById(R.id.switch_fragment_profile_allow_sms);
            switchAllowSmsHidden.setChecked(mResident != null && !mResident.isOptOutOfSMS());
            switchAllowSmsHidden.setEnabled(false);
            // The switch is disabled again here; unlike onCreateView, this block does not touch
            // alpha or tint, so those keep the values set at view creation.
            switchAllowSmsHidden.setHighlightColor(ColorManager.getInstance()
                    .getColor(getActivity(), R.color.secondary));

            // Same contact-method mapping as onCreateView, applied to the loaded resident; values
            // other than Text, Email and Call show profile_moc_none_select.
            String pcmDisplay = "";
            if (mResident != null)
            {
                switch (mResident.getPreferredMoC())
                {
                    case Text:
                        pcmDisplay = getString(R.string.text);
                        break;
                    case Email:
                        pcmDisplay = getString(R.string.email);
                        break;
                    case Call:
                        pcmDisplay = getString(R.string.call);
                        break;
                    default:
                        pcmDisplay = getString(R.string.profile_moc_none_select);
                        break;
                }
            }

            View sectionPMOCHidden = getView().findViewById(R.id.section_fragment_profile_preferred_method_of_contact);
            TextInputEditText txtPMOCHidden = sectionPMOCHidden.findViewById(R.id.txt_list_item_edit_text);
            txtPMOCHidden.setText(pcmDisplay);
            TextInputLayout lblPMOCHidden = sectionPMOCHidden.findViewById(R.id.input_list_item_edit_text);
            lblPMOCHidden.setHint(getString(R.string.profile_moc));

            View sectionDisplayNameHidden = getView().findViewById(R.id.section_fragment_profile_bb_display_name);
            TextInputEditText txtDisplayNameHidden = sectionDisplayNameHidden.findViewById(R.id.txt_list_item_edit_text);
            txtDisplayNameHidden.setText(mResident.getWallDisplayName());

            // The digest text defaults to None and changes only for Daily or Weekly, so any other
            // digest value also shows None.
            String pmEmailDigest = getString(R.string.none);
            if (mResident.getPMEmailDigest() == Common.ProfilePMEmailDigest.Daily)
                pmEmailDigest = getString(R.string.daily);
            else if (mResident.getPMEmailDigest() == Common.ProfilePMEmailDigest.Weekly)
                pmEmailDigest = getString(R.string.weekly);
            View sectionEmailNotificationsHidden = getView().findViewById(R.id.section_fragment_profile_bb_email_notification);
            TextInputEditText txtEmailNotificationsHidden = sectionEmailNotificationsHidden.findViewById(R.id.txt_list_item_edit_text);
            txtEmailNotificationsHidden.setText(pmEmailDigest);

            SwitchCompat switchAllowPmsHidden = getView().findViewById(R.id.switch_fragment_profile_allow_pms_from_walls);
            // These three switches are set directly from the resident's flags, replacing whatever
            // checked state onCreateView gave them.
            switchAllowPmsHidden.setChecked(mResident != null && mResident.allowPMsFromWall());

            SwitchCompat switchVoiceCallsHidden = getView().findViewById(R.id.switch_fragment_profile_subscribe_to_voice);
            switchVoiceCallsHidden.setChecked(mResident != null && mResident.isSubscribeToVoiceCalls());

            SwitchCompat switchEmailSubscribeHidden = getView().findViewById(R.id.switch_fragment_profile_email_opt_in);
            switchEmailSubscribeHidden.setChecked(mResident != null && mResident.isSubscribeToEmails());

            String cityLine = Formatter.buildAddressCityLine(mResident.getAddress().getCity(),
                    mResident.getAddress().getState(), mResident.getAddress().getZipCode());
            View sectionAddressHidden = getView().findViewById(R.id.section_fragment_profile_address);
            // The address section hides only when both the street line and the built city line are
            // empty; otherwise both appear on two lines.
            sectionAddressHidden.setVisibility((mResident.getAddress().getAddressLine1().length() > 0
                    || cityLine.length() > 0) ? View.VISIBLE : View.GONE);
            TextInputEditText txtAddressHidden = sectionAddressHidden.findViewById(R.id.txt_list_item_edit_text);
            txtAddressHidden.setText(mResident.getAddress().getAddressLine1() + "\n" + cityLine);

            View sectionLeaseFromHidden = getView().findViewById(R.id.section_fragment_profile_lease_from);
            TextInputEditText txtLeaseFromHidden = sectionLeaseFromHidden.findViewById(R.id.txt_list_item_edit_text);
            txtLeaseFromHidden.setText(Formatter.fromCalendarToString(mResident.getLeaseFromDate(),
                    Formatter.getLocalizedDatePattern(getActivity())));

            View sectionLeaseToHidden = getView().findViewById(R.id.section_fragment_profile_lease_to);
            TextInputEditText txtLeaseToHidden = sectionLeaseToHidden.findViewById(R.id.txt_list_item_edit_text);
            txtLeaseToHidden.setText(Formatter.fromCalendarToString(mResident.getLeaseToDate(),
                    Formatter.getLocalizedDatePattern(getActivity())));

            View sectionRentDueHidden = getView().findViewById(R.id.section_fragment_profile_rent_due);
            TextInputEditText txtRentDueHidden = sectionRentDueHidden.findViewById(R.id.txt_list_item_edit_text);
            // Same due-day rule as onCreateView: 0 or less shows empty, anything else shows the
            // ordinal followed by the of-the-month text.
            txtRentDueHidden.setText((mResident.getDueDay() <= 0) ? ""
                    : Formatter.getOrdinalNumberForDateOfMonth(getActivity(), mResident.getDueDay()) + " "
                    + getString(R.string.of_the_month));

            View sectionUBHidden = getView().findViewById(R.id.section_fragment_profile_ub);
            // The UB section appears only for UB properties. If the statement type is Unknown and
            // the resident has not changed it, the default type is shown; in every other case,
            // including Unknown after a change, the stored type is shown.
            sectionUBHidden.setVisibility(mResident.isUBProperty() ? View.VISIBLE : View.GONE);
            if (mResident.isUBProperty())
            {
                boolean showDefaultUBStatementType = (mResident.getUBStatementType() == Common.ProfileUBStatementType.Unknown
                        && !mResident.hasChangedUBStatementType());
                String ubStatementType = Formatter.fromUBStatementTypeToString(getContext(), (showDefaultUBStatementType)
                        ? mResident.getUBStatementTypeDefault() : mResident.getUBStatementType());
                TextInputEditText txtUBHidden = sectionUBHidden.findViewById(R.id.txt_list_item_edit_text);
                txtUBHidden.setText(ubStatementType);
                TextInputLayout lblUBHidden = sectionUBHidden.findViewById(R.id.input_list_item_edit_text);
                lblUBHidden.setHint(getString(R.string.profile_ub_title));
            }

            Vehicle v1 = mResident.getVehicle1();
            Vehicle v2 = mResident.getVehicle2();
            Vehicle v3 = mResident.getVehicle3();
            Vehicle v4 = mResident.getVehicle4();

            // A vehicle counts as present when it is non-null and has a non-empty make, model,
            // plate number or color, or a year above 0. License plate state alone does not count,
            // so a vehicle with only a state filled in is hidden.
            boolean v1Exists = (v1 != null && (v1.getMake().length() > 0
                    || v1.getModel().length() > 0 || v1.getLicensePlateNumber().length() > 0
                    || v1.getColor().length() > 0 || v1.getYear() > 0));
            boolean v2Exists = (v2 != null && (v2.getMake().length() > 0
                    || v2.getModel().length() > 0 || v2.getLicensePlateNumber().length() > 0
                    || v2.getColor().length() > 0 || v2.getYear() > 0));
            boolean v3Exists = (v3 != null && (v3.getMake().length() > 0
                    || v3.getModel().length() > 0 || v3.getLicensePlateNumber().length() > 0
                    || v3.getColor().length() > 0 || v3.getYear() > 0));
            boolean v4Exists = (v4 != null && (v4.getMake().length() > 0
                    || v4.getModel().length() > 0 || v4.getLicensePlateNumber().length() > 0
                    || v4.getColor().length() > 0 || v4.getYear() > 0));

            // The whole lease and vehicle groups follow the resident's hide flags. The no-vehicles
            // label shows only when none of the four vehicles counts as present.
            getView().findViewById(R.id.section_fragment_profile_lease).setVisibility(mResident.hideLeaseInfo() ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.section_fragment_profile_vehicle).setVisibility(mResident.hideVehicleInfo() ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.lbl_fragment_profile_no_vehicles).setVisibility((!v1Exists && !v2Exists && !v3Exists && !v4Exists) ? View.VISIBLE : View.GONE);
            // Each vehicle group is shown or hidden by its exists flag, but its fields are still
            // written, so a hidden group keeps current values.
            getView().findViewById(R.id.section_fragment_profile_vehicle_1).setVisibility(v1Exists ? View.VISIBLE : View.GONE);
            TextInputEditText txtVehicle1MakeHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_1_make)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle1MakeHidden.setText((mResident.getVehicle1() == null) ? "" : mResident.getVehicle1().getMake());
            TextInputEditText txtVehicle1ModelHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_1_model)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle1ModelHidden.setText((mResident.getVehicle1() == null) ? "" : mResident.getVehicle1().getModel());
            TextInputEditText txtVehicle1YearHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_1_year)
                    .findViewById(R.id.txt_list_item_edit_text);
            // Years of 0 or below show as empty text here, unlike the direct conversion used in
            // onCreateView.
            txtVehicle1YearHidden.setText((mResident == null || mResident.getVehicle1() == null || mResident.getVehicle1().getYear() <= 0)
                    ? "" : Integer.toString(mResident.getVehicle1().getYear()));
            TextInputEditText txtVehicle1ColorHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_1_color)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle1ColorHidden.setText((mResident.getVehicle1() == null) ? "" : mResident.getVehicle1().getColor());
            TextInputEditText txtVehicle1LicensePlateNumberHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_number)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle1LicensePlateNumberHidden.setText((mResident.getVehicle1() == null) ? "" : mResident.getVehicle1().getLicensePlateNumber());
            TextInputEditText txtVehicle1LicensePlateStateHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_1_license_plate_state)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle1LicensePlateStateHidden.setText((mResident.getVehicle1() == null) ? "" : mResident.getVehicle1().getLicensePlateState());

            // Vehicle 2 fields are filled the same way as vehicle 1, each guarded against a null
            // vehicle.
            getView().findViewById(R.id.section_fragment_profile_vehicle_2).setVisibility(v2Exists ? View.VISIBLE : View.GONE);
            TextInputEditText txtVehicle2MakeHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_2_make)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle2MakeHidden.setText((mResident.getVehicle2() == null) ? "" : mResident.getVehicle2().getMake());
            TextInputEditText txtVehicle2ModelHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_2_model)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle2ModelHidden.setText((mResident.getVehicle2() == null) ? "" : mResident.getVehicle2().getModel());
            TextInputEditText txtVehicle2YearHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_2_year)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle2YearHidden.setText((mResident == null || mResident.getVehicle2() == null || mResident.getVehicle2().getYear() <= 0)
                    ? "" : Integer.toString(mResident.getVehicle2().getYear()));
            TextInputEditText txtVehicle2ColorHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_2_color)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle2ColorHidden.setText((mResident.getVehicle2() == null) ? "" : mResident.getVehicle2().getColor());
            TextInputEditText txtVehicle2LicensePlateNumberHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_number)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle2LicensePlateNumberHidden.setText((mResident.getVehicle2() == null) ? "" : mResident.getVehicle2().getLicensePlateNumber());
            TextInputEditText txtVehicle2LicensePlateStateHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_2_license_plate_state)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle2LicensePlateStateHidden.setText((mResident.getVehicle2() == null) ? "" : mResident.getVehicle2().getLicensePlateState());

            // Vehicle 3 fields are filled the same way, each guarded against a null vehicle.
            getView().findViewById(R.id.section_fragment_profile_vehicle_3).setVisibility(v3Exists ? View.VISIBLE : View.GONE);
            TextInputEditText txtVehicle3MakeHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_3_make)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle3MakeHidden.setText((mResident.getVehicle3() == null) ? "" : mResident.getVehicle3().getMake());
            TextInputEditText txtVehicle3ModelHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_3_model)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle3ModelHidden.setText((mResident.getVehicle3() == null) ? "" : mResident.getVehicle3().getModel());
            TextInputEditText txtVehicle3YearHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_3_year)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle3YearHidden.setText((mResident == null || mResident.getVehicle3() == null || mResident.getVehicle3().getYear() <= 0)
                    ? "" : Integer.toString(mResident.getVehicle3().getYear()));
            TextInputEditText txtVehicle3ColorHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_3_color)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle3ColorHidden.setText((mResident.getVehicle3() == null) ? "" : mResident.getVehicle3().getColor());
            TextInputEditText txtVehicle3LicensePlateNumberHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_number)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle3LicensePlateNumberHidden.setText((mResident.getVehicle3() == null) ? "" : mResident.getVehicle3().getLicensePlateNumber());
            TextInputEditText txtVehicle3LicensePlateStateHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_3_license_plate_state)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle3LicensePlateStateHidden.setText((mResident.getVehicle3() == null) ? "" : mResident.getVehicle3().getLicensePlateState());

            // Vehicle 4 fields are filled the same way, each guarded against a null vehicle.
            getView().findViewById(R.id.section_fragment_profile_vehicle_4).setVisibility(v4Exists ? View.VISIBLE : View.GONE);
            TextInputEditText txtVehicle4MakeHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_4_make)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle4MakeHidden.setText((mResident.getVehicle4() == null) ? "" : mResident.getVehicle4().getMake());
            TextInputEditText txtVehicle4ModelHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_4_model)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle4ModelHidden.setText((mResident.getVehicle4() == null) ? "" : mResident.getVehicle4().getModel());
            TextInputEditText txtVehicle4YearHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_4_year)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle4YearHidden.setText((mResident == null || mResident.getVehicle4() == null || mResident.getVehicle4().getYear() <= 0)
                    ? "" : Integer.toString(mResident.getVehicle4().getYear()));
            TextInputEditText txtVehicle4ColorHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_4_color)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle4ColorHidden.setText((mResident.getVehicle4() == null) ? "" : mResident.getVehicle4().getColor());
            TextInputEditText txtVehicle4LicensePlateNumberHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_number)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle4LicensePlateNumberHidden.setText((mResident.getVehicle4() == null) ? "" : mResident.getVehicle4().getLicensePlateNumber());
            TextInputEditText txtVehicle4LicensePlateStateHidden = getView().findViewById(R.id.section_fragment_profile_vehicle_4_license_plate_state)
                    .findViewById(R.id.txt_list_item_edit_text);
            txtVehicle4LicensePlateStateHidden.setText((mResident.getVehicle4() == null) ? "" : mResident.getVehicle4().getLicensePlateState());
        }
    }

    @Override
    public void onProfileEditCompleted(boolean shouldShowEmailChangedMessage)
    {
        // Called while this fragment is on the back stack and may have no view, so it only records
        // flags. The next onResume sees mDidEditProfile and reloads, and that load's onPostExecute
        // shows the email message if requested.
        mShouldShowEmailChangedMessage = shouldShowEmailChangedMessage;
        mDidEditProfile = true;
    }

    @Override
    public boolean onBackClicked()
    {
        // Returns false and does nothing else when Back is pressed.
        return false;
    }

    /**
     * Inner AsyncTask that loads the profile. Being non-static, it reads and writes the fragment's
     * fields and views directly. Each instance owns its own ProfileGetWs, so error codes and
     * messages from one load never carry over into the next.
     */
    private class ProfileGetTask extends AsyncTask<Void, Void, Void>
    {
        private final ProfileGetWs mWebService;

        public ProfileGetTask()
        {
            super();
            // A new web service object per task means getErrorMessage and getErrorCode describe
            // only this load.
            mWebService = new ProfileGetWs();
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // The full-screen progress bar replaces the content only for loads not started by
                // pull-to-refresh; during a swipe the refresh spinner is already showing and the
                // content stays visible.
                if (getView() != null)
                {
                    // Lets the accessibility client know of some content change.
                    getView().announceForAccessibility(getString(R.string.loading_content));

                    if (!((SwipeRefreshLayout)getView().findViewById(R.id.refresh_fragment_profile)).isRefreshing())
                    {
                        getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception ex)
            {
                Common.logException(ex);
            }
        }

        @Override
        protected Void doInBackground(Void... values)
        {
            try
            {
                // The network call runs on the background thread with the activity as context;
                // results are read from mWebService later on the main thread.
                mWebService.getProfile(getActivity());
            }
            catch (RentCafeResidentException ex)
            {
                // Each failure path records what it can and calls cancel(true), so onCancelled
                // runs instead of onPostExecute. A resident exception stores its message, a
                // certificate exception sets CERTIFICATE_ERROR, and any other exception is only
                // logged.
                mWebService.setErrorMessage(ex.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException ex)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (Exception ex)
            {
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void value)
        {
            try
            {
                // If the view is gone by the time the load finishes, nothing is updated and
                // mResident keeps its previous value.
                if (getView() == null)
                    return;

                // Lets the accessibility client know of some content change.
                getView().announceForAccessibility(getString(R.string.loading_finished));

                if (getView() != null)
                {
                    // Restores the normal layout before branching: stops the refresh spinner,
                    // shows the content container, hides the progress bar and clears any earlier
                    // error label.
                    SwipeRefreshLayout refresher = getView().findViewById(R.id.refresh_fragment_profile);
                    refresher.setRefreshing(false);
                    refresher.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.lbl_fragment_profile_error).setVisibility(View.GONE);
                    getView().findViewById(R.id.refresh_fragment_profile).setVisibility(View.VISIBLE);

                    // A TIMEOUT_ERROR code logs the user out. A non-empty error message goes to
                    // onAsyncTaskFailed. Only when neither applies is the result treated as
                    // success.
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                    {
                        Common.timeoutLogout(getActivity());
                    }
                    else if (mWebService.getErrorMessage().length() > 0)
                    {
                        onAsyncTaskFailed(mWebService.getErrorMessage());
                    }
                    else
                    {
                        // Builds the bottom-bar narrative from the service's custom narrative,
                        // when present, and appends the formatted profile_unit_transfer_disabled
                        // string when the resident has unit transfer enabled, separated by a
                        // space. For example, narrative A plus that string becomes "A B". A
                        // non-empty result also opens the narrative dialog.
                        String customNarrative = "";
                        if (mWebService.getCustomNarrative() != null && mWebService.getCustomNarrative().length() > 0)
                            customNarrative = Formatter.formatCustomNarrative(mWebService.getCustomNarrative());
                        if (mWebService.getResident().isUnitTransferEnabled())
                            customNarrative += (customNarrative.length() > 0 ? " " : "") + Formatter.formatCustomNarrative(
                                    getString(R.string.profile_unit_transfer_disabled));
                        mBottomMenuBar.setNarrativeText(customNarrative);
                        if (customNarrative != null && customNarrative.length() > 0)
                            mBottomMenuBar.showNarrativeDialog();

                        // mCanEditProfile is set before the menu is invalidated, so
                        // onPrepareOptionsMenu sees the new edit permission; onProfileUpdated then
                        // fills the views from the new resident.
                        mResident = mWebService.getResident();
                        mCanEditProfile = mWebService.canEditProfile();
                        if (getActivity() != null)
                            getActivity().invalidateOptionsMenu();

                        onProfileUpdated();
                    }

                    // Runs after both success and error branches. It shows an indefinite snackbar
                    // once and clears the flag; its OK action dismisses it.
                    if (mShouldShowEmailChangedMessage && getView() != null)
                    {
                        mShouldShowEmailChangedMessage = false;
                        final Snackbar snackbar = Snackbar.make(getView(),
                                getString(R.string.profile_edit_updated_email), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(getString(android.R.string.ok), u -> snackbar.dismiss());
                        snackbar.show();
                    }
                }
            }
            catch (Exception ex)
            {
                // Any exception while applying the result is logged and reported with the general
                // error text.
                Common.logException(ex);
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // isAdded guards the getString and getActivity calls, which need the fragment to
                // be attached.
                if (isAdded())
                {
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                    {
                        // A certificate failure shows the invalid-certificate dialog; its callback
                        // starts a replacement task on the thread-pool executor and stores it in
                        // mProfileGetTask so onStop and onResume can cancel it. Every other
                        // cancellation, including ones from onResume or onStop, shows the general
                        // error.
                        Common.getInvalidCertificateAlertDialog(getActivity(),
                                () ->
                                {
                                    (mProfileGetTask = new ProfileGetTask())
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }).show();
                    }
                    else
                    {
                        onAsyncTaskFailed(getString(R.string.err_msg_general));
                    }
                }
            }
            catch (Exception ex)
            {
                Common.logException(ex);
            }
        }

        /**
         * Stops the refresh spinner and hides the progress bar. The error text appears only while
         * section_fragment_profile_main is GONE; when that section is visible the message is not
         * shown and the current content stays as it is.
         */
        private void onAsyncTaskFailed(String errorMessage)
        {
            try
            {
                if (getView() != null)
                {
                    SwipeRefreshLayout refresher = getView().findViewById(R.id.refresh_fragment_profile);
                    refresher.setRefreshing(false);
                    refresher.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.section_fragment_profile_progress_bar).setVisibility(View.GONE);
                    if (getView().findViewById(R.id.section_fragment_profile_main).getVisibility() == View.GONE)
                    {
                        TextView lblError = getView().findViewById(R.id.lbl_fragment_profile_error);
                        lblError.setVisibility(View.VISIBLE);
                        lblError.setText(errorMessage);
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
