/*
 * Shows the home screen's tiles as a two-column grid built from menu tile data sent by the host
 * activity, or from a default set chosen by the resident profile when no tile data has arrived.
 * Each build turns the data into a list of GridLink entries and installs a fresh TileGridAdapter.
 * HomeActivity events replace the tile data or the custom pages and trigger a rebuild. Tapping a
 * tile opens a contact chooser, a property review dialog or the linked activity. Placing a call
 * needs CALL_PHONE, so the chosen number is kept in a field while the permission request is
 * pending.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CustomPage;
import com.evremex.systems.rentcafe.resident.firstkey.classes.MenuItemData;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentContact;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.PropertyRatingReview;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergeReservationsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyAnnouncementFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyContactUsEmailComposeFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyEventsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.SmartHomeFragment;

import java.util.ArrayList;

public class HomeTileButtonFragment extends Fragment implements HomeActivity.HomeActivityListener {

    //region Properties
    public static final String FRAGMENT_NAME = "fragment_home_tile_button";
    /**
     * Request code for the CALL_PHONE request; onRequestPermissionsResult only acts on this code.
     */
    private static final int PERMISSION_REQUEST_CODE_CALL_PHONE = 0;

    private RecyclerView mRecycler;
    /**
     * Number chosen in the contact dialog, kept across the asynchronous permission request so
     * onRequestPermissionsResult can dial it once the permission is granted.
     */
    private String mPhoneNumberToCall;
    /**
     * Pages against which CustomPage and ItemOfInterest tiles are resolved; replaced when the
     * custom pages event arrives.
     */
    private ArrayList<CustomPage> mCustomPages = new ArrayList<>();
    /**
     * Tile data from the menu set event; while it is empty, getGridLinks falls back to the default
     * profile-based set.
     */
    private ArrayList<MenuItemData> mTileData = new ArrayList<>();

    private void setCustomPages(ArrayList<CustomPage> customPages) {
        mCustomPages = customPages;
    }
    private void setTileData(ArrayList<MenuItemData> tileData) {
        mTileData = tileData;
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_tile_button, container, false);

        mRecycler = rootView.findViewById(R.id.grid_fragment_re_home_tile_grid);
        // Two columns, which the padding cell added in the default set relies on to fill the last
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getBaseContext(), 2);
        mRecycler.setLayoutManager(layoutManager);

        // On first creation the tile data is usually still empty, so the default tiles are shown
        // until an event rebuilds the grid.
        TileGridAdapter adapter = new TileGridAdapter(getActivity().getBaseContext(), getGridLinks(mTileData));
        mRecycler.setAdapter(adapter);
        // The grid does not take part in nested scrolling with its parent.
        mRecycler.setNestedScrollingEnabled(false);

        return rootView;
    }

    //region Events

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_CALL_PHONE: {
                // Only one permission is requested, so only the first result is checked; a denial,
                // or an empty result from a cancelled request, does nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onHasCallPhonePermission(mPhoneNumberToCall);
                    }
                }
                return;
            }
        }
    }

    //endregion

    //region Adapter

    protected class TileGridAdapter extends RecyclerView.Adapter<TileGridAdapter.ViewHolder> {

        //region Properties
        private LayoutInflater mLayoutInflater;
        /**
         * One entry per cell, including a padding entry with a null header.
         */
        ArrayList<GridLink> mData;
        //endregion

        //region Constructor
        TileGridAdapter(Context context, ArrayList<GridLink> data) {
            mData = data;
            mLayoutInflater = LayoutInflater.from(context);
        }
        //endregion

        //region Methods
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.view_grid_tile_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A null header marks the padding cell, which is bound with hidden views and no click
            // handler.
            final GridLink item = mData.get(position);

            if (item.getHeader() != null) {
                // A recycled holder may last have shown the padding cell.
                holder.getIconImage().setVisibility(View.VISIBLE);
                holder.getHeaderText().setVisibility(View.VISIBLE);
                holder.getIconImage().setImageDrawable(item.getIcon());
                // SRC_IN keeps the icon's shape and paints it entirely in the tertiary color.
                holder.getIconImage().setColorFilter(ColorManager.getInstance().getColor(getActivity().getBaseContext(), R.color.tertiary), PorterDuff.Mode.SRC_IN);
                holder.getIconImage().setBackgroundColor(Color.TRANSPARENT);

                holder.getHeaderText().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                holder.getHeaderText().setText(item.getHeader());
                holder.getHeaderText().setBackgroundColor(Color.TRANSPARENT);
                holder.getHeaderText().setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.c_text_color_base));
                // The listener captures this item, so it must be reset on every bind because
                // holders are recycled.
                holder.getContentView().setOnClickListener(view -> navToLink(item));

                // The accessibility id is set as the content description only when Common.IS_QA is
                // true; entries built from menu data have no id, so this sets null.
                if (Common.IS_QA) {
                    holder.getContentView().setContentDescription(item.getAccessibilityId());
                }
            } else {
                // Clearing the listener stops a recycled holder from keeping the click of the tile
                // it showed before.
                holder.getIconImage().setVisibility(View.GONE);
                holder.getHeaderText().setVisibility(View.GONE);
                holder.getContentView().setOnClickListener(null);
            }

            // Set for both kinds of cell so the padding cell shares the tile background.
            holder.getContentView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_dark_content));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Caches the cell's root, header and icon views so binding does no lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            //region Properties
            private View mContentView;
            private TextView mHeaderText;
            private ImageView mIconImage;
            //endregion

            //region Constructor
            public ViewHolder(View view) {
                super(view);
                mContentView = view;

                mHeaderText = view.findViewById(R.id.view_grid_tile_item_header);
                mIconImage = view.findViewById(R.id.view_grid_tile_item_icon);
            }
            //endregion

            //region Getters
            View getContentView() {
                return mContentView;
            }
            TextView getHeaderText() {
                return mHeaderText;
            }
            ImageView getIconImage() {
                return mIconImage;
            }
            //endregion

        }
    }

    //endregion

    //region Link Class
    protected class GridLink {

        //region Properties
        private String mHeader;
        /**
         * Null for links made with the four-argument constructor, including every link converted
         * from menu data.
         */
        private String mAccessibilityId;
        private Drawable mIcon;
        private Class<?> mActivityClass;
        private Bundle mExtras;
        //endregion

        //region Getters
        Class<?> getActivityClass() {
            return mActivityClass;
        }
        String getHeader() {
            return mHeader;
        }
        Drawable getIcon() {
            return mIcon;
        }
        Bundle getExtras() {
            return mExtras;
        }
        String getAccessibilityId() { return mAccessibilityId; }
        //endregion

        //region Constructors
        GridLink(String header, Drawable icon, Class<?> activityClass, Bundle extras) {
            mHeader = header;
            mIcon = icon;
            mActivityClass = activityClass;
            mExtras = extras;
        }

        /**
         * Used for the built-in tiles, which carry an accessibility id for QA builds.
         */
        GridLink(String header, Drawable icon, Class<?> activityClass, Bundle extras, String accessibilityId) {
            this(header, icon, activityClass,extras);
            this.mAccessibilityId = accessibilityId;
        }

        /**
         * Converts a navigation link into a tile; a link without an icon resource gets
         * ic_circle_outline. getActivity() is used, so this must run while the fragment is
         * attached.
         */
        GridLink(CustomNavigationView.GridLink link) {
            this(link.getTitle(),
                    ContextCompat.getDrawable(getActivity(),
                            link.getIcon() == null
                                    ? R.drawable.ic_circle_outline
                                    : link.getIcon()),
                    link.getActivityClass(), link.getExtras());
        }
        //endregion

    }
    //endregion

    //region Methods

    private ArrayList<GridLink> getGridLinks(ArrayList<MenuItemData> data) {
        // Only Standard items use the profile, to resolve their link key.
        ResidentProfile profile = Common.getResidentProfile(getActivity());

        // Null or empty data gives the default set, which includes its own contact-us tile and
        // padding.
        if (data == null || data.size() == 0) {
            return this.getGridLinks();
        }

        ArrayList<GridLink> gridLinks = new ArrayList<>();

        for (MenuItemData item : data) {
            CustomNavigationView.GridLink link;

            // Items of any other type are skipped, and items whose link resolves to null are
            // dropped. For example, three items of which one has an unknown page id give two tiles
            // plus contact us.
            if (item.getType() == MenuItemData.MenuItemType.CustomPage
                    || item.getType() == MenuItemData.MenuItemType.ItemOfInterest) {
                link = CustomNavigationView.GetCustomPageLinkForId(getContext(), mCustomPages, item.getObjectPointer(), item.getIcon(), item.getCaption());

                if (link != null) {
                    gridLinks.add(new GridLink(link));
                }
            } else if (item.getType() == MenuItemData.MenuItemType.Standard) {
                link = CustomNavigationView.GetLinkForKey(getContext(), profile, item, true);

                if (link != null) {
                    gridLinks.add(new GridLink(link));
                }
            }
        }

        //Always add contact us to the list
        gridLinks.add(new GridLink(getString(R.string.menu_contact_us),
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_phone_call), BlankActivity.class, null,
                getString(R.string.acc_id_home_contact_us)));

        // No padding cell is added on this path, so an odd count leaves the last row with one
        // cell.
        return gridLinks;
    }

    /**
     * Builds the default tiles from the profile flags. Example: maintenance and concierge shown,
     * neither smart home nor bulletin board, and not a student guarantor gives maintenance,
     * concierge, events, announcements and contact us, five tiles, then a padding cell makes six.
     */
    private ArrayList<GridLink> getGridLinks() {

        // The profile is dereferenced below without a null check, so a profile must exist here.
        ResidentProfile profile = Common.getResidentProfile(getActivity());

        ArrayList<GridLink> links = new ArrayList<>();
        Bundle bundle;

        //Maintenance Requests
        if (!profile.shouldHideMaintenanceRequest()) {
            bundle = new Bundle();
            bundle.putInt("bundle_key_common_activity_type", 0);
            // navToLink reads this key to choose the request code passed to
            // startActivityForResult, so the result of this screen reaches HomeActivity under that
            // code.
            bundle.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", HomeActivity.INTENT_REQUEST_CODE_REQUEST_WORK_ORDER);

            links.add(new GridLink(getString(R.string.menu_wo),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_maintenance), CommonActivity.class, bundle,
                    getString(R.string.acc_id_home_maintenance)));
        }

        //Concierge Reservations
        if (!profile.shouldHideConcierge()) {
            bundle = new Bundle();
            bundle.putString("bundle_key_start_with_fragment_name", ConciergeReservationsFragment.class.getCanonicalName());
            bundle.putString("bundle_key_fragment_title", getString(R.string.menu_concierge_reservation_history));
            bundle.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", HomeActivity.INTENT_REQUEST_CODE_CREATE_RESERVATION);

            links.add(new GridLink(getString(R.string.menu_concierge_reservations),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_concierge_tile), BlankActivity.class, bundle,
                    getString(R.string.acc_id_home_reservations)));
        }

        // Smart home and the bulletin board share one slot; when both are enabled only smart home
        // is shown.
        if (profile.shouldShowSmartHome()) {
            bundle = new Bundle();
            bundle.putString("bundle_key_start_with_fragment_name", SmartHomeFragment.class.getCanonicalName());

            links.add(new GridLink(getString(R.string.menu_smart_home),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_smart_home), BlankActivity.class, bundle,
                    getString(R.string.acc_id_home_smart_home)));
        } else if (profile.showBulletinBoard()) {
            bundle = new Bundle();
            bundle.putInt("bundle_key_common_activity_type", 2);

            links.add(new GridLink(getString(R.string.menu_property_bulletin_board),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_bulleting_board), CommonActivity.class, bundle,
                    getString(R.string.acc_id_home_bulletin_board)));
        }

        //Property events
        if (!profile.isStudentGuarantor()) {
            bundle = new Bundle();
            bundle.putString("bundle_key_start_with_fragment_name", PropertyEventsFragment.class.getCanonicalName());

            links.add(new GridLink(getString(R.string.menu_property_events),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_calendar), BlankActivity.class, bundle,
                    getString(R.string.acc_id_home_events)));

            //Property announcements
            bundle = new Bundle();
            bundle.putString("bundle_key_start_with_fragment_name", PropertyAnnouncementFragment.class.getCanonicalName());
            // The announcements screen title is the uppercased menu caption.
            bundle.putString("bundle_key_fragment_title", getString(R.string.menu_property_announcements).toUpperCase());

            links.add(new GridLink(getString(R.string.menu_property_announcements),
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_megaphone), BlankActivity.class, bundle,
                    getString(R.string.acc_id_home_announcements)));
        }

        // The contact-us tile has no extras; navToLink recognises it by its header text rather
        // than by its class.
        links.add(new GridLink(getString(R.string.menu_contact_us),
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_phone_call), BlankActivity.class, null,
                getString(R.string.acc_id_home_contact_us)));

        //If by chance we have no links, don't add blank cell
        if (links.size() == 0) {
            return links;
        }

        //Add blank cell only if needed to maintain a 2 column grid
        if (links.size() % 2 != 0) {
            // An all-null link that onBindViewHolder draws as an empty cell. Example: three tiles
            // become four, filling the second row.
            links.add(new GridLink(null, null, null, null));
        }

        return links;
    }

    /**
     * Chooses the action by comparing the tile header with localized strings, so any tile whose
     * caption equals the contact-us or review text takes that branch whatever its target class.
     */
    private void navToLink(GridLink gridLink) {

        if (gridLink.getHeader().equals(getString(R.string.menu_contact_us))) {
            if (gridLink.getActivityClass() == null) {
                return;
            }

            // Returns silently unless the resident contact task is completed and the host is a
            // HomeActivity, whose contact list is read next.
            if (!Common.getResidentProfile(getActivity()).isResidentContactTaskCompleted() || getActivity() == null || !(getActivity() instanceof HomeActivity)) {
                return;
            }

            final ArrayList<ResidentContact> residentContacts = ((HomeActivity)getActivity()).mResidentContacts;

            // A null or empty contact list means no dialog is shown and the tap does nothing.
            if (residentContacts != null && residentContacts.size() != 0) {
                final IconActionDropDown dialog = new IconActionDropDown(getActivity());
                dialog.setObjects(residentContacts);
                dialog.setTitle(getString(R.string.menu_contact_us));
                dialog.setOnOptionSelectedListener((dropdown, option, position) -> {
                            // Positions outside the list are ignored.
                            if (position < 0 || position >= residentContacts.size()) {
                                return;
                            }

                            ResidentContact contact = residentContacts.get(position);
                            if (contact.getPhoneNumber() != null && contact.getPhoneNumber().length() > 0) {
                                if (!Common.hasCallPhonePermission(getActivity())) {
                                    // Stored before requesting because the grant arrives later in
                                    // onRequestPermissionsResult, which dials this number.
                                    this.mPhoneNumberToCall = contact.getPhoneNumber();
                                    requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, PERMISSION_REQUEST_CODE_CALL_PHONE);
                                    return;
                                }

                                onHasCallPhonePermission(contact.getPhoneNumber());
                            } else {
                                // A contact without a phone number opens the email compose screen
                                // in the tile's activity, with the contact nested inside the
                                // start-fragment arguments bundle.
                                Bundle contactUsBundle = new Bundle();
                                contactUsBundle.putSerializable("bundle_key_contact", contact);

                                Bundle startWithFragmentBundle = new Bundle();
                                startWithFragmentBundle.putString("bundle_key_start_with_fragment_name", PropertyContactUsEmailComposeFragment.class.getCanonicalName());
                                startWithFragmentBundle.putSerializable("bundle_key_selected_profile", Common.getResidentProfile(getActivity()));
                                startWithFragmentBundle.putParcelable("bundle_key_start_fragment_with_args", contactUsBundle);

                                Intent intent = new Intent(getActivity(), gridLink.getActivityClass());
                                intent.putExtras(startWithFragmentBundle);
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }
                );

                dialog.showOptionsDialog();
            }
        } else if (gridLink.getHeader().equalsIgnoreCase(getString(R.string.menu_property_review))) {
            // Unlike the contact-us check, this comparison ignores case.
            PropertyRatingReview.showPropertyReviewCategoryDialog(getActivity());
        } else {
            if (gridLink.getActivityClass() == null) {
                return;
            }

            // A deep link opens the linked app (or its store page) as the drawer entry does.
            if (gridLink.getExtras() != null && gridLink.getExtras().containsKey("deepLink") && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).navToActivity(gridLink.getActivityClass(), gridLink.getExtras());
                // The deep link case is handed to HomeActivity and skips the profile and request
                // code handling below.
                return;
            }

            Intent intent = new Intent(getActivity(), gridLink.getActivityClass());

            Bundle bundle;
            if (gridLink.getExtras() != null) {
                // This is the tile's own extras bundle, so the profile put into it below stays
                // there for later taps.
                bundle = gridLink.getExtras();
            } else {
                bundle = new Bundle();
            }

            //Add the resident profile
            bundle.putSerializable("bundle_key_selected_profile", Common.getResidentProfile(getActivity()));
            // Tiles without the key are started with request code 0.
            int startActivityForResultCode = 0;
            if (bundle.containsKey("KEY_START_ACTIVITY_FOR_RESULT_CODE")) {
                startActivityForResultCode = bundle.getInt("KEY_START_ACTIVITY_FOR_RESULT_CODE");
            }

            intent.putExtras(bundle);
            // Started through the activity, so the result is delivered to the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, startActivityForResultCode);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    //endregion

    //region HomeActivityListener

    @Override
    public void OnEvent(int event, Bundle data) {
        // Any exception from a rebuild is logged and the current grid is kept.
        try {
            // Events that arrive before the view exists or after the fragment is detached are
            // ignored.
            if (getActivity() == null || mRecycler == null) {
                return;
            }

            // The menu set event replaces the tile data and rebuilds the grid.
            if (event == HomeActivity.EVENT_MENU_SET_LOADED && data != null && data.containsKey("ARG_TILE_ITEMS")) {
                // If the stored value is null, the tile data becomes null and getGridLinks falls
                // back to the default set.
                setTileData((ArrayList<MenuItemData>)data.getSerializable("ARG_TILE_ITEMS"));

                // A new adapter replaces the old one instead of notifying it, so the whole grid is
                // rebound.
                TileGridAdapter adapter = new TileGridAdapter(getActivity().getBaseContext(), getGridLinks(mTileData));
                mRecycler.setAdapter(adapter);
            }

            // The custom pages event replaces only the custom pages. The grid is rebuilt from the
            // current tile data because custom page tiles resolve against them.
            if (event == HomeActivity.EVENT_CUSTOM_PAGES_LOADED && data != null && data.containsKey("ARG_CUSTOM_PAGES")) {
                // Custom page tiles only resolve once both the tile data and the pages are
                // present, so either event may come first.
                setCustomPages((ArrayList<CustomPage>)data.getSerializable("ARG_CUSTOM_PAGES"));

                TileGridAdapter adapter = new TileGridAdapter(getActivity().getBaseContext(), getGridLinks(mTileData));
                mRecycler.setAdapter(adapter);
            }

            // The payment info event rebuilds from the current data, picking up profile changes in
            // the default set.
            if (event == HomeActivity.EVENT_PAYMENT_INFO_LOADED) {
                // Rebuilds from the current data so the default set picks up profile changes; with
                // menu data set, the list of tiles stays the same.
                TileGridAdapter adapter = new TileGridAdapter(getActivity().getBaseContext(), getGridLinks(mTileData));
                mRecycler.setAdapter(adapter);
            }
        } catch (Exception e) {
            Common.logException(e);
        }
    }

    //endregion

    //region Permissions

    private void onHasCallPhonePermission(String phoneNumberToCall) {
        // Does nothing when detached, finishing or hosted outside HomeActivity, which also covers
        // a permission result arriving after the screen closed.
        if (getActivity() == null
                || !(getActivity() instanceof HomeActivity)
                || getActivity().isFinishing()) {
            return;
        }

        try {
            String phoneNumber;

            // A null or empty number falls back to the property's phone number from the profile.
            if (phoneNumberToCall != null && phoneNumberToCall.length() != 0) {
                phoneNumber = phoneNumberToCall;
            } else {
                phoneNumber = Common.getResidentProfile(getActivity()).getPropertyPhoneNumber();
            }

            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL places the call directly rather than opening the dialer with the number
            // filled in.
            intent.setData(Uri.parse("tel:" + phoneNumber));

            // A SecurityException, such as when the permission is missing at this point, is logged
            // and no call is made.
            getActivity().startActivity(intent);
        } catch (SecurityException ex) { Common.logException(ex); }
    }

    //endregion

}
