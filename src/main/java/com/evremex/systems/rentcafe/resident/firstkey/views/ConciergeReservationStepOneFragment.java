/*
 * Shows the first step of a concierge reservation flow: a list of amenities loaded from a web
 * service, each drawn as a full-width button that opens the options step for that amenity. A
 * background task loads the list when the activity is created and on swipe-to-refresh. It fills
 * the amenity and overbook-reason lists that the adapter and the next step read, then notifies the
 * adapter. Only the task in one field counts; starting a new one cancels the old one, and onStop
 * cancels and clears it, so a cancelled task can tell being replaced or stopped from failing.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ReservationAmenity;
import com.evremex.systems.rentcafe.resident.firstkey.controls.BottomMenuBar;
import com.evremex.systems.rentcafe.resident.firstkey.controls.PaymentStepView;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.ConciergeReservationAmenityListGetWs;

import java.util.ArrayList;

public class ConciergeReservationStepOneFragment extends Fragment
{
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Filled only on a successful load and passed to the options step with the chosen amenity; a
     * failed load leaves the previous reasons in place.
     */
    private ArrayList<String> mOverbookReasons = new ArrayList<>();
    /**
     * Backing list the adapter reads directly; onPostExecute clears it before every outcome, so a
     * failed or timed-out load leaves it empty.
     */
    private ArrayList<ReservationAmenity> mAmenities = new ArrayList<>();

    /**
     * The only task whose cancellation is reported; onCancelled compares itself with this field to
     * decide whether to show an error.
     */
    private ReservationAmenityListGetTask mAmenityListTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_concierge_reservation_step_one, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_fragment_reservation_step_one_amenities);
        // The adapter is attached before any data arrives, so the list shows zero rows until the
        // first load finishes.
        mRecyclerView.setAdapter(new ViewAdapter());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


        // Test identifiers are set only when Common.IS_QA is on; the same check guards the per-row
        // descriptions in onBindViewHolder.
        if (Common.IS_QA) {
            view.findViewById(R.id.lbl_fragment_reservation_step_one_detail).setContentDescription(getString(R.string.acc_id_general_header_detail));
        }

        mRefreshLayout = view.findViewById(R.id.refresh_fragment_reservation_step_one_container);
        // The running task is cancelled before the new one is stored, so the old task's
        // onCancelled sees it is no longer current and only hides the dialog.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (mAmenityListTask != null) mAmenityListTask.cancel(true);
            mAmenityListTask = new ReservationAmenityListGetTask();
            mAmenityListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Common.hideSoftKeyboard(getActivity());
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.Concierge.name());

        // The host activity may lack this header container, in which case no step bar is shown.
        RelativeLayout headerContainer = getActivity().findViewById(R.id.container_activity_blank_header);
        if (headerContainer != null)
        {
            PaymentStepView pbStepBar = new PaymentStepView(getContext());
            // Three step labels, with only the first upper-cased; selecting index 0 below marks
            // this fragment as the first step.
            pbStepBar.setLabels(new String[]{getString(R.string.concierge_reservation_amenity).toUpperCase(), getString(R.string.concierge_reservation_options), getString(R.string.concierge_reservation_verify)});
            // Existing children are removed first so repeated calls replace the step bar rather
            // than stacking a second one.
            headerContainer.removeAllViews();
            headerContainer.addView(pbStepBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            int margin = getResources().getDimensionPixelSize(R.dimen.tile_home_padding);
            pbStepBar.setPadding(margin, margin, margin, margin);

            pbStepBar.setSelectedIndex(0);
        }

        // Same cancel-and-replace pattern as the refresh listener, so each activity creation
        // starts a fresh load.
        if (mAmenityListTask != null) mAmenityListTask.cancel(true);
        mAmenityListTask = new ReservationAmenityListGetTask();
        mAmenityListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop()
    {
        try
        {
            // Cancelling here means onCancelled runs in place of onPostExecute. Clearing the field
            // tells that task it was stopped, not failed.
            if (mAmenityListTask != null) mAmenityListTask.cancel(true);
            mAmenityListTask = null;
        }
        catch (Exception e)
        {
            Common.logException(e);
        }

        super.onStop();
    }

    private void showProgressDialog()
    {
        try
        {
            // The instanceof test is also false when the fragment has no activity, so a detached
            // fragment does nothing here.
            if (getActivity() instanceof BlankActivity) ((BlankActivity)getActivity()).showProgressDialog();
        }
        catch (Exception e)
        {
            Common.logException(e);
        }
    }

    private void hideProgressDialog()
    {
        try
        {
            if (getActivity() instanceof BlankActivity) ((BlankActivity)getActivity()).hideProgressDialog();
        }
        catch (Exception e)
        {
            Common.logException(e);
        }
    }

    /**
     * Row views are built in code: each row is a LinearLayout holding one button, with no inflated
     * layout.
     */
    private class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.Holder>
    {
        private class Holder extends RecyclerView.ViewHolder
        {
            Button mButton;

            Holder(LinearLayout view)
            {
                super(view);

                // The button is created once per holder and reused when RecyclerView rebinds the
                // holder to another position.
                mButton = new Button(getContext());
                mButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_border_solid_gray));
                mButton.setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.c_light_x3));
                mButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                mButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                mButton.setSelected(false);

                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The fixed height replaces WRAP_CONTENT. Margins are set on the top and sides
                // only, so each row's top margin spaces it from the row above.
                btnParams.height = (int)(getResources().getDimension(R.dimen.button_height_large));
                int margin = getResources().getDimensionPixelSize(R.dimen.tile_home_padding);
                btnParams.setMargins(margin, margin, margin, 0);
                view.addView(mButton, btnParams);
            }
        }

        @Override
        @NonNull
        public ViewAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            return new ViewAdapter.Holder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position)
        {
            // Reads the shared list at bind time, so any change to mAmenities must be followed by
            // notifyDataSetChanged, as onPostExecute does.
            final ReservationAmenity amenity = mAmenities.get(position);

            holder.mButton.setText(amenity.getAmenityName());
            if (Common.IS_QA)  holder.mButton.setContentDescription(String.format(getString(R.string.acc_id_general_list_cell_title), position));
            holder.mButton.setOnClickListener(v -> {
                if (getActivity() instanceof BlankActivity) {
                    v.setSelected(true);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The current overbook-reason list goes with the amenity; the back-stack entry
                    // lets Back return to this list.
                    fragmentTransaction.replace(R.id.container_activity_blank_content, ConciergeReservationOptionsFragment.newInstance(amenity, mOverbookReasons));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return mAmenities.size();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class ReservationAmenityListGetTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * One service object per task holds both the results and the error state that
         * onPostExecute and onCancelled read afterwards.
         */
        private final ConciergeReservationAmenityListGetWs mWebService;

        ReservationAmenityListGetTask()
        {
            mWebService = new ConciergeReservationAmenityListGetWs();
        }

        @Override
        protected void onPreExecute()
        {
            if (getView() != null) getView().announceForAccessibility(getString(R.string.loading_content));
            // The progress dialog appears only when the load was not started by a swipe, since the
            // swipe layout already shows its own spinner.
            if (!mRefreshLayout.isRefreshing()) showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // Fills the service object with results; on any exception the error is recorded on
                // it and cancel(true) makes onCancelled run instead of onPostExecute.
                mWebService.getReservationAmenityList(getActivity());
            }
            catch (RentCafeResidentException e) {
                mWebService.setErrorMessage(e.getMessage());
                cancel(true);
            }
            catch (RentCafeCertificateException e) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (Exception e) {
                Common.logException(e);
                // A generic exception records no message, so onCancelled falls back to the general
                // error string.
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // If the view is already gone nothing is updated, and both lists keep their old
                // contents.
                if (getView() == null) return;
                getView().announceForAccessibility(getString(R.string.loading_finished));

                mRefreshLayout.setRefreshing(false);
                hideProgressDialog();

                mAmenities.clear();

                // A timeout is checked before the message, so a timeout never reaches the snackbar
                // path.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    Common.timeoutLogout(getActivity());
                }
                else if (mWebService.getErrorMessage().length() > 0 && !mWebService.getErrorMessage().contains("No Resources exist for given input values."))
                {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
                else
                {
                    mAmenities.addAll(mWebService.getAmenities());
                    mOverbookReasons.clear();
                    mOverbookReasons.addAll(mWebService.getOverbookReasons());
                    if (getView() != null) {
                        BottomMenuBar barNarrative = getView().findViewById(R.id.bmb_fragment_concierge_reservation_step_one);
                        // The narrative bar is shown only for non-null, non-empty text and hidden
                        // otherwise, so a refresh without a narrative hides an earlier one.
                        if (mWebService.getCustomNarrative() != null && mWebService.getCustomNarrative().length() > 0) {
                            barNarrative.setVisibility(View.VISIBLE);
                            barNarrative.setNarrativeText(Formatter.formatCustomNarrative(mWebService.getCustomNarrative()));
                        }
                        else {
                            barNarrative.setVisibility(View.GONE);
                        }
                    }
                }

                // Runs after every branch, including failure, so the cleared list is drawn as
                // empty.
                if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
                // Options menu refresh is skipped while the activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) getActivity().invalidateOptionsMenu();
            }
            catch (Exception e)
            {
                Common.logException(e);
                // An exception while updating views is reported with the general error message
                // instead of being shown raw.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // The fragment may already be detached, so nothing is touched unless it is added.
                // A task that onStop or a refresh cancelled only hides its progress dialog.
                if (isAdded())
                {
                    hideProgressDialog();
                    // A task replaced by a refresh, or cleared to null by onStop, never equals the
                    // field here, so it returns after hiding the dialog without showing any error.
                    if (this != mAmenityListTask) return;

                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                    {
                        // The dialog's retry action stores the new task in the field, so its own
                        // later cancellation is reported as current.
                        Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            mAmenityListTask = new ReservationAmenityListGetTask();
                            mAmenityListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    }
                    else
                    {
                        // An empty recorded message, as from a generic exception in
                        // doInBackground, becomes the general error string.
                        onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
                    }
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        /**
         * This stops the swipe spinner, hides the progress dialog and shows the message, but only
         * while the view exists.
         */
        private void onAsyncTaskFailed(String message)
        {
            try
            {
                if (getView() != null)
                {
                    // onPostExecute has usually already stopped the spinner and dialog; repeating
                    // it here covers calls from onCancelled and from the exception path.
                    mRefreshLayout.setRefreshing(false);

                    hideProgressDialog();
                    // The snackbar attaches to the fragment's view, which the null check above
                    // ensures still exists.
                    Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
                }
            }
            catch (Exception exc)
            {
                Common.logException(exc);
            }
        }
    }
}
