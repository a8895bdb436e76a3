/*
 * Shows one smart lock's log as a scrolling list: either its activity entries or its notification
 * entries, as picked by a type fixed at creation. Lists passed in as arguments are shown directly.
 * When the list for the chosen type is empty, or the user swipes to refresh, an AsyncTask calls
 * the lock-log web service on a thread pool. On success it refills both lists, hands every log to
 * a target fragment that implements the settings callback, and redraws. mGetLogTask marks the one
 * current load, and a cancelled task that is no longer current stays silent. Failures appear as an
 * inline label while the list is hidden, or as a snackbar over visible rows; a timeout logs out
 * and a certificate error offers a retry dialog.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLock;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockActivity;
import com.evremex.systems.rentcafe.resident.firstkey.classes.SmartHomeLockNotification;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.SmartHomeLockLogGetWs;

import java.util.ArrayList;

/**
 * The two lists and mType are shared with LogAdapter, which reads them on every count and bind, so
 * loads change the lists in place and then notify the adapter.
 */
public class SmartHomeLockLogFragment extends Fragment
{
    public static final String FRAGMENT_NAME = "fragment_smart_home_lock_dialog";
    /**
     * Each key is written by newInstance and read back in onCreate; the two log keys are absent
     * whenever the caller's list was null or empty.
     */
    private static final String BUNDLE_KEY_SMART_LOCK = "bundle_key_smart_lock";
    private static final String BUNDLE_KEY_ACTIVITY_LOG = "bundle_key_activity_log";
    private static final String BUNDLE_KEY_NOTIFICATION_LOG = "bundle_key_notification_log";
    private static final String BUNDLE_KEY_LOG_TYPE = "bundle_key_log_type";

    private SpinKitView mProgressBar;
    private TextView mEmptyTextView;
    private TextView mErrorTextView;
    private LogAdapter mLogAdapter;
    /**
     * The current load, or null. onStop clears it after a successful cancel, onResume reloads only
     * while it is null, and onCancelled compares itself against it to decide whether to report.
     */
    private LogGetTask mGetLogTask;

    /**
     * Neither list is ever left null, because onCreate restores empty lists; size, clear and
     * addAll are called on them without null checks.
     */
    private ArrayList<SmartHomeLockActivity> mActivities = new ArrayList<>();
    private ArrayList<SmartHomeLockNotification> mNotifications = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private SmartHomeLock mLock;
    /**
     * Stays Activity when the arguments carry no type.
     */
    private LockLogType mType = LockLogType.Activity;

    /**
     * Selects which list the adapter shows, which empty-state text is used and which screen title
     * is set.
     */
    enum LockLogType
    {
        Activity,
        Notification
    }

    /**
     * type must not be null, since its name() is stored. Null or empty lists are left out, so
     * onCreate keeps its empty defaults and a fetch follows. For example, type Activity with an
     * empty activities list leads to a web call, while a list of 3 entries shows those 3 rows
     * without one.
     */
    public static SmartHomeLockLogFragment newInstance(SmartHomeLock smartLock, ArrayList<SmartHomeLockActivity> activities, ArrayList<SmartHomeLockNotification> notifications, LockLogType type)
    {
        SmartHomeLockLogFragment fragment = new SmartHomeLockLogFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_SMART_LOCK, smartLock);
        if(activities != null && activities.size() > 0)
        {
            args.putSerializable(BUNDLE_KEY_ACTIVITY_LOG, activities);
        }

        if(notifications != null && notifications.size() > 0)
        {
            args.putSerializable(BUNDLE_KEY_NOTIFICATION_LOG, notifications);
        }

        args.putString(BUNDLE_KEY_LOG_TYPE, type.name());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Kept empty so the framework can recreate the fragment; all state comes back through the
     * arguments bundle in onCreate.
     */
    public SmartHomeLockLogFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getSerializable gives null for a missing key. The casts are unchecked, so each key must
        // hold the type newInstance stored under it.
        if(getArguments() != null)
        {
            if(getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK) != null)
            {
                mLock = (SmartHomeLock) getArguments().getSerializable(BUNDLE_KEY_SMART_LOCK);
            }

            if(getArguments().getSerializable(BUNDLE_KEY_ACTIVITY_LOG) != null)
            {
                mActivities = (ArrayList<SmartHomeLockActivity>) getArguments().getSerializable(BUNDLE_KEY_ACTIVITY_LOG);
            }

            if(getArguments().getSerializable(BUNDLE_KEY_NOTIFICATION_LOG) != null)
            {
                mNotifications = (ArrayList<SmartHomeLockNotification>) getArguments().getSerializable(BUNDLE_KEY_NOTIFICATION_LOG);
            }

            if(getArguments().getString(BUNDLE_KEY_LOG_TYPE) != null)
            {
                // valueOf turns the stored enum name back into the constant; the name always comes
                // from newInstance's type.name().
                mType = LockLogType.valueOf(getArguments().getString(BUNDLE_KEY_LOG_TYPE));
            }
        }

        // These defaults let later code skip null checks; with no lock argument, a fresh
        // SmartHomeLock is what gets sent to the web service.
        if(mLock == null)
        {
            mLock = new SmartHomeLock();
        }

        if(mActivities == null)
        {
            mActivities = new ArrayList<>();
        }

        if(mNotifications == null)
        {
            mNotifications = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_smart_home_log, container, false);

        mRefreshLayout = rootView.findViewById(R.id.refresh_fragment_smart_home_log);
        mProgressBar = rootView.findViewById(R.id.progressbar_fragment_smart_home_lock_log);
        mRecyclerView = rootView.findViewById(R.id.list_fragment_smart_home_lock_log);
        mEmptyTextView = rootView.findViewById(R.id.lbl_fragment_smart_home_lock_log_empty);
        mErrorTextView = rootView.findViewById(R.id.lbl_fragment_smart_home_lock_log_error);

        // A swipe starts a new load; because isRefreshing is then true, onPreExecute leaves the
        // rows on screen instead of swapping them for the spinner.
        mRefreshLayout.setOnRefreshListener(() -> updateLog());

        // The empty-state text is chosen once here, because mType does not change after onCreate.
        switch(mType)
        {
            case Activity:
                mEmptyTextView.setText(getString(R.string.iot_lock_activity_log_empty));
                break;
            case Notification:
                mEmptyTextView.setText(getString(R.string.iot_lock_notification_log_empty));
                break;
            default:
                break;
        }

        mLogAdapter = new LogAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setAdapter(mLogAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Common.hideSoftKeyboard(getActivity());

        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.SmartHome.name());

        // Only the chosen type's list matters. For example, type Notification with 5 activities
        // and 0 notifications still loads.
        if((mType == LockLogType.Activity && mActivities.size() == 0) || (mType == LockLogType.Notification && mNotifications.size() == 0))
        {
            updateLog();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Common.checkUserInactivity(getActivity());
        // The title follows mType, the same choice that drives the adapter and the empty text.
        Common.setCustomTitle(getActivity(), getString(mType == LockLogType.Activity ? R.string.iot_lock_activity_log : R.string.iot_lock_notification_log));

        // A load that onStop cut short runs again.
        if(mGetLogTask == null && ((mType == LockLogType.Activity && mActivities.size() == 0) || (mType == LockLogType.Notification && mNotifications.size() == 0)))
        {
            // On first start, onActivityCreated has already set mGetLogTask, so this check keeps a
            // second load from starting.
            updateLog();
        }

        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if(ab != null)
        {
            ab.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(null);
            ab.setTitle("");
        }

        // setStatusBarColor exists from Lollipop on, and it only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }
    }

    @Override
    public void onStop()
    {
        // Failures while cancelling are logged, not thrown, so super.onStop always runs.
        try
        {
            // Cancelling here makes onCancelled run in place of onPostExecute for a task still in
            // flight. Clearing the field tells it that it was stopped, not failed, and onResume
            // loads again.
            if(mGetLogTask != null && mGetLogTask.cancel(true))
            {
                mGetLogTask = null;
            }
        }
        catch(Exception ex)
        {
            Common.logException(ex);
        }

        super.onStop();
    }

    private void updateLog()
    {
        // The older task's onCancelled finds it is no longer mGetLogTask and returns, so only the
        // newest load touches the screen.
        if(mGetLogTask != null)
        {
            mGetLogTask.cancel(true);
        }

        mGetLogTask = new LogGetTask();
        // The thread pool lets the new load start while a cancelled one is still inside its web
        // call, instead of waiting behind it on the serial executor.
        mGetLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LogGetTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Each task has its own service object, so one load's error code, message and results
         * never mix with another's.
         */
        private final SmartHomeLockLogGetWs mWebService = new SmartHomeLockLogGetWs();

        @Override
        protected void onPreExecute()
        {
            try
            {
                // getView is null once the view is destroyed, and the view fields must not be
                // touched then. Hiding the list here is also what later makes onAsyncTaskFailed
                // use the inline label instead of a snackbar.
                if(getView() == null || mRefreshLayout.isRefreshing())
                {
                    // don't show the progress bar if the swipe refresh is running
                    return;
                }

                mRecyclerView.setVisibility(View.GONE);
                mEmptyTextView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Every caught exception cancels the task, so onCancelled runs on the main thread
            // instead of onPostExecute. The certificate case records its code so onCancelled can
            // offer the retry dialog.
            try
            {
                mWebService.getLockLog(getActivity(), mLock);
            }
            catch(RentCafeResidentException ex)
            {
                mWebService.setErrorMessage(ex.getMessage());
                cancel(true);
            }
            catch(RentCafeCertificateException ex)
            {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Common.logException(ex);
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // Reached only by tasks that were not cancelled; the check skips all UI work when
                // the view is gone.
                if(getView() == null)
                {
                    return;
                }

                // Both loading indicators and any old error label are reset first, whichever
                // branch follows.
                mRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
                mErrorTextView.setVisibility(View.GONE);

                // Only a result refills the lists, so a timeout or an error message leaves the rows
                // shown. notifyDataSetChanged below runs on every path so the adapter matches the
                // lists.
                if(mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                {
                    // A timeout ends the session through Common.timeoutLogout instead of showing a
                    // message.
                    Common.timeoutLogout(getActivity());
                }
                else if(mWebService.getErrorMessage().length() > 0)
                {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }
                else
                {
                    // Clearing first makes a refresh replace the rows rather than append. Both
                    // lists are stored whatever mType is, because the callback below needs both.
                    mActivities.clear();
                    mNotifications.clear();
                    mActivities.addAll(mWebService.getActivities());
                    mNotifications.addAll(mWebService.getNotifications());

                    // pass the active/inactive access data to the settings fragment
                    if(getTargetFragment() != null && getTargetFragment() instanceof Common.SmartHomeLockSettingsCallback)
                    {
                        Common.SmartHomeLockSettingsCallback callback = (Common.SmartHomeLockSettingsCallback) getTargetFragment();
                        callback.onActiveAccessLogUpdated(mWebService.getActiveAccessLog());
                        callback.onInactiveAccessLogUpdated(mWebService.getInactiveAccessLog());

                        // pass the activity and notification logs as well
                        callback.onActivityLogUpdated(mWebService.getActivities());
                        callback.onNotificationLogUpdated(mWebService.getNotifications());
                    }

                    // The empty state depends only on the list for mType; for example, an Activity
                    // log with 0 activities shows the empty text even if notifications arrived.
                    if((mType == LockLogType.Activity && mActivities.size() == 0) || (mType == LockLogType.Notification && mNotifications.size() == 0))
                    {
                        mRecyclerView.setVisibility(View.GONE);
                        mErrorTextView.setVisibility(View.GONE);
                        mEmptyTextView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyTextView.setVisibility(View.GONE);
                    }
                }

                // The adapter is created in onCreateView; the null check covers a task whose
                // result arrives before the adapter exists.
                if(mLogAdapter != null)
                {
                    mLogAdapter.notifyDataSetChanged();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Common.logException(ex);
                // Any failure while updating the screen is shown as the general error message.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled()
        {
            try
            {
                // A task replaced by a newer load says nothing; the newer one reports.
                if(!isAdded() || this != mGetLogTask)
                {
                    return;
                }

                if(mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR)
                {
                    // The dialog's retry starts a fresh task directly; this one has already
                    // finished, so there is nothing to cancel.
                    Common.getInvalidCertificateAlertDialog(getActivity(), () ->
                    {
                        mGetLogTask = new LogGetTask();
                        mGetLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else
                {
                    // Every other cancellation shows the general message, not the text stored in
                    // the web service.
                    onAsyncTaskFailed(getString(R.string.err_msg_general));
                }
            }
            catch(Exception ex)
            {
                Common.logException(ex);
            }
        }

        /**
         * The message goes where it can be seen. A first load that hid the list shows it in the
         * label, and so does the empty state. A swipe refresh over visible rows shows a snackbar
         * and keeps the rows.
         */
        private void onAsyncTaskFailed(String errorMsg)
        {
            try
            {
                if(getView() == null)
                {
                    return;
                }

                mRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);

                if(mRecyclerView.getVisibility() == View.GONE)
                {
                    mErrorTextView.setVisibility(View.VISIBLE);
                    mErrorTextView.setText(errorMsg);
                }
                else
                {
                    Snackbar.make(getView(), errorMsg, Snackbar.LENGTH_LONG).show();
                }
            }
            catch(Exception ex)
            {
                Common.logException(ex);
            }
        }
    }

    private class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder>
    {
        @Override
        public int getItemCount()
        {
            // Both binding and count follow mType, so the count always matches the list that
            // onBindViewHolder indexes.
            return mType == LockLogType.Activity ? mActivities.size() : mNotifications.size();
        }

        @Override
        public LogViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
        {
            LogViewHolder holder = new LogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple, parent, false));
            // Every row gets at least the extra-large button height, whatever its text.
            holder.getItemView().setMinimumHeight((int) getResources().getDimension(R.dimen.button_height_1_extra_large));
            return holder;
        }

        @Override
        public void onBindViewHolder(LogViewHolder holder, int position)
        {
            if(mType == LockLogType.Activity)
            {
                SmartHomeLockActivity logEntry = mActivities.get(position);

                if(logEntry == null)
                {
                    return;
                }

                StringBuilder titleSb = new StringBuilder();
                // Builds the header line. For a person P with method Keypad it becomes "P via"
                // plus a space and the keypad string. With method Manual it is just "P". With no
                // person and method Cloud it is a space followed by the cloud string.
                if(logEntry.getPerson() != null && logEntry.getPerson().length() > 0)
                {
                    titleSb.append(logEntry.getPerson());

                    if(logEntry.getMethod() != Common.SmartHomeLockActivityMethod.Unknown && logEntry.getMethod() != Common.SmartHomeLockActivityMethod.Manual)
                    {
                        titleSb.append(" via");
                    }
                }

                switch(logEntry.getMethod())
                {
                    case Cloud:
                        titleSb.append(" ").append(getString(R.string.iot_lock_cloud));
                        break;
                    case Keypad:
                        titleSb.append(" ").append(getString(R.string.iot_lock_keypad));
                        break;
                }

                // Day-first locales get day, month and two-digit year with 24-hour time. Others
                // get month, day, year and 12-hour time with an AM/PM marker.
                String datePattern = Formatter.useDMYForDateFormat(getActivity()) ? "d MMM yy H:mm" : "MMM d, yy h:mma";
                // The leading newline puts the timestamp on its own line under the person and
                // method.
                String detailString = String.format("\n%s", Formatter.fromCalendarToString(logEntry.getTime(), datePattern));

                // style the person and method
                SpannableString title = new SpannableString(titleSb);
                // Large light_x3 text for the person and method, against small light_x1 text for
                // the timestamp below; the spans cover each string end to end.
                title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_size_large)), 0,
                        titleSb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.c_light_x3)), 0,
                        titleSb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // style the timestamp
                SpannableString description = new SpannableString(detailString);
                description.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_size_small)),
                        0, detailString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                description.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.c_light_x1)), 0,
                        detailString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // The joining space has no span, so it keeps the view's default style.
                CharSequence ss = TextUtils.concat(title, " ", description);

                // The entry's state goes unstyled into the title view, and the styled person,
                // method and time go into the detail view.
                holder.getTitleView().setText(logEntry.getState());
                holder.getDetailView().setText(ss);
            }
            else if(mType == LockLogType.Notification)
            {
                SmartHomeLockNotification logEntry = mNotifications.get(position);

                if(logEntry == null)
                {
                    return;
                }

                // Null name or type becomes an empty string, so the spans stay valid over a string
                // of length 0.
                String personName = logEntry.getPersonName() != null ? logEntry.getPersonName() : "";
                String personType = logEntry.getPersonType() != null ? logEntry.getPersonType() : "";
                // The newline places the person type on the line below the name.
                String personString = String.format("\n%s", personType);

                // style the person name
                SpannableString title = new SpannableString(personName);
                title.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_size_large)), 0,
                        personName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.c_light_x3)), 0,
                        title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // style the person type
                SpannableString description = new SpannableString(personString);
                description.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_size_small)),
                        0, personString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                description.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.c_light_x1)), 0,
                        description.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                CharSequence title_ss = TextUtils.concat(title, " ", description);

                String summary;
                // Each known notification type maps to its own string resource; Unknown and any
                // other value leave the summary empty.
                switch(logEntry.getNotificationType())
                {
                    case GrantAccess:
                        summary = getString(R.string.iot_lock_guest_grand_access);
                        break;
                    case RevokeAccess:
                        summary = getString(R.string.iot_lock_guest_revoke_access);
                        break;
                    case RegeneratePin:
                        summary = getString(R.string.iot_lock_guest_regenerate);
                        break;
                    case ResendPin:
                        summary = getString(R.string.iot_lock_guest_resend);
                        break;
                    case Unknown:
                    default:
                        summary = "";
                        break;
                }

                String agent = logEntry.getAgentCode() != null ? logEntry.getAgentCode() : "";
                // The agent code sits on its own line below the summary, and a missing code leaves
                // that line blank.
                String agentString = String.format("\n%s", agent);

                // style the notification summary
                SpannableString summaryText = new SpannableString(summary);
                summaryText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_size_large)), 0,
                        summary.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                summaryText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.c_light_x3)), 0,
                        summaryText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // style the agent code
                SpannableString agentText = new SpannableString(agentString);
                agentText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.txt_size_small)), 0,
                        agentString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                agentText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.c_light_x1)), 0,
                        agentText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                CharSequence agent_ss = TextUtils.concat(summaryText, " ", agentText);

                // The title view shows the name above the person type, and the detail view shows
                // the summary above the agent code.
                holder.getTitleView().setText(title_ss);
                holder.getDetailView().setText(agent_ss);
            }
        }

        /**
         * Holds the title and detail views found once per inflated row, so binding does not search
         * the layout again.
         */
        class LogViewHolder extends RecyclerView.ViewHolder
        {
            private View mItemView;

            private TextView mTitle, mDetail;

            View getItemView()
            {
                return mItemView;
            }

            TextView getTitleView()
            {
                return mTitle;
            }

            TextView getDetailView()
            {
                return mDetail;
            }

            LogViewHolder(View itemView)
            {
                super(itemView);

                mItemView = itemView;
                // The simple list row's header label is never used here, so it is hidden.
                mItemView.findViewById(R.id.lbl_list_item_simple_header).setVisibility(View.GONE);

                mTitle = mItemView.findViewById(R.id.lbl_list_item_simple_title);
                // The title only takes the width of its text.
                mTitle.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                mDetail = mItemView.findViewById(R.id.lbl_list_item_simple_detail);
                // Zero width with weight 1 lets the detail take the width the title leaves, when
                // the parent is a horizontal LinearLayout.
                mDetail.setLayoutParams(new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }
    }
}
