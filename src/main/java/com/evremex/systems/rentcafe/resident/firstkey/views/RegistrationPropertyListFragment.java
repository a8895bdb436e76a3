/*
 * Shows the list of properties for the first registration step and moves to the email step when a
 * property is chosen. Callers pass results to setPropertyList, which copies them into
 * mPropertyList; the inner adapter reads rows from that same list by position, so the list is
 * changed in place and never replaced. onCreateView builds the RecyclerView and its adapter, and
 * onResume styles the action bar and status bar and opens the activity's search view. Choosing a
 * row, or calling straightToProperty, replaces the registration container with a
 * RegistrationEmailFragment that holds a new UserRegistration for that property.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Property;
import com.evremex.systems.rentcafe.resident.firstkey.classes.UserRegistration;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.util.ArrayList;

public class RegistrationPropertyListFragment extends Fragment {
    public static final String FRAGMENT_NAME="registration_property_list";

    /**
     * Final and shared with the adapter, so the adapter always sees the current contents without
     * being handed a new list.
     */
    private final ArrayList<Property> mPropertyList = new ArrayList<>();
    private RecyclerView mUserRegistrationPropertyListView;
    private RegistrationPropertyListAdapter mUserRegistrationPropertyListAdapter;

    /**
     * The properties argument must not be null, since ArrayList.addAll throws on null; the
     * incoming list is copied, so later changes to it do not reach the adapter.
     */
    void setPropertyList (ArrayList<Property> properties) {
        mPropertyList.clear();
        mPropertyList.addAll(properties);
        // onCreateView always sets an adapter, so after the view exists this only notifies the
        // adapter. Before it exists there is no list to set it on; onCreateView shows the list.
        if (mUserRegistrationPropertyListAdapter == null) {
            mUserRegistrationPropertyListAdapter = new RegistrationPropertyListAdapter();
            if (mUserRegistrationPropertyListView != null) {
                mUserRegistrationPropertyListView.setAdapter(mUserRegistrationPropertyListAdapter);
            }
        } else {
            mUserRegistrationPropertyListAdapter.notifyDataSetChanged();
        }
        // Runs only once the fragment has a view; before that, onCreateView picks the visibility.
        // An empty list hides the RecyclerView and shows the hint, and a non-empty list does the
        // reverse. For example, three results show three rows and hide the hint.
        if (mPropertyList.size() == 0 && mUserRegistrationPropertyListView != null && getView() != null) {
            mUserRegistrationPropertyListView.setVisibility(View.GONE);
            getView().findViewById(R.id.lbl_fragment_registration_property_list_hint).setVisibility(View.VISIBLE);
        } else if (getView() != null) {
            mUserRegistrationPropertyListView.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lbl_fragment_registration_property_list_hint).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike a row click, this transaction is not added to the back stack, so back does not return
     * to this list. The activity is then made visible.
     */
    void straightToProperty(Property property) {
        UserRegistration newUserRegistration = new UserRegistration();
        newUserRegistration.setProperty(property);
        RegistrationEmailFragment registrationEmailFragment = RegistrationEmailFragment.newInstance(newUserRegistration);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_activity_registration, registrationEmailFragment, RegistrationEmailFragment.FRAGMENT_NAME);
        fragmentTransaction.commit();
        getActivity().setVisible(true);
    }

    public static RegistrationPropertyListFragment newInstance () {
        return new RegistrationPropertyListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_registration_property_list, container, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The layout manager gives a vertical list with smooth scrollbar sizing and a visible
        // vertical scrollbar.
        mUserRegistrationPropertyListView = rootView.findViewById(R.id.list_fragment_registration_property_list);
        mUserRegistrationPropertyListView.setLayoutManager(linearLayoutManager);
        mUserRegistrationPropertyListView.setVerticalScrollBarEnabled(true);
        // The list starts hidden with the hint shown until setPropertyList receives a non-empty
        // list; a view made again (back from the email step) shows the list it already has.
        mUserRegistrationPropertyListView.setVisibility(mPropertyList.isEmpty() ? View.GONE : View.VISIBLE);
        mUserRegistrationPropertyListAdapter = new RegistrationPropertyListAdapter();
        mUserRegistrationPropertyListView.setAdapter(mUserRegistrationPropertyListAdapter);
        rootView.findViewById(R.id.lbl_fragment_registration_property_list_hint).setVisibility(mPropertyList.isEmpty() ? View.VISIBLE : View.GONE);
        // Marks the first step in the host's step indicator, but only when the host is a
        // RegistrationActivity.
        if (getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity)getActivity()).getStepView().setSelectedIndex(0);
        }
        //lastly check if whitelabel user has come
        if (Common.getWhiteLabelProperty() > 0) {
            ((RegistrationActivity) getActivity()).startWebserviceForSingleProperty();
            // INVISIBLE keeps the layout's space but hides it while the single-property request
            // started above runs.
            rootView.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The simple class name is the screen name sent with the analytics content-view event.
        super.onActivityCreated(savedInstanceState);
        //hiding keyboard
        Common.hideSoftKeyboard(getActivity());

        //sending analytics
        Common.logAnalyticContentView(getActivity(), getClass().getSimpleName(), Common.AnalyticsContentType.Registration.name());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The support action bar can be null, so all styling is skipped in that case.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.c_dark)));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
            actionBar.setTitle(getString(R.string.registration));
        }
        // setStatusBarColor exists only from API 21, and the window needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS before the color shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
        }
        //search
        if (getActivity() != null && getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity)getActivity()).enableSearch();
            // This runs on every resume, so the search field is expanded again after the user
            // comes back from the email step.
            SearchView searchView = ((RegistrationActivity)getActivity()).getSearchView();
            MenuItem searchMenuItem = ((RegistrationActivity)getActivity()).getSearchMenuItem();
            if (searchView != null) {
                searchView.onActionViewExpanded();
                // In QA builds the search view gets a content description for automated UI tests.
                if (Common.IS_QA) {
                    searchView.setContentDescription(getString(R.string.accessibility_id_fragment_reg_prop_search_txt_search_bar));
                }
            }
            if (searchMenuItem != null) {
                MenuItemCompat.expandActionView(searchMenuItem);
            }
        }
    }
    /**
     * Row count and contents come straight from the fragment's mPropertyList, so the adapter has
     * to be notified after that list changes.
     */
    class RegistrationPropertyListAdapter extends RecyclerView.Adapter<RegistrationPropertyListAdapter.UserRegistrationPropertyViewHolder> {
        @Override
        public UserRegistrationPropertyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_property, parent, false);
            return new UserRegistrationPropertyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(UserRegistrationPropertyViewHolder holder, int position) {
            // A null entry is skipped, so its recycled holder keeps whatever the last row bound to
            // it showed.
            final Property property = mPropertyList.get(position);
            if (property != null) {
                holder.getNameTextView().setText(property.getName());
                holder.getAddressTextView().setText(property.getAddress());
                holder.getCityStateZipTextView().setText(Formatter.buildAddressCityLine(property.getCity(), property.getState(), property.getZipCode()));

                ImageView imageView = holder.getImageView();
                // Clear the image view
                imageView.setBackgroundDrawable(null);
                imageView.setImageResource(android.R.color.transparent);
                imageView.setTag(property.getId());
                // load the image
                holder.getProgressBar().setVisibility(View.VISIBLE);
                // If creating or starting the download throws, the error is printed and the row
                // still shows its text. The progress bar made visible above then stays visible.
                try {
                    Common.FetchImageFromUrlTask fetchImageFromUrlTask = new Common.FetchImageFromUrlTask(property.getImageUrl(), imageView);
                    fetchImageFromUrlTask.setProperty(property);
                    fetchImageFromUrlTask.setProgressBar(holder.getProgressBar());
                    fetchImageFromUrlTask.setCheckImageViewValidityUsingProperty(true);
                    // The thread pool executor lets several row images download in parallel
                    // instead of one after another.
                    fetchImageFromUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The listener captures this row's property. Because the transaction is added to
                // the back stack, back returns to this list, and onCreateView rebuilds it from the
                // list already held.
                holder.getItemView().setOnClickListener(v -> {
                    UserRegistration newUserRegistration = new UserRegistration();
                    newUserRegistration.setProperty(property);
                    RegistrationEmailFragment registrationEmailFragment = RegistrationEmailFragment.newInstance(newUserRegistration);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.container_activity_registration, registrationEmailFragment, RegistrationEmailFragment.FRAGMENT_NAME);
                    fragmentTransaction.addToBackStack(RegistrationEmailFragment.FRAGMENT_NAME);
                    fragmentTransaction.commit();
                });
                if (Common.IS_QA) {
                    // The row position is formatted into the QA ids, so row 2 gets the name and
                    // image ids with 2 filled in. Only position 0 gets the top-property id; other
                    // rows set null to clear a value left by recycling.
                    holder.getNameTextView().setContentDescription(String.format(getString(R.string.acc_id_registration_property_name), position));
                    imageView.setContentDescription(String.format(getString(R.string.acc_id_registration_property), position));
                    holder.getItemView().setContentDescription(position == 0 ? getString(R.string.accessibility_id_fragment_reg_prop_search_btn_top_property) : null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mPropertyList.size();
        }

        /**
         * Looks up each child view once per inflated row, so binding does not repeat findViewById
         * calls.
         */
        class UserRegistrationPropertyViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageView;
            private final ProgressBar mProgressBar;
            private final TextView mNameTextView;
            private final TextView mAddressTextView;
            private final TextView mCityStateZipTextView;
            /**
             * Holds the row's root view, which carries the click listener and the QA content
             * description.
             */
            private View mItemView;

            public View getItemView() {
                return mItemView;
            }

            ImageView getImageView() {
                return mImageView;
            }
            ProgressBar getProgressBar() {return mProgressBar;}
            TextView getNameTextView() {
                return mNameTextView;
            }
            TextView getAddressTextView() {return mAddressTextView;}
            TextView getCityStateZipTextView() {return mCityStateZipTextView;}

            /**
             * The ids must exist in list_item_property, or the matching field is null and binding
             * fails.
             */
            UserRegistrationPropertyViewHolder(View itemView) {
                super(itemView);
                mItemView = itemView;
                mImageView = itemView.findViewById(R.id.img_list_item_property_photo);
                mProgressBar = itemView.findViewById(R.id.progressbar_list_item_property_photo);
                mNameTextView = itemView.findViewById(R.id.lbl_list_item_property_name);
                mAddressTextView = itemView.findViewById(R.id.lbl_list_item_property_address);
                mCityStateZipTextView = itemView.findViewById(R.id.lbl_list_item_property_city_state_zip);
            }
        }
    }
}
