/*
 * Shows one concierge package as a read-only form, either an inbound delivery or a drop-off, with
 * titles chosen by isInbound(). For an inbound package not yet authorized for pickup, it wires a
 * release button that runs AuthorizePickupTask on the thread pool to call the authorize-pickup web
 * service. The task reports through either onPostExecute (success, or an error message it was
 * handed) or onCancelled (exceptions). On success it shows a confirmation whose button notifies
 * the target ConciergePackagesFragment. The click handler, onStop and the certificate retry all
 * replace or clear mAuthorizePickupTask. onCancelled compares itself against that field, so only
 * the current task reports.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Package;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergePackageAuthorizePickupWs;

import java.util.TimeZone;

/**
 * The concierge package delivery detail.
 */
public class ConciergePackageFragment extends Fragment {

    /**
     * Public name for this screen; the bundle key below is private and only used between
     * newInstance and onCreate.
     */
    public static final String FRAGMENT_NAME = "concierge_package_delivery";
    private static final String BUNDLE_KEY_PACKAGE_DELIVERY_DETAIL = "concierge_package_delivery";

    // region Members

    private Package mPackage;
    /**
     * Created up front; cancelling a task that never ran is harmless. onStop clears it, so the
     * task it cancels can tell it was stopped rather than failed.
     */
    private AuthorizePickupTask mAuthorizePickupTask = new AuthorizePickupTask();

    // endregion Members

    // region Public Methods

    public static ConciergePackageFragment newInstance(Package conciergePackage) {
        // The package travels as a Serializable argument, so it is still available when the system
        // recreates the fragment from its arguments.
        ConciergePackageFragment fragment = new ConciergePackageFragment();
        Bundle args = new Bundle();
        // pass parameters
        args.putSerializable(BUNDLE_KEY_PACKAGE_DELIVERY_DETAIL, conciergePackage);
        fragment.setArguments(args);
        return fragment;
    }

    // endregion Public Methods

    // region Public Override Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false); // disable default options menu

        // After this block mPackage is never null: missing arguments or a missing entry both fall
        // back to an empty Package, so the view code can call getters without null checks on the
        // package itself.
        Bundle args = getArguments();
        if(args != null) {
            mPackage = (Package)args.getSerializable(BUNDLE_KEY_PACKAGE_DELIVERY_DETAIL);
        }

        if(mPackage == null) {
            mPackage = new Package();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_concierge_package_delivery, container, false);

        FormEditText txtId = view.findViewById(R.id.txt_fragment_concierge_package_id);
        // The same field is titled as a delivery or a drop-off depending on the package direction;
        // every field below is disabled and non-editable because this screen only displays.
        txtId.setTitle(getString(mPackage.isInbound() ? R.string.concierge_package_delivery : R.string.concierge_package_drop_offs));
        txtId.setValue(String.valueOf(mPackage.getPackageId()));
        txtId.setEnabled(false);
        txtId.setEditable(false);

        FormEditText txtShipper = view.findViewById(R.id.txt_fragment_concierge_package_shipper);
        txtShipper.setValue(mPackage.getSource());
        txtShipper.setEnabled(false);
        txtShipper.setEditable(false);

        // The underline spans the whole barcode text, so the tracking number looks like a link.
        SpannableString content = new SpannableString(mPackage.getBarcode());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        FormEditText txtTracking = view.findViewById(R.id.txt_fragment_concierge_package_tracking);
        txtTracking.setEnabled(false);
        txtTracking.setEditable(false);
        txtTracking.setValue(content);
        txtTracking.getEditText().setTextColor(ColorManager.getInstance().getColor(getActivity(), R.color.blue));
        // The click listener is attached only when a tracking URL is present, so an empty URL
        // leaves the field inert.
        if(mPackage.getBarcodeTrackingURL().length() > 0) {
            txtTracking.setOnClickListener(v -> {
                Uri webPage = Uri.parse(mPackage.getBarcodeTrackingURL());
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                // resolveActivity returns null when no installed app can open the URL; in that
                // case the tap does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            });
        }

        // Day-first locales get a 24-hour pattern without AM/PM; the others get month-first with a
        // 12-hour clock and AM/PM marker.
        String dateFormat = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yyyy H:mm" : "MMM d, yyyy h:mm a";

        // When the package date is null, the daylight check is skipped and evaluates to false, so
        // the standard-time short name is appended.
        FormEditText txtDelivery = view.findViewById(R.id.txt_fragment_concierge_package_delivery_date);
        txtDelivery.setTitle(getString(mPackage.isInbound() ? R.string.concierge_package_delivery_date : R.string.concierge_package_drop_off_date));
        // The short name of the device's default time zone that applies on that date (daylight or
        // standard time) is appended after the date.
        txtDelivery.setValue(String.format("%s %s", Formatter.fromCalendarToString(mPackage.getPackageDate(), dateFormat), TimeZone.getDefault().getDisplayName(mPackage.getPackageDate() != null && TimeZone.getDefault().inDaylightTime(mPackage.getPackageDate().getTime()), TimeZone.SHORT)));
        txtDelivery.setEnabled(false);
        txtDelivery.setEditable(false);

        FormEditText txtLocation = view.findViewById(R.id.txt_fragment_concierge_package_pick_up_location);
        txtLocation.setTitle(getString(mPackage.isInbound() ? R.string.concierge_package_pick_up_location : R.string.concierge_package_drop_off_location));
        txtLocation.setValue(mPackage.getLocation());
        txtLocation.setEnabled(false);
        txtLocation.setEditable(false);

        FormEditText txtItem = view.findViewById(R.id.txt_fragment_concierge_package_number_of_items);
        txtItem.setValue(Integer.toString(mPackage.getQuantity()));
        txtItem.setEnabled(false);
        txtItem.setEditable(false);

        FormEditText txtStatus = view.findViewById(R.id.txt_fragment_concierge_package_status);
        txtStatus.setValue(mPackage.getStatus());
        txtStatus.setEnabled(false);
        txtStatus.setEditable(false);

        FormEditText txtAuthorizedBy = view.findViewById(R.id.txt_fragment_concierge_package_authorized_by);
        FormEditText txtAuthorizedDate = view.findViewById(R.id.txt_fragment_concierge_package_authorized_date);
        // Three mutually exclusive cases: already authorized shows who and when (date only, no
        // time); inbound and unauthorized hides those fields and sets up the release button; any
        // other package hides them and leaves the button untouched.
        if(mPackage.isAuthorizedForPickup()) {
            txtAuthorizedBy.setVisibility(View.VISIBLE);
            txtAuthorizedDate.setVisibility(View.VISIBLE);
            txtAuthorizedBy.setValue(mPackage.getAuthorizedForPickupBy());
            txtAuthorizedDate.setValue(Formatter.fromCalendarToString(mPackage.getAuthorizedForPickupDate(), Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yyyy" : "MMM d, yyyy", null));
        }else if(mPackage.isInbound()){
            txtAuthorizedBy.setVisibility(View.GONE);
            txtAuthorizedDate.setVisibility(View.GONE);

            ResidentProfile residentProfile = Common.getResidentProfile(getActivity());

            View viewBtn = view.findViewById(R.id.btn_fragment_concierge_package_release);
            // mutate() gives this view its own drawable state, so tinting it does not recolor
            // other views that share the same background drawable.
            viewBtn.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
            // The button is shown only when the resident profile's getVoyagerConnectVersion() is
            // at least 13.6; otherwise it is GONE.
            viewBtn.setVisibility(residentProfile.getVoyagerConnectVersion() >= 13.6 ? View.VISIBLE : View.GONE);
            viewBtn.setOnClickListener(v -> {
                // Both conditions are checked again at tap time before any request is started.
                if(!mPackage.isAuthorizedForPickup() && residentProfile.getVoyagerConnectVersion() >= 13.6) {
                    // Cancelling the previous task and then replacing the field means that task's
                    // onCancelled sees it is no longer mAuthorizePickupTask and stays silent.
                    // THREAD_POOL_EXECUTOR runs the task off the default serial executor.
                    if (mAuthorizePickupTask != null)
                        mAuthorizePickupTask.cancel(true);
                    mAuthorizePickupTask = new AuthorizePickupTask();
                    mAuthorizePickupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }else{
            txtAuthorizedBy.setVisibility(View.GONE);
            txtAuthorizedDate.setVisibility(View.GONE);
        }

        // Content descriptions are only assigned when Common.IS_QA is true; normal builds leave
        // them unset.
        if(Common.IS_QA) {
            view.findViewById(R.id.txt_fragment_concierge_package_id).setContentDescription(getString(R.string.acc_id_concierge_package_id));
            view.findViewById(R.id.txt_fragment_concierge_package_shipper).setContentDescription(getString(R.string.acc_id_concierge_package_source));
            view.findViewById(R.id.txt_fragment_concierge_package_delivery_date).setContentDescription(getString(R.string.acc_id_concierge_package_date));
            view.findViewById(R.id.txt_fragment_concierge_package_pick_up_location).setContentDescription(getString(R.string.acc_id_concierge_package_location));
            view.findViewById(R.id.txt_fragment_concierge_package_number_of_items).setContentDescription(getString(R.string.acc_id_concierge_package_item_count));
            view.findViewById(R.id.txt_fragment_concierge_package_status).setContentDescription(getString(R.string.acc_id_concierge_package_status));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logged as a content view under the Concierge analytics type, using this class's simple
        // name as the screen name.
        Common.hideSoftKeyboard(getActivity());

        // analytics activity behavior
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Concierge.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.hideSoftKeyboard(getActivity());
        // check user's inactivity
        Common.checkUserInactivity(getActivity());

        // The activity title is set on every resume because the host activity's title may have
        // been changed while another screen was showing.
        Common.setCustomTitle(getActivity(), getString(mPackage.isInbound() ? R.string.concierge_package_pick_up : R.string.concierge_package_drop_off));

        // update our status bar color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }
    }

    @Override
    public void onStop() {
        // Any exception from cancelling is logged and swallowed, so super.onStop() always runs.
        try{
            if(mAuthorizePickupTask != null)
                mAuthorizePickupTask.cancel(true);
            mAuthorizePickupTask = null;
        }catch (Exception e){
            Common.logException(e);
        }

        super.onStop();
    }

    // endregion Public Override Methods

    // region Asynchronous Task Classes

    private class AuthorizePickupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task owns a fresh web service, so error codes and messages from an earlier attempt
         * never carry into a new one.
         */
        private final ConciergePackageAuthorizePickupWs mWebService;

        public AuthorizePickupTask() {
            mWebService = new ConciergePackageAuthorizePickupWs();
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is only used when the host is a BlankActivity; onPostExecute and
            // onCancelled hide it under the same check.
            if(getActivity() instanceof BlankActivity)
                ((BlankActivity)getActivity()).showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                mWebService.authorizeContactlessPickup(getActivity(), mPackage.getPackageId());
            }
            catch(RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                // Errors are recorded on the web service and the task is cancelled, so onCancelled
                // runs instead of onPostExecute. A generic exception is only logged and sets no
                // message, so onCancelled shows the general error for it.
                cancel(true);
            }
            catch(RentCafeCertificateException e) {
                // A certificate failure records an error code rather than a message, which makes
                // onCancelled show the certificate dialog with a retry.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch(Exception e) {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // the fragment's view is gone
                if(getView() == null)
                    return;

                // Reached only when doInBackground did not cancel, so any error here comes from
                // state the web service set without throwing.
                if(getActivity() instanceof BlankActivity)
                    ((BlankActivity)getActivity()).hideProgressDialog();

                // does the user need to log out the app?
                if(mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                    return;
                }

                // was there an error? inform user but don't log
                if(mWebService.getErrorMessage().length() > 0 && mWebService.getErrorMessage().compareToIgnoreCase("true") != 0){
                    Snackbar.make(getView(), mWebService.getErrorMessage(), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The confirmation has only a title and an upper-cased Done button; the list
                // fragment is notified only when that button is pressed.
                Common.showConfirmationDialog(getContext(),
                        new SpannableString(getString(R.string.concierge_package_release_title)),
                        "",
                        null,
                        true,
                        null,
                        null,
                        getString(R.string.done).toUpperCase(),
                        v -> {
                            // The callback runs only when the target fragment set by the caller is
                            // a ConciergePackagesFragment; any other target gets no notification.
                            if(getTargetFragment() != null && getTargetFragment() instanceof ConciergePackagesFragment) {
                                ConciergePackagesFragment fragment = (ConciergePackagesFragment) getTargetFragment();
                                fragment.onAuthorizePackageRelease();
                            }
                        });
            }
            catch(Exception e) {
                Common.logException(e);
            }
        }

        @Override
        protected void onCancelled() {
            try{
                // The progress dialog is hidden before the stale-task check, so it is dismissed
                // even when this task reports nothing.
                if(getActivity() instanceof BlankActivity)
                    ((BlankActivity)getActivity()).hideProgressDialog();

                // isAdded guards against showing a dialog after the fragment is detached. A task
                // that onStop or a newer tap cancelled reports nothing.
                if(!isAdded() || this != mAuthorizePickupTask)
                    return;
                // The retry builds a new task and stores it in the field before running it, so
                // that task passes the identity check in its own onCancelled.
                if(mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mAuthorizePickupTask = new AuthorizePickupTask();
                        mAuthorizePickupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }else if(getView() != null){
                    // Falls back to the general error text when no message was recorded, as in the
                    // generic-exception and certificate-less cases.
                    Snackbar.make(getView(), mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
                }
            }catch (Exception e){
                Common.logException(e);
            }
        }
    }

    // endregion Asynchronous Task Classes
}
