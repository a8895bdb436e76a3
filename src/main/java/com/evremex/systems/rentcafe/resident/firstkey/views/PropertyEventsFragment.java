package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyEvent;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.controls.ImageSwiperAdapter;
import com.evremex.systems.rentcafe.resident.firstkey.controls.ScrollingDateView;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;
import com.evremex.systems.rentcafe.resident.firstkey.utils.WidgetProvider;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PropertyEventsGetWs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * This fragment manages the property events for the community that the resident lives at.
 * The fragment contains a very simple layout which has a header that display a scrolling date bar.
 * Then the fragment has three pages that can be navigated between without implementing fragments.
 */
public class PropertyEventsFragment extends Fragment {

    /**
     * Displays the scrolling calendar.
     */
    private ScrollingDateView mDateView;

    /**
     * Swipes the recycler view up and down to show progress and refresh the data.
     */
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * A simple text label that is displayed when the selected page has no events. This view is
     * shared between all the pages of the {@link #mViewPager}.
     */
    private TextView mEmptyMessage;

    /**
     * Gets the property events asynchronously and reports to the UI thread.
     */
    private PropertyEventsGetTask mEventsGetTask;

    /**
     * The list of property event pages that correspond to paging views in {@link #mViewPager}.
     */
    private ArrayList<PropertyEventPage> mPropertyEventPages;

    /**
     * The view pager holds the recycler views and navigates between them using a date range.
     */
    private ViewPager mViewPager;

    /**
     * Holds all the property events.
     */
    private ArrayList<PropertyEvent> mEvents;

    /**
     * Holds all the events that occur in the current week.
     */
    private ArrayList<PropertyEvent> mWeekEvents;

    /**
     * Holds all the events that occur in the current month.
     */
    private ArrayList<PropertyEvent> mMonthEvents;

    /**
     * Holds the dates for all the events
     */
    private ArrayList<Calendar> mEventDates;

    /**
     * The page listener the last load added, removed before the next load adds its own.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize all the event collections.
        mEvents = new ArrayList<>();
        mEventDates = new ArrayList<>();
        mPropertyEventPages = new ArrayList<>();
        mWeekEvents = new ArrayList<>();
        mMonthEvents = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //attach the layout to the inflater.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_property_events, container, false);

        //setup the scrolling date view and view pager.
        mDateView = view.findViewById(R.id.container_fragment_events_header);
        // The date is read back from the header view rather than taken from the callback argument.
        mDateView.setOnDateSelectedListener(calendar -> navigateToEventForDate(mDateView.getSelectedDate()));
        mViewPager = view.findViewById(R.id.pager_fragment_events_content);
        mEmptyMessage = view.findViewById(R.id.lbl_fragment_events_message);

        //setup the refresh screen.
        mRefreshLayout = view.findViewById(R.id.refresh_fragment_events_container);
        // The swipe gesture stays off, so loading starts from onStart. A spinner already set
        // refreshing still suppresses the progress dialog.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setOnRefreshListener(this::refreshEvents);

        //setup the pages.
        mPropertyEventPages.clear();
        // Page order is fixed as All, Week, Month. onPostExecute fills pages 0, 1 and 2 by index,
        // so reordering these adds must be matched there.
        mPropertyEventPages.add(new PropertyEventPage(getString(R.string.property_events_all), new ArrayList<>()));
        mPropertyEventPages.add(new PropertyEventPage(getString(R.string.property_events_week), new ArrayList<>()));
        mPropertyEventPages.add(new PropertyEventPage(getString(R.string.property_events_month), new ArrayList<>()));

        // Set the adapter now with empty pages so the tabs and titles exist before any data
        // arrives.
        mViewPager.setAdapter(new ViewAdapter(mPropertyEventPages));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                if(mPropertyEventPages.get(position) != null){
                    // The empty label is shared by all pages, so it is recalculated for whichever
                    // page becomes selected.
                    mEmptyMessage.setVisibility(mPropertyEventPages.get(position).mEvents.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        //setup the tabs
        TabLayout tabLayout = view.findViewById(R.id.tab_fragment_events_links);
        // Tabs take their titles from the adapter's getPageTitle, so the adapter must be set
        // first.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setSelectedTabIndicatorColor(ColorManager.getInstance().getColor(getContext(), R.color.tertiary));

        //set the QA feature for the tabs.
        for(int i = 0; i < tabLayout.getTabCount(); i++ ){
            // QA builds tag each tab with its position index.
            if(Common.IS_QA) tabLayout.getTabAt(i).setContentDescription(String.format(getString(R.string.acc_id_pager_label),i));
        }
        //return the view to the inflater and show the UI.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //log the analytics content view for the page.
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.Property.name());
    }

    @Override
    public void onStart() {
        super.onStart();

        //refresh the events after the fragment was started.
        refreshEvents(); }

    @Override
    public void onResume() {
        super.onResume();

        //check for inactivity and resume operations.
        Common.checkUserInactivity(getActivity());
        Common.setCustomTitle(getActivity(),getString(R.string.menu_property_events));
    }

    @Override
    public void onStop() {
        //cancel the async tasks and inheriting operations; onStart loads again.
        try{ if(mEventsGetTask != null) mEventsGetTask.cancel(true); mEventsGetTask = null; }
        catch(Exception e){ Common.logException(e); }
        super.onStop();
    }

    /**
     * Refreshes the list of property events asynchronously.
     */
    private void refreshEvents(){
        //run the property event get async task to get the list of property events.
        if(mEventsGetTask != null) mEventsGetTask.cancel(true);
        mEventsGetTask = new PropertyEventsGetTask();
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        mEventsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses the {@link #mPropertyEventPages} to change to a page that has an event on the
     * provided calendar that is also in the page.
     * @param calendar The date selected from the {@link #mDateView}. This date is used to lookup
     *                 a date in the {@link #mPropertyEventPages} array list.
     */
    private void navigateToEventForDate(Calendar calendar){
        //if the page count is 0 or the calendar is null, do not attempt to navigate to a page.
        if(mPropertyEventPages.size() == 0 || calendar == null) return;

        //first check the current page for the event date.
        PropertyEventPage current = mPropertyEventPages.get(mViewPager.getCurrentItem());
        // Prefer the tab the user is on; only switch tabs when the current page has no event on
        // that date.
        if(current != null && navigateToEvent(current, calendar)) return;

        // Pages are tried in order: All, Week, Month. The current page is checked a second time
        // here, which does no harm because it already returned false.
        for(PropertyEventPage page : mPropertyEventPages){
            if(navigateToEvent(page, calendar)) return;
        }
    }

    /**
     * Checks the list of events for the event associated with the {@link #mDateView}.
     * @param eventCollection The events collection to that will be checked for an event
     *                        on the selected date. If the list contains an event on the date,
     *                        then the index of the event is returned.
     * @param calendar The date to lookup in the event collection.
     * @return The index where the event was found, or -1 if none was found.
     */
    private int checkPageForDate(ArrayList<PropertyEvent> eventCollection, Calendar calendar){
        int i = 0;
        for(PropertyEvent event : eventCollection){
            Calendar compareCalendar = event.getEventDate();
            // Events match on day, month and year only, so the time of day is ignored. The first
            // match wins, which in a sorted list is the earliest event on that day.
            if(compareCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                    && compareCalendar.get(Calendar.MONTH) ==  calendar.get(Calendar.MONTH)
                    && compareCalendar.get(Calendar.YEAR) ==  calendar.get(Calendar.YEAR))
                    return i;
            i++;
        }
        return -1;
    }

    /**
     * Searches for a event associated with the provided calendar and scrolls to the view
     * corresponding to that event on the page is.
     * @param page The page to navigate.
     * @param calendar The date to find on the page.
     * @return A boolean that determines if the event was found for the date.
     */
    private boolean navigateToEvent(PropertyEventPage page, Calendar calendar){
        try{
            //attempt to find the page that contains the event date.
            int index = checkPageForDate(page.mEvents, calendar);
            // PropertyEventPage does not override equals, so this finds the page by identity.
            int pageIndex = mPropertyEventPages.indexOf(page);
            if(index != -1){
                //set the current page to the page where the event was found. Then scroll to the event.
                mViewPager.setCurrentItem(pageIndex);
                // getViewForPosition returns a view only for pages the pager has already
                // instantiated. Any failure here lands in the catch and returns false, so the
                // caller tries the next page.
                LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView)((PropertyEventsFragment.ViewAdapter)mViewPager.getAdapter()).getViewForPosition(pageIndex)).getLayoutManager();
                // An offset of 0 puts the matching event's row at the top of the list.
                layoutManager.scrollToPositionWithOffset(index, 0);
                return true;
            }
        }
        catch(Exception e){ e.printStackTrace(); }
        return false;
    }

    /**
     * Manages the pages or property event collections.
     */
    private static class PropertyEventPage{
        /**
         * Represents the page title.
         */
        private String mTitle;

        /**
         * Manages the properties events that are associated with collection.
         */
        private ArrayList<PropertyEvent> mEvents;

        /**
         * Default constructor taking in a title and events.
         */
        PropertyEventPage(String title, ArrayList<PropertyEvent> events ){
            mTitle = title;
            mEvents = events;
        }
    }

    /**
     * Adapts the events of a page into a list of items.
     */
    private class PageViewAdapter extends RecyclerView.Adapter<PageViewAdapter.PageViewHolder> {
        /**
         * An array list representing the property events to be displayed.
         */
        private final ArrayList<PropertyEvent> mPropertyEvents;

        /**
         * Default constructor containing property events to put into the recycler view.
         * @param values The property events to display.
         */
        PageViewAdapter(ArrayList<PropertyEvent> values) { mPropertyEvents = values; }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //create the view using the list item layout.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_event, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PageViewHolder holder, final int position) {

            //map the properties of the views to the properties of the list item.
            final PropertyEvent event = mPropertyEvents.get(position);
            // Image sources are read from the raw HTML before the img tags are stripped below. The
            // images appear in the swiper instead of inline.
            final ArrayList<String> photoSources = Common.getImageSourcesFromHtmlString(event.getDescription());

            //get the date format depending on the configuration.
            String format = Formatter.useDMYForDateFormat(getActivity()) ? "EEEE d MMM yyyy" : "EEEE MMM d, yyyy";

            //fill the view holder labels.
            holder.mDateLabel.setText( event != null ? Formatter.fromCalendarToString(event.getEventDate(), format) : "");
            // Image tags are removed so the description text renders without them. The photos are
            // shown by the swiper instead.
            holder.mDescriptionLabel.setText(Html.fromHtml(event != null ? event.getDescription().replaceAll("<img[^>]*>", "") : ""));
            // This makes links inside the description clickable.
            holder.mDescriptionLabel.setMovementMethod(LinkMovementMethod.getInstance());

            //render the images for the property event.
            holder.mPhotoSection.setAdapter(new ImageSwiperAdapter(photoSources, getString(R.string.property_events_photo)));
            holder.mPhotoSection.setVisibility(photoSources.size() > 0 ? View.VISIBLE : View.GONE);

            //setup a button for the calendar.
            holder.mCalendarButton.setVisibility(View.VISIBLE);
            holder.mCalendarButton.setOnClickListener(v -> {
                // ACTION_EDIT with the calendar event MIME type opens the calendar app's event
                // editor.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("title", getString(R.string.property_events));
                intent.putExtra("description", event.getDescription());
                // Times are optional. When one is missing, the calendar app chooses its own
                // default.
                if(event.getStartTime() != null) intent.putExtra("beginTime", event.getStartTime().getTimeInMillis());
                if(event.getEndTime() != null) intent.putExtra("endTime", event.getEndTime().getTimeInMillis());
                startActivity(intent);});

            //set upQA feature.
            if(Common.IS_QA){
                holder.mDateLabel.setContentDescription(String.format(getString(R.string.acc_id_event_title),position));
                holder.mDescriptionLabel.setContentDescription(String.format(getString(R.string.acc_id_event_message),position));
            }
        }

        @Override
        public int getItemCount() { return mPropertyEvents.size(); }

        /**
         * Describes the inflated property events views.
         */
        class PageViewHolder extends RecyclerView.ViewHolder {
            /**
             * Represents the property events date.
             */
            private TextView mDateLabel;

            /**
             * Represents the property events description.
             */
            private TextView mDescriptionLabel;

            /**
             * Displays the images for the property event.
             */
            private ViewPager mPhotoSection;

            /**
             * Adds the event to the local calendar.
             */
            private View mCalendarButton;

            /**
             * Default constructor to load the views into the holder.
             * @param view The views used to populate the variable holder with the corresponding view.
             */
            PageViewHolder(View view) {
                super(view);
                mDateLabel = view.findViewById(R.id.lbl_list_item_event_date);
                mDescriptionLabel = view.findViewById(R.id.lbl_list_item_event_description);
                mPhotoSection = view.findViewById(R.id.pager_list_item_event_photos);
                mCalendarButton = view.findViewById(R.id.btn_list_item_event_calendar);
            }
        }
    }

    /**
     * A simple async task to get the current list of property events from the web service and
     * send them to the event list views.
     */
    private class PropertyEventsGetTask extends AsyncTask<Void, Void, Void> {

        /**
         * The web service to access the property events.
         */
        private final PropertyEventsGetWs mWebService = new PropertyEventsGetWs();

        @Override
        protected void onPreExecute() {
            //show the progress bar while the user is waiting for action to complete.
            if(getView() == null || !(getActivity() instanceof BlankActivity) || mRefreshLayout.isRefreshing()) return;
            ((BlankActivity)getActivity()).showProgressDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                //request the property events from the web service.
                mWebService.getPropertyEvents(getActivity());
            }
            catch(RentCafeResidentException e){
                //set an error message if there is an error condition.
                mWebService.setErrorMessage(e.getMessage());
                // Cancelling from the background thread makes AsyncTask call onCancelled instead
                // of onPostExecute once this method returns.
                cancel(true);
            }
            catch(RentCafeCertificateException e){
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            }
            catch(Exception e){
                Common.logException(e);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try{
                //if the user cancelled this operation or navigates back to another activity, do not navigate.
                if(getView() == null) return;

                //hide the progress bar and load the views.
                if(getActivity() instanceof BlankActivity) ((BlankActivity)getActivity()).hideProgressDialog();
                mRefreshLayout.setRefreshing(false);

                //clear all the event collection since they might contain items.
                mWeekEvents.clear();
                mMonthEvents.clear();
                mEvents.clear();
                mEventDates.clear();
                // The pages' adapters hold these lists, so the pages are rebuilt with them.
                mViewPager.setAdapter(new ViewAdapter(mPropertyEventPages));

                //log out on timeout, otherwise load the events or show the error.
                if(mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR)
                    Common.timeoutLogout(getActivity());
                else if(mWebService.getErrorMessage().length() == 0)
                {
                    mEvents.addAll(mWebService.getEvents());

                    //sort the events.
                    Collections.sort(mEvents, (eventA, eventB) -> (eventA.getEventDate().getTime()).compareTo((eventB.getEventDate().getTime())));

                    //get the events for the current week. The purpose of the wrapper condition is to suppress null
                    // pointer exceptions. In case one of the dates is null, still send UI events.
                    Calendar now = Calendar.getInstance();
                    if(now != null){
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND,0 );
                    }

                    for(PropertyEvent item : mEvents){
                        Calendar calendar = item.getEventDate();
                        if(calendar == null) continue;
                        // Times are zeroed so dates compare by day. For example, an event at 18:30
                        // and today at 09:00 land on the same midnight.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        // add the date to the mEventDates.
                        mEventDates.add(calendar);

                        //fill in the list with all the events for the month and week.
                        if(now == null) continue;
                        // Week boundaries follow the default locale's first day of the week. The
                        // dates must be under a week apart too, so the same week number in
                        // another year is excluded while a week across New Year is kept.
                        if(calendar.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)
                                && Math.abs(calendar.getTimeInMillis() - now.getTimeInMillis()) < 7 * 24 * 60 * 60 * 1000L)
                            mWeekEvents.add(item);
                        // This is the whole calendar month, so it includes days earlier than
                        // today.
                        if(calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                                && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR))
                            mMonthEvents.add(item);
                    }

                    //if there are no events.
                    if(mEvents.size() == 0){
                        mDateView.generateDays(new ArrayList<>());
                        // Page 0 is the All tab, the one that decides the label when there are no
                        // events.
                        if(mPropertyEventPages.get(0) != null) mEmptyMessage.setVisibility(mPropertyEventPages.get(0).mEvents.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                    else{
                        mDateView.setEventDates(mEventDates);

                        //set all the events in the correct page view.
                        mPropertyEventPages.get(0).mEvents = mEvents;
                        mPropertyEventPages.get(1).mEvents = mWeekEvents;
                        mPropertyEventPages.get(2).mEvents = mMonthEvents;

                        //set the views to the view pages.
                        mViewPager.setAdapter(new ViewAdapter(mPropertyEventPages));
                        if(mPageChangeListener != null) mViewPager.removeOnPageChangeListener(mPageChangeListener);
                        mViewPager.addOnPageChangeListener(mPageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                            @Override
                            public void onPageSelected(int position) {
                                if(mPropertyEventPages.get(position) != null){
                                    mEmptyMessage.setVisibility(mPropertyEventPages.get(position).mEvents.size() == 0 ? View.VISIBLE : View.GONE);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) { }
                        });
                    }

                    //refresh the widget text.
                    WidgetProvider.setEventText(getActivity(), (mEvents != null && mEvents.size() > 0) ? mEvents.get(0) : null);
                    getActivity().runOnUiThread(()->WidgetProvider.sendRefreshBroadcast(getActivity()));
                }
                else onAsyncTaskFailed(mWebService.getErrorMessage());
            } catch(Exception e) {
               Common.logException(e);
                // Any unexpected failure while loading falls back to the general error message.
                onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try{
                if(getActivity() instanceof BlankActivity) ((BlankActivity) getActivity()).hideProgressDialog();
                // isAdded guards getString, which throws when the fragment is detached. A task
                // replaced by a newer load or stopped by onStop reports nothing.
                if(isAdded() && this == mEventsGetTask) onAsyncTaskFailed(mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
            }
            catch(Exception e){ Common.logException(e); }
        }

        /**
         * Called when the task fails and is cancelled.
         * @param msg Named message shown when the async task is cancelled meaning that a critical
         *            error has occurred.
         */
        private void onAsyncTaskFailed(String msg) {
            try{
                if(getActivity() instanceof BlankActivity) ((BlankActivity)getActivity()).hideProgressDialog();
                // A Snackbar needs a view to attach to, so it is skipped after the view is gone.
                if(getView() != null){
                    mRefreshLayout.setRefreshing(false);
                    Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
                }
            }
            catch(Exception e){ Common.logException(e); }
        }
    }

    /**
     * Pager adapter that builds one RecyclerView per page, with no child fragments.
     */
    private class ViewAdapter extends PagerAdapter{
        private final ArrayList<PropertyEventPage> mPages;
        private final SparseArray<View> mViews;

        public ViewAdapter(ArrayList<PropertyEventPage> pages){
            mPages = pages;
            mViews = new SparseArray<>();
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            PropertyEventPage page = mPages.get(position);

            //create the view page with the page content.
            RecyclerView content = new RecyclerView(getContext());
            content.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            // The adapter captures the page's list when the page is instantiated. A later
            // reassignment of page.mEvents shows up only after a new pager adapter is set.
            content.setAdapter(new PageViewAdapter(page.mEvents));
            container.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // Remember each page's view by position so navigateToEvent can reach its layout
            // manager.
            mViews.put(position, content);
            return content;
        }

        @Override
        public CharSequence getPageTitle(int position){
            return mPages.get(position).mTitle;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        /**
         * Returns null for a position that has never been instantiated.
         */
        View getViewForPosition(int position){
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == object;
        }
    }
}
