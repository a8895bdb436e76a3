/*
 * Shows the property bulletin board as a list of post cards that a background task loads from a
 * web service and that an optional category filter narrows. Each load runs through
 * PropertyBulletinBoardGetTask. On success it refills mUnfilteredList and mCategories, copies the
 * posts into mFilteredList and reports them to the host activity. BoardAdapter draws only
 * mFilteredList, and the filter dropdown and onCategoryUpdated rebuild that list from
 * mUnfilteredList without reloading. Lifecycle callbacks cancel and restart loads, and
 * mNeedsRefresh records when a load must run again at the next resume.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.BulletinBoardPost;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.controls.ImageSwiperAdapter;
import com.evremex.systems.rentcafe.resident.firstkey.utils.BulletinBoardBroadcastReceiver;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.CustomNavigationView;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.BulletinBoardGetWs;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PropertyBulletinBoardFragment extends Fragment implements CommonActivity.WebserviceActor, CommonActivity.ActionButtonListener {
    /**
     * Posts kept from the last successful load, after the resident-only and message-limit rules.
     * Every filter pass rebuilds mFilteredList from this list, so it must stay filled while a
     * category is chosen.
     */
    private final ArrayList<BulletinBoardPost> mUnfilteredList = new ArrayList<>();
    /**
     * The posts the adapter shows, indexed by position. It is a subset of mUnfilteredList in the
     * same order, and the adapter must be notified after each change.
     */
    private final ArrayList<BulletinBoardPost> mFilteredList = new ArrayList<>();
    /**
     * Categories from the last successful load. The dropdown lists its values, and the sort item
     * shows only when the map is not empty. The whole map is passed to the post and new-post
     * screens.
     */
    private final HashMap<String, String> mCategories = new HashMap<>();
    private BoardAdapter mPropertyBulletinBoardListAdapter;
    /**
     * Most posts to keep from a load. Zero keeps them all, and getInt gives zero when the argument
     * is absent. A positive value also turns on the preview mode in onCreateView.
     */
    private int mMessageLimit = 0;
    /**
     * When true, the fragment sets no activity title and shows no progress dialog, and photo
     * adapters get no fragment. Card taps then open posts through HomeActivity instead of a
     * fragment transaction.
     */
    private boolean showTitle = false;
    /**
     * When true, only posts whose poster id matches the signed-in resident's profile id are kept
     * from each load.
     */
    private boolean showOnlyResidentPosts = false;
    /**
     * Adapter position to scroll to after the next list update. It is reset to -1 once used, so
     * the scroll happens only once.
     */
    private int mPassedItemId = -1;
    private RecyclerView mRecyclerView;
    private TextView mMessageTextView;

    private SwipeRefreshLayout mRefreshLayout;
    private PropertyBulletinBoardGetTask mBulletinBoardGetTask;
    /**
     * Sent with the posts in WebDataChanged. It stays true until the first successful load has
     * been reported.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Set when a load must be redone, by refreshWebData and by onStop cutting a load short. Only a
     * successful onPostExecute clears it.
     */
    private boolean mNeedsRefresh = false;

    /* Title Bar Views */
    private ImageView mLoadingIcon;
    private ImageView mNewPostIcon;

    /**
     * Registered in onStart and unregistered in onStop for the bulletin_board_broadcast action,
     * the same action the filter dropdown sends.
     */
    private final BulletinBoardBroadcastReceiver mBroadcastReceiver = new BulletinBoardBroadcastReceiver(this);

    static final String BUNDLE_KEY_FILTER_BY_RESIDENT = "argument_filter_by_resident";

    public static final String FRAGMENT_NAME = "fragment_bulletin_board";
    public static final String BUNDLE_KEY_MESSAGE_LIMIT = "argument_message_limit";
    public static final String BUNDLE_KEY_SHOW_TITLE = "bundle_key_show_title";

    /**
     * Chosen category name; an empty string means no filter. The sort icon tint and the wording of
     * the empty-list message both depend on it.
     */
    private String mFilterListBy = "";
    /**
     * Reads the launch arguments once; a missing item-id key leaves -1, so no scroll happens. The
     * adapter is created here rather than in onCreateView, so each new view reuses the same
     * adapter instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mPropertyBulletinBoardListAdapter = new BoardAdapter();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mMessageLimit = bundle.getInt(BUNDLE_KEY_MESSAGE_LIMIT);
            showTitle = bundle.containsKey(BUNDLE_KEY_SHOW_TITLE) && bundle.getBoolean(BUNDLE_KEY_SHOW_TITLE);
            showOnlyResidentPosts = bundle.containsKey(BUNDLE_KEY_FILTER_BY_RESIDENT) && bundle.getBoolean(BUNDLE_KEY_FILTER_BY_RESIDENT);
            mPassedItemId = bundle.containsKey("bundle_key_common_item_id") ? bundle.getInt("bundle_key_common_item_id") : -1;
        }
    }

    /**
     * Builds the view, picks which list to use and starts a load at once. The fragment also
     * registers with a CommonActivity host so that host can call refreshWebData and
     * onCancelWebData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_bulletin_board_view, viewGroup, false);
        if(getActivity() instanceof CommonActivity)
            ((CommonActivity) getActivity()).addWebserviceActor(this);

        ((ImageView) view.findViewById(R.id.img_fragment_bulletin_board_see_all_icon)).setColorFilter(ColorManager.getInstance().getColor(getActivity(), R.color.tertiary), PorterDuff.Mode.SRC_IN);

        RecyclerView smallRecyclerView = view.findViewById(R.id.container_fragment_bulletin_board_content_small);
        View smallRecyclerViewWrapper = view.findViewById(R.id.container_fragment_bulletin_board_content_home);
        mRefreshLayout = view.findViewById(R.id.refresh_fragment_bulletin_board_view_container);
        mLoadingIcon = view.findViewById(R.id.loading_fragment_bulletin_board_view_spinner);

        mNewPostIcon = view.findViewById(R.id.img_fragment_bulletin_board_view_new_post);
        mNewPostIcon.setContentDescription(getString(R.string.acc_id_bulletin_board_new_post));

        mRecyclerView = view.findViewById(R.id.container_fragment_bulletin_board_content);

        mMessageTextView = view.findViewById(R.id.lbl_fragment_bulletin_board_view_messages);

        // In HomeActivity the compact list inside its wrapper replaces the full list, and the
        // pull-to-refresh container is hidden. From here on mRecyclerView points at the compact
        // list, so the adapter and every later update go there.
        if(getActivity() instanceof HomeActivity) {
            smallRecyclerViewWrapper.setVisibility(View.VISIBLE);

            smallRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

            mRefreshLayout.setVisibility(View.GONE);

            mRecyclerView = smallRecyclerView;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mPropertyBulletinBoardListAdapter);

        // A still-running earlier task is cancelled. By the time its onCancelled runs on the main
        // thread, the field holds the new task, so the old task reports nothing.
        if(mBulletinBoardGetTask != null)
            mBulletinBoardGetTask.cancel(true);

        mBulletinBoardGetTask = new PropertyBulletinBoardGetTask();
        mBulletinBoardGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        view.findViewById(R.id.lbl_fragment_bulletin_board_view_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);

        // Pull-to-refresh restarts the load the same way. The layout's own spinner stays until a
        // successful onPostExecute or onAsyncTaskFailed calls setRefreshing(false).
        mRefreshLayout.setOnRefreshListener(() ->
        {
            if(mBulletinBoardGetTask != null)
                mBulletinBoardGetTask.cancel(true);

            mBulletinBoardGetTask = new PropertyBulletinBoardGetTask();
            mBulletinBoardGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        // A positive limit makes this a preview: pull-to-refresh and nested scrolling are off. A
        // see-all link, acting only in HomeActivity, opens the full board in CommonActivity with
        // activity type 2 through a GridLink.
        if(mMessageLimit > 0) {
            mRefreshLayout.setEnabled(false);
            mRecyclerView.setNestedScrollingEnabled(false);

            View seeAllButton = view.findViewById(R.id.container_fragment_bulletin_board_see_all);
            seeAllButton.setVisibility(View.VISIBLE);
            seeAllButton.setOnClickListener(v -> {
                if(getActivity() instanceof HomeActivity) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("bundle_key_common_activity_type", 2);

                    CustomNavigationView.GridLink gridLink = new CustomNavigationView.GridLink(
                            getString(R.string.property_bb_see_all)
                            , CommonActivity.class
                            , bundle
                            , null
                            , "");

                    ((HomeActivity) getActivity()).onMenuItemClicked(gridLink);
                }
            });
        }

        // The new-post icon acts only in HomeActivity. It opens CommonActivity straight at
        // PropertyBulletinBoardPostNewFragment, passing the categories and a false reply flag as
        // that fragment's arguments.
        mNewPostIcon.setOnClickListener((View v) ->
        {
            if(getActivity() instanceof HomeActivity) {
                Bundle args = new Bundle();
                args.putSerializable("bundle_key_bulletin_board_categories", mCategories);
                args.putBoolean("bundle_key_bb_initiate_reply", false);

                Bundle innerBundle = new Bundle();

                innerBundle.putInt("bundle_key_common_activity_type", 2);
                innerBundle.putString("bundle_straight_to_fragment"
                        , PropertyBulletinBoardPostNewFragment.class.getCanonicalName());
                innerBundle.putParcelable("bundle_straight_to_fragment_args"
                        , args);

                CustomNavigationView.GridLink gridLink = new CustomNavigationView.GridLink(getString(R.string.property_bb_new)
                        , CommonActivity.class
                        , innerBundle
                        , null
                        , "");

                ((HomeActivity) getActivity()).onMenuItemClicked(gridLink);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.Property.name());
    }

    /**
     * Checks inactivity, sets the title and the action-button description, then reloads only when
     * mNeedsRefresh is set. Any task still tracked is cancelled first, so two loads never report
     * at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Common.checkUserInactivity(getActivity());

        // With showTitle the fragment shows its own title label, so it leaves the activity title
        // alone.
        if(!showTitle)
            Common.setCustomTitle(getActivity(), getString(R.string.menu_property_bulletin_board).toUpperCase());

        if(getView() != null) {
            if(getActivity() instanceof CommonActivity) {
                ((CommonActivity) getActivity()).getBottomMenuBar().getActionButton().setContentDescription(getString(Common.IS_QA ? R.string.acc_id_bulletin_board_new : R.string.property_bb_new_acc));
            }

            // Reloads only when an earlier refresh request never completed successfully, or
            // onStop cut a load short.
            if(mNeedsRefresh) {
                if(mBulletinBoardGetTask != null) {
                    mBulletinBoardGetTask.cancel(true);
                }

                mBulletinBoardGetTask = new PropertyBulletinBoardGetTask();
                mBulletinBoardGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * A failed registration is printed and ignored; the fragment then simply receives no bulletin
     * board broadcasts until the next start.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("bulletin_board_broadcast"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is cancelled and the refresh flag set before unregistering. So even if
     * unregistering throws and the catch logs it, a cut-short load still runs again at the next
     * resume.
     */
    @Override
    public void onStop() {
        try {
            // A load cut short here reports nothing and runs again at the next resume.
            if(mBulletinBoardGetTask != null && mBulletinBoardGetTask.getStatus() != AsyncTask.Status.FINISHED) {
                mBulletinBoardGetTask.cancel(true);
                mBulletinBoardGetTask = null;
                mNeedsRefresh = true;
            }
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            Common.logException(e);
        }
        super.onStop();
    }

    /**
     * Inflates the sort menu; onPrepareOptionsMenu decides which items show.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sort, menu);

    }

    /**
     * Shows the sort item only in CommonActivity with at least one category. It is tinted tertiary
     * while a filter is active, else the base text color. Every other item except action_hidden is
     * hidden, and action_hidden becomes visible whenever the sort item is not shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean showingSortOptions = false;
        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == R.id.action_sort) {
                Drawable icon = item.getIcon();
                DrawableCompat.setTint(icon, ContextCompat.getColor(getActivity(),(mFilterListBy != null && mFilterListBy.length() > 0 ? R.color.tertiary : R.color.c_text_color_base)));

                showingSortOptions = getActivity() instanceof CommonActivity && mCategories != null && mCategories.size() > 0;
                item.setVisible(showingSortOptions);
            } else if(item.getItemId() != R.id.action_hidden) {
                item.setVisible(false);
            }
        }

        if(!showingSortOptions && menu.findItem(R.id.action_hidden) != null) {
            menu.findItem(R.id.action_hidden).setVisible(true);
        }
    }

    /**
     * Home goes back. The sort item opens a dropdown of category names, preselecting the current
     * filter or All. After handling sort, the call still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == (android.R.id.home)) {
            getActivity().onBackPressed();
            return true;
        } else if(id == R.id.action_sort) {

            if (mCategories != null && mCategories.size() > 0) {
                ArrayList<String> categoryNames = new ArrayList<>(mCategories.values());
                // All is inserted as the first option. The category names follow HashMap iteration
                // order and are not sorted.
                categoryNames.add(0, getString(R.string.all));

                String selection = mFilterListBy != null && mFilterListBy.length() != 0 ? mFilterListBy : getString(R.string.all);

                IconActionDropDown filterDropdown = new IconActionDropDown(getActivity());
                filterDropdown.setVisibility(View.GONE);
                filterDropdown.setTitle(getString(R.string.filter_by));
                filterDropdown.setOptions(categoryNames);
                filterDropdown.selectOption(selection);
                // Picking All stores an empty filter. The choice is broadcast, mFilteredList is
                // rebuilt by case-insensitive category match, and the adapter is notified. The
                // menu is then redrawn so the sort tint follows. Example: choosing Repairs keeps
                // only posts whose category equals repairs in any case.
                filterDropdown.setOnOptionSelectedListener((view, title, index) -> {
                    mFilterListBy = title;
                    if (mFilterListBy.compareToIgnoreCase(getString(R.string.all)) == 0)
                        mFilterListBy = "";

                    // Any receiver registered for this action gets the chosen category, including
                    // mBroadcastReceiver while the fragment is started.
                    Intent intent = new Intent();
                    intent.setAction("bulletin_board_broadcast");
                    intent.putExtra("bundle_key_bulletin_board_category", mFilterListBy);
                    getActivity().sendBroadcast(intent);

                    mFilteredList.clear();

                    for (BulletinBoardPost post : mUnfilteredList) {
                        if (mFilterListBy == null || mFilterListBy.length() == 0 || mFilterListBy.compareToIgnoreCase(getString(R.string.all)) == 0 || (post.getCategoryName() != null && post.getCategoryName().compareToIgnoreCase(mFilterListBy) == 0))
                            mFilteredList.add(post);
                    }

                    if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }

                    // The empty message uses the filtered wording only for a non-blank filter
                    // other than all in any case. An empty filter gets the plain empty text.
                    boolean filtering = mFilterListBy != null && mFilterListBy.trim().length() > 0 && mFilterListBy.compareToIgnoreCase("all") != 0;

                    mMessageTextView.setVisibility(mFilteredList.size() == 0 ? View.VISIBLE : View.GONE);
                    mMessageTextView.setText(getString(filtering ? R.string.property_bb_empty_filtered : R.string.property_bb_empty));

                    getActivity().invalidateOptionsMenu();
                });
                filterDropdown.showOptionsDialog();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called by the host to reload. mNeedsRefresh is set before starting, so if this load fails or
     * onStop cuts it short, the next onResume loads again.
     */
    @Override
    public void refreshWebData() {
        mNeedsRefresh = true;
        if(mBulletinBoardGetTask != null) {
            mBulletinBoardGetTask.cancel(true);
        }

        mBulletinBoardGetTask = new PropertyBulletinBoardGetTask();
        mBulletinBoardGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called when the host cancels loading. In CommonActivity it hides the progress dialog and
     * goes back; in other hosts nothing happens.
     */
    @Override
    public void onCancelWebData() {
        if(getActivity() instanceof CommonActivity) {
            ((CommonActivity) getActivity()).hideProgressDialog();
            getActivity().onBackPressed();
        }
    }

    /**
     * Opens the new-post screen in the content container of the activity, with the categories and
     * no post, and sets this fragment as its target. The change is added to the back stack so Back
     * returns to the list.
     */
    @Override
    public void onActionButtonPressed() {
        if(getActivity() != null) {
            Fragment fragment = PropertyBulletinBoardPostNewFragment.newInstance(null, mCategories);
            fragment.setTargetFragment(this, 0);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.frag_slide_in_right, R.anim.frag_slide_out_left, R.anim.frag_slide_in_left, R.anim.frag_slide_out_right);
            ft.replace(R.id.container_activity_common_content, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Applies a category chosen elsewhere; null clears the filter. It rebuilds mFilteredList as
     * the dropdown does, updates the empty message, then performs any pending scroll to
     * mPassedItemId. Any exception is printed and the update dropped.
     */
    public void onCategoryUpdated(String category) {
        try {
            mFilterListBy = category == null ? "" : category;
            mFilteredList.clear();
            for (BulletinBoardPost post : mUnfilteredList) {
                // Example: with the filter repairs, a post in Repairs is kept, while one in Events
                // or with no category is not. With an empty filter or All, every post is kept.
                if (mFilterListBy == null || mFilterListBy.length() == 0 || mFilterListBy.compareToIgnoreCase(getString(R.string.all)) == 0 || (post.getCategoryName() != null && post.getCategoryName().compareToIgnoreCase(mFilterListBy) == 0)) {
                    mFilteredList.add(post);
                }
            }
            boolean filtering = mFilterListBy != null && mFilterListBy.trim().length() > 0 && mFilterListBy.compareToIgnoreCase("all") != 0;

            mMessageTextView.setVisibility(mFilteredList.size() == 0 ? View.VISIBLE : View.GONE);
            mMessageTextView.setText(getString(filtering ? R.string.property_bb_empty_filtered : R.string.property_bb_empty));

            if (mPropertyBulletinBoardListAdapter != null) {
                mPropertyBulletinBoardListAdapter.notifyDataSetChanged();
                mRecyclerView.requestLayout();

                // The passed id is used as a position in the filtered list and cleared after one
                // scroll.
                if (mPassedItemId != -1) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                    layoutManager.scrollToPositionWithOffset(mPassedItemId, 0);
                    mPassedItemId = -1;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Notifies CommonActivity that the bulletin board data has changed
    private void WebDataChanged() {
        // The bundle carries the type BulletinBoard, the whole unfiltered post list and whether
        // this is the first successful load. Hosts other than CommonActivity get nothing.
        Bundle arguments = new Bundle();
        arguments.putString("type", "BulletinBoard");
        arguments.putSerializable("posts", mUnfilteredList);
        arguments.putBoolean("isFirstLoad", mIsFirstLoad);

        if(getActivity() instanceof CommonActivity)
            ((CommonActivity) getActivity()).WebDataChanged(arguments);
    }

    /**
     * Loads the board once per instance. An AsyncTask can be executed only once, so every reload
     * creates a new task. The task reads and writes the fragment's fields, and only the instance
     * held in mBulletinBoardGetTask reports failures from onCancelled.
     */
    private class PropertyBulletinBoardGetTask extends AsyncTask<Void, Void, Void>
    {
        private final BulletinBoardGetWs mWebService = new BulletinBoardGetWs();

        /**
         * A progress dialog appears only in CommonActivity, without showTitle, and when
         * pull-to-refresh, whose own spinner already shows, did not start the load. In
         * HomeActivity a spinning loading icon replaces the new-post icon until the load ends.
         */
        @Override
        protected void onPreExecute() {
            if(getView() != null) {
                getView().announceForAccessibility(getString(R.string.loading_content));
            }

            if (!showTitle && getActivity() instanceof CommonActivity && !mRefreshLayout.isRefreshing())
                ((CommonActivity) getActivity()).showProgressDialog(true);

            if(getActivity() instanceof HomeActivity) {
                mLoadingIcon.setVisibility(View.VISIBLE);
                mLoadingIcon.setAnimation(Common.createRotationAnimation(0, 360, 1000L));

                if(Common.IS_QA)
                    mLoadingIcon.setContentDescription(getString(R.string.acc_id_loading));

                mNewPostIcon.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each failure calls cancel(true), so onCancelled runs instead of onPostExecute. The
            // error code set here is what lets onCancelled pick the certificate dialog; every
            // other failure there shows the stored message, or the general one when none is set.
            try
            {
                // The service keeps the posts, categories and any error on this task's own
                // mWebService, which onPostExecute and onCancelled read afterwards.
                mWebService.getBulletinBoard(getActivity());
            }
            catch (RentCafeResidentException rentCafeResidentException) {
                mWebService.setErrorMessage(rentCafeResidentException.getMessage());
                cancel(true);
            } catch (RentCafeCertificateException certificateException) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch (Exception e)
            {
                Common.logException(e);
                cancel(true);
            }

            return null;
        }

        /**
         * Runs only when doInBackground did not cancel. The loading UI is undone first, then all
         * three collections are cleared. A timeout or a reported error therefore leaves an empty
         * list.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (!showTitle && getActivity() instanceof CommonActivity)
                ((CommonActivity) getActivity()).hideProgressDialog();

            if(getActivity() instanceof HomeActivity) {
                mLoadingIcon.clearAnimation();
                mLoadingIcon.setVisibility(View.GONE);
                mNewPostIcon.setVisibility(View.VISIBLE);
            }
            try
            {
                getView().announceForAccessibility(getString(R.string.loading_finished));
                mFilteredList.clear();
                mUnfilteredList.clear();
                mCategories.clear();

                // A timeout logs the user out, and an empty error message means success. Any other
                // message goes to onAsyncTaskFailed.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                }
                else if (mWebService.getErrorMessage().length() == 0 )
                {
                    mNeedsRefresh = false;

                    mCategories.putAll(mWebService.getCategories());

                    // One rule picks the posts. Resident-only keeps matching poster ids and
                    // ignores the limit; otherwise a zero limit keeps all, else the first
                    // min(limit, count). Example: a limit of 3 keeps 3 of 10 posts, and keeps both
                    // when there are only 2.
                    if(showOnlyResidentPosts) {
                        for(BulletinBoardPost post : mWebService.getPosts()) {
                            if(post.getPosterPmUserExId() == Common.getResidentProfile(getActivity()).getPmUserExId())
                                mUnfilteredList.add(post);
                        }
                    }
                    else if(mMessageLimit == 0)
                        mUnfilteredList.addAll(mWebService.getPosts());
                    else if(mWebService.getPosts().size() > 0)
                        mUnfilteredList.addAll(mWebService.getPosts().subList(0, mMessageLimit < mWebService.getPosts().size() ? mMessageLimit : mWebService.getPosts().size()));

                    // A fresh load starts unfiltered and clears the filter, so the icon and the
                    // dropdown show none either. A category is applied again only through the
                    // dropdown or onCategoryUpdated.
                    mFilterListBy = "";
                    mFilteredList.addAll(mUnfilteredList);

                    // Views are touched only while the view exists. An empty result hides the list
                    // and shows the empty message.
                    if (getView() != null)
                    {
                        mRefreshLayout.setRefreshing(false);

                        if (mUnfilteredList.size() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            mRecyclerView.requestLayout();
                        }
                        else
                            mRecyclerView.setVisibility(View.VISIBLE);

                        boolean filtering = mFilterListBy != null && mFilterListBy.trim().length() > 0 && mFilterListBy.compareToIgnoreCase("all") != 0;

                        mMessageTextView.setVisibility(mFilteredList.size() == 0 ? View.VISIBLE : View.GONE);
                        mMessageTextView.setText(getString(filtering ? R.string.property_bb_empty_filtered : R.string.property_bb_empty));
                    }

                    // The host hears of the new posts before mIsFirstLoad flips, so the first
                    // report carries true.
                    WebDataChanged();
                    mIsFirstLoad = false;

                    // Redraws the menu so the sort item can show now that categories are known,
                    // and the filter tint is dropped.
                    getActivity().invalidateOptionsMenu();
                }
                else {
                    onAsyncTaskFailed(mWebService.getErrorMessage());
                }

                // The adapter is notified on every outcome, including timeout and failure, because
                // the collections were cleared above. Then any pending scroll to mPassedItemId
                // runs once.
                if (mPropertyBulletinBoardListAdapter != null) {
                    mPropertyBulletinBoardListAdapter.notifyDataSetChanged();
                    mRecyclerView.requestLayout();

                    if (mPassedItemId != -1) {
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                        layoutManager.scrollToPositionWithOffset(mPassedItemId, 0);
                        mPassedItemId = -1;
                    }

                }
            }
            catch (Exception e)
            {
                // An exception while applying the result is logged. It is reported with the
                // general message only while the fragment is attached to an activity that is not
                // finishing.
                Common.logException(e);
                if(getActivity() != null && !getActivity().isFinishing() && isAdded())
                    onAsyncTaskFailed(PropertyBulletinBoardFragment.this.getString(R.string.err_msg_general));
            }
        }

        /**
         * Runs after cancel, whether doInBackground's failure handling, a newer load or onStop
         * called it.
         */
        @Override
        protected void onCancelled() {
            try
            {
                // A task replaced by a newer load, or cut short by onStop, reports nothing.
                if(this != mBulletinBoardGetTask)
                    return;

                // A certificate error shows a dialog whose callback starts a fresh load. Other
                // errors show the stored message, or the general one when none is stored. Both
                // branches require the fragment to be attached.
                if(isAdded() && mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                    Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                        mBulletinBoardGetTask = new PropertyBulletinBoardGetTask();
                        mBulletinBoardGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }).show();
                }
                else if(isAdded()) {
                    onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : PropertyBulletinBoardFragment.this.getString(R.string.err_msg_general));
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

        /**
         * Ends the loading state for a failed load, and does nothing without a view. In
         * HomeActivity, checked first, it only restores the icons and shows no message. In
         * CommonActivity it hides the dialog, shows the message and finishes the activity.
         */
        private void onAsyncTaskFailed(String message) {
            try
            {
                if (getView() != null) {
                    mRefreshLayout.setRefreshing(false);

                    if(getActivity() instanceof HomeActivity) {
                        mLoadingIcon.clearAnimation();
                        mLoadingIcon.setVisibility(View.GONE);
                        mNewPostIcon.setVisibility(View.VISIBLE);
                    }
                    else if (getActivity() instanceof CommonActivity) {
                        ((CommonActivity) getActivity()).hideProgressDialog();
                        Common.showErrorMessage(getContext().getApplicationContext(), message);
                        getActivity().finish();
                    }
                }
            }
            catch (Exception e)
            {
                Common.logException(e);
            }
        }

    }

    // Adapter that shows the bulletin board posts as cards.
    protected class BoardAdapter extends RecyclerView.Adapter<BoardAdapter.BoardPost> {
        /**
         * Photo adapters are looked up by adapter position. When no entry exists, each bind builds
         * a new one from the post's photo URLs.
         */
        SparseArray<ImageSwiperAdapter> mPhotoCache = new SparseArray<>();
        @Override
        public BoardPost onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout boardPostHolder = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bulletin_board_post, parent, false);
            return new BoardPost(boardPostHolder);
        }

        // Binds the post data to the card.
        @Override
        public void onBindViewHolder(BoardPost holder, int position) {
            // Reads from mFilteredList, so positions refer to the filtered list, not the
            // unfiltered one.
            final BulletinBoardPost post = mFilteredList.get(position);

            // A post without a created date shows the current date, formatted in the device's full
            // date style.
            Date createdDate = post.getCreatedDate() != null ? post.getCreatedDate().getTime() : new Date();

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
            holder.mDateLabel.setText(dateFormat.format(createdDate));

            // Initials take the first letters of the first and last space-separated words of the
            // trimmed name: Ana Maria Lopez gives AL, Cher gives C, and an empty name gives an
            // empty label. Double spaces leave empty middle parts, which do no harm because only
            // the end words are used.
            String postName = post.getPosterName();
            String[] nameComponents = postName.trim().split(" ");

            String initials = "";
            if(nameComponents.length >= 2) {
                String first = nameComponents[0].trim();
                if(first.length() > 0)
                    first = Character.toString(first.charAt(0));

                String last = nameComponents[nameComponents.length - 1].trim();
                if(last.length() > 0)
                    last = Character.toString(last.charAt(0));

                initials = first + last;
            } else if(nameComponents.length >= 1) {
                initials = nameComponents[0].trim();
                if(initials.length() > 0)
                    initials = Character.toString(initials.charAt(0));
            }
            holder.mInitialsLabel.setText(initials.toUpperCase());
            holder.mNameLabel.setText(postName);
            holder.mMessageLabel.setText(post.getMessage());
            // The reply count is the number of comments carried on the post.
            holder.mReplyCountLabel.setText(String.valueOf(post.getComments().size()));

            // The category label is hidden when the post's category is null or empty.
            holder.mCategoryLabel.setVisibility(post.getCategoryName() != null && post.getCategoryName().length() > 0 ? View.VISIBLE : View.GONE);
            holder.mCategoryLabel.setText(post.getCategoryName());

            try {
                // In QA builds each view gets a content description numbered by its position.
                // Formatting errors are printed and ignored.
                if (Common.IS_QA) {
                    holder.mNameLabel.setContentDescription(String.format(getString(R.string.acc_id_bulletin_board_name), position));
                    holder.mDateLabel.setContentDescription(String.format(getString(R.string.acc_id_bulletin_board_date), position));
                    holder.mMessageLabel.setContentDescription(String.format(getString(R.string.acc_id_bulletin_board_message), position));
                    holder.mReplyButton.setContentDescription(String.format(getString(R.string.acc_id_bulletin_board_reply), position));
                    holder.mReplyCountLabel.setContentDescription(String.format(getString(R.string.acc_id_bulletin_board_comments), position));
                    holder.mContainer.setContentDescription(String.format(getString(R.string.acc_id_bulletin_board_container), position));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Posts with photos show a pager over their photo URLs. The fragment is handed to the
            // photo adapter only when showTitle is false.
            if(post.getPhotos().size() > 0) {
                holder.photoSection.setVisibility(View.VISIBLE);

                ArrayList<String> photos = new ArrayList<>();
                for(Photo photo : post.getPhotos()) {
                    photos.add(photo.getPhotoUrl());
                }

                ImageSwiperAdapter adapter = null;
                try {
                    adapter = mPhotoCache.get(position);
                } catch(Exception ex) { }

                if(adapter == null)
                    adapter = new ImageSwiperAdapter(photos, getString(R.string.property_bb_photo));

                if(!showTitle)
                    adapter.setFragment(PropertyBulletinBoardFragment.this);

                holder.photoSection.setAdapter(adapter);
            } else {
                holder.photoSection.setVisibility(View.GONE);
            }

            // Reply opens the post screen with the reply flag set. With showTitle it goes through
            // a GridLink to CommonActivity type 2, so showTitle requires a HomeActivity host.
            // Otherwise the post screen replaces the content in this activity and joins the back
            // stack.
            holder.mReplyButton.setOnClickListener((View v) -> {
                if(showTitle){
                    Bundle args = new Bundle();
                    args.putSerializable("bundle_key_bulletin_board_post", post);
                    args.putSerializable("bundle_key_bulletin_board_categories", mCategories);
                    args.putBoolean("bundle_key_bb_initiate_reply", true);

                    Bundle innerBundle = new Bundle();

                    innerBundle.putInt("bundle_key_common_activity_type", 2);
                    innerBundle.putString("bundle_straight_to_fragment"
                            , PropertyBulletinBoardPostFragment.class.getCanonicalName());
                    innerBundle.putParcelable("bundle_straight_to_fragment_args"
                            , args);

                    CustomNavigationView.GridLink gridLink = new CustomNavigationView.GridLink("View Post"
                            , CommonActivity.class
                            , innerBundle
                            , null
                            , "");

                    ((HomeActivity) getActivity()).onMenuItemClicked(gridLink);
                }
                else{
                    Bundle args = new Bundle();
                    args.putSerializable("bundle_key_bulletin_board_post", post);
                    args.putSerializable("bundle_key_bulletin_board_categories", mCategories);
                    args.putBoolean("bundle_key_bb_initiate_reply", true);

                    Fragment fragment = new PropertyBulletinBoardPostFragment();
                    fragment.setArguments(args);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.frag_slide_in_right, R.anim.frag_slide_out_left, R.anim.frag_slide_in_left, R.anim.frag_slide_out_right);
                    ft.replace(R.id.container_activity_common_content, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            // Edit acts only for posts a moderator deleted, reopening them in the new-post screen
            // as the edited post; taps on other posts do nothing. Outside HomeActivity this
            // transaction uses no custom animations.
            holder.mEditButton.setOnClickListener((View v) -> {
                if(post.getStatus() == Common.BulletinBoardStatus.DELETED_BY_MODERATOR) {
                    if(getActivity() instanceof HomeActivity) {
                        Bundle args = new Bundle();
                        args.putSerializable("bundle_key_bulletin_board_categories", mCategories);
                        args.putSerializable("bundle_key_edited_bulletin_board_post", post);

                        Bundle innerBundle = new Bundle();

                        innerBundle.putInt("bundle_key_common_activity_type", 2);
                        innerBundle.putString("bundle_straight_to_fragment"
                                , PropertyBulletinBoardPostNewFragment.class.getCanonicalName());
                        innerBundle.putParcelable("bundle_straight_to_fragment_args"
                                , args);

                        CustomNavigationView.GridLink gridLink = new CustomNavigationView.GridLink(getString(R.string.property_bb_new)
                                , CommonActivity.class
                                , innerBundle
                                , null
                                , "");

                        ((HomeActivity) getActivity()).onMenuItemClicked(gridLink);
                    } else {
                        Fragment fragment = PropertyBulletinBoardPostNewFragment.newInstance(post, mCategories);
                        fragment.setTargetFragment(PropertyBulletinBoardFragment.this, 0);

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.container_activity_common_content, fragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });

            // Tapping the card opens the post as Reply does, by the same two routes, but without
            // the reply flag.
            holder.mContainer.setOnClickListener((View view) -> {
                if (showTitle) {
                    Bundle args = new Bundle();
                    args.putSerializable("bundle_key_bulletin_board_post", post);
                    args.putSerializable("bundle_key_bulletin_board_categories", mCategories);

                    Bundle innerBundle = new Bundle();

                    innerBundle.putInt("bundle_key_common_activity_type", 2);
                    innerBundle.putString("bundle_straight_to_fragment"
                            , PropertyBulletinBoardPostFragment.class.getCanonicalName());
                    innerBundle.putParcelable("bundle_straight_to_fragment_args"
                            , args);

                    CustomNavigationView.GridLink gridLink = new CustomNavigationView.GridLink("View Post"
                            , CommonActivity.class
                            , innerBundle
                            , null
                            , "");

                    ((HomeActivity) getActivity()).onMenuItemClicked(gridLink);

                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("bundle_key_bulletin_board_post", post);
                    args.putSerializable("bundle_key_bulletin_board_categories", mCategories);

                    Fragment fragment = new PropertyBulletinBoardPostFragment();
                    fragment.setArguments(args);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.frag_slide_in_right, R.anim.frag_slide_out_left, R.anim.frag_slide_in_left, R.anim.frag_slide_out_right);
                    ft.replace(R.id.container_activity_common_content, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });

            // Status is applied last, so it decides the status section and bottom bar after all
            // other bindings.
            holder.updateWithStatus(post.getStatus());
        }

        /**
         * Besides returning the count, it shows or hides the empty-list label each time
         * RecyclerView asks, using the same filtered-wording rule as elsewhere. The label is found
         * by id in the fragment's view.
         */
        public int getItemCount() {
            int count = mFilteredList.size();

            if(getView() != null) {
                TextView labelItems = getView().findViewById(R.id.lbl_fragment_bulletin_board_view_messages);

                if (count == 0) {
                    labelItems.setVisibility(View.VISIBLE);
                    boolean filtering = mFilterListBy != null && mFilterListBy.trim().length() > 0 && mFilterListBy.compareToIgnoreCase("all") != 0;
                    labelItems.setText(filtering ? getString(R.string.property_bb_empty_filtered) : getString(R.string.property_bb_empty));
                } else {
                    labelItems.setVisibility(View.GONE);
                }
            }

            return count;
        }

        /**
         * Holds one card's views. The icon tints are set once, when the holder is created, not on
         * each bind.
         */
        class BoardPost extends RecyclerView.ViewHolder {
            private final TextView mInitialsLabel;

            private final TextView mNameLabel;
            private final TextView mDateLabel;
            private final TextView mMessageLabel;
            private final TextView mReplyCountLabel;
            private final TextView mStatusLabel;
            private final TextView mCategoryLabel;
            private final ViewPager photoSection;

            private final View mContainer;
            private final View mButtonSection;
            private final View mReplyButton;
            private final View mEditButton;
            private final View mCommentButton;
            private final View mStatusSection;
            BoardPost(LinearLayout container) {
                super(container);

                mContainer = container;

                mInitialsLabel = container.findViewById(R.id.icon_view_bulletin_board_post_profile);

                mNameLabel = container.findViewById(R.id.lbl_view_bullet_board_post_name);
                mDateLabel = container.findViewById(R.id.lbl_view_bullet_board_post_date);
                mMessageLabel = container.findViewById(R.id.lbl_view_bulletin_board_post_content);
                mReplyCountLabel = container.findViewById(R.id.lbl_view_bullet_board_post_reply_count);
                mStatusLabel = container.findViewById(R.id.lbl_view_bulletin_board_post_status);
                mCategoryLabel = container.findViewById(R.id.lbl_view_bullet_board_post_category);

                ImageView commentIcon = container.findViewById(R.id.icon_view_bulletin_board_post_comments);
                commentIcon.setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary));

                ImageView replyIcon = container.findViewById(R.id.img_view_bulletin_board_post_reply);
                replyIcon.setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary));

                ImageView editIcon = container.findViewById(R.id.img_view_bulletin_board_post_edit);
                editIcon.setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary));

                photoSection = container.findViewById(R.id.pager_view_bullet_board_post_images);

                mButtonSection = container.findViewById(R.id.container_view_bulletin_board_post_bottom_bar);
                mReplyButton = container.findViewById(R.id.container_view_bulletin_board_post_reply);
                mEditButton = container.findViewById(R.id.container_view_bulletin_board_post_edit);
                mCommentButton = container.findViewById(R.id.container_view_bulletin_board_post_message_count);

                mStatusSection = container.findViewById(R.id.container_view_bulletin_board_post_status);

                // Adds a click action labelled select to the reply button's accessibility node on
                // Lollipop and later.
                mReplyButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            info.getActionList().add(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, "select"));
                        }
                    }
                });
            }

            /**
             * Pending posts show the pending status and hide the edit button and bottom bar.
             * Moderator-deleted posts show the denied status with edit visible and the bottom bar
             * hidden. Any other status hides the status section and shows the bottom bar.
             */
            void updateWithStatus(Common.BulletinBoardStatus status) {
                switch(status) {
                    case PENDING_APPROVAL:
                        mStatusSection.setVisibility(View.VISIBLE);
                        mEditButton.setVisibility(View.GONE);
                        mStatusLabel.setText(getString(R.string.property_bb_pending_approval));
                        mButtonSection.setVisibility(View.GONE);
                        break;
                    case DELETED_BY_MODERATOR:
                        mStatusSection.setVisibility(View.VISIBLE);
                        mEditButton.setVisibility(View.VISIBLE);
                        mStatusLabel.setText(getString(R.string.property_bb_denied_by_moderator));
                        mButtonSection.setVisibility(View.GONE);
                        break;
                    default:
                        mStatusSection.setVisibility(View.GONE);
                        mButtonSection.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
}
