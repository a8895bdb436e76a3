/*
 * Draws a vertical list of TextView rows inside a scroll view. A header with the resident's name
 * comes first, then the menu items (DEFAULT_MENU when the list is empty); GetLinkForKey or
 * GetCustomPageLinkForId turns each item into a GridLink and drops it when they return null. A
 * group with sub-items shows a +/- row, and tapping it toggles the group's hmy in mExpandedItems
 * and rebuilds the whole list. setActivity must come before initView, because the profile is read
 * through the activity; setMenuLinkListener must come before any link row is tapped.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergeAuthorizedGuestsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergePackagesFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ConciergeReservationsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PaymentAccountsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.ProfileFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyEventsFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.SmartHomeFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.WebViewFragment;
import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.CustomPage;
import com.evremex.systems.rentcafe.resident.firstkey.classes.MenuItemData;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.CommonActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.PropertyAnnouncementFragment;
import com.evremex.systems.rentcafe.resident.firstkey.views.PushNotificationSettingsFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The drawer: the menu set the property serves (or the app's default menu), with groups that
 * expand, filtered by the current profile. A tapped entry goes to the listener as a GridLink.
 */
public class CustomNavigationView extends ScrollView {

	/** The default menu: keys and captions. */
	private static final Object[][] DEFAULT_MENU = {
			{ "menu_profile", R.string.menu_profile }, { "menu_payments_accounts", R.string.menu_payments_accounts },
			{ "menu_wo", R.string.menu_wo }, { "menu_concierge_reservations", R.string.menu_concierge_reservations },
			{ "menu_concierge_packages", R.string.menu_concierge_packages },
			{ "menu_concierge_authorized_guests", R.string.menu_concierge_authorized_guests },
			{ "menu_smart_home", R.string.menu_smart_home }, { "menu_property_events", R.string.menu_property_events },
			{ "menu_property_bulletin_board", R.string.menu_property_bulletin_board },
			{ "menu_property_announcements", R.string.menu_property_announcements },
			{ "menu_property_review", R.string.menu_property_review },
			{ "menu_settings_pushnotifications", R.string.menu_push_notification },
			{ "menu_give_feedback", R.string.menu_give_feedback } };

	/**
	 * Only rows that carry a link call this; group rows and the name header never reach it.
	 */
	public interface MenuLinkListener {
		void onMenuItemClicked(CustomNavigationView.GridLink link);
	}

	/** A destination: the activity to start with its extras, or (no activity) an action the listener knows by title or description. */
	public static class GridLink {

		private final String mTitle;
		/**
		 * Null for the review and feedback links, which carry no activity or extras; the other
		 * links from GetLinkForKey target BlankActivity or CommonActivity.
		 */
		private final Class<?> mActivityClass;
		private final Bundle mExtras;
		/**
		 * addRow never reads it; GetLinkForKey fills it only when isHomeTile is true.
		 */
		private final Integer mIcon;
		private final String mContentDescription;

		public GridLink(String title, Class<?> activityClass, Bundle extras, Integer icon, String contentDescription) {
			mTitle = title;
			mActivityClass = activityClass;
			mExtras = extras;
			mIcon = icon;
			// Null becomes the empty string, so getContentDescription never returns null and its
			// value can be handed straight to setContentDescription.
			mContentDescription = contentDescription == null ? "" : contentDescription;
		}

		public String getTitle() {
			return mTitle;
		}

		public Class<?> getActivityClass() {
			return mActivityClass;
		}

		public Bundle getExtras() {
			return mExtras;
		}

		public Integer getIcon() {
			return mIcon;
		}

		public String getContentDescription() {
			return mContentDescription;
		}
	}

	/**
	 * A ScrollView takes a single direct child, so every row goes into this layout rather than
	 * onto the view itself.
	 */
	private final LinearLayout mContainer;
	/**
	 * Holds the hmy of each open group. It survives rebuilds, so initView keeps open groups open
	 * until collapseMenu clears it.
	 */
	private final HashSet<Integer> mExpandedItems = new HashSet<>();
	private MenuLinkListener mListener;
	private Activity mActivity;
	/**
	 * An empty list makes initView show DEFAULT_MENU instead.
	 */
	private ArrayList<MenuItemData> mMenuItems = new ArrayList<>();
	/**
	 * The setter replaces this list and does not copy it; a null list makes GetCustomPageLinkForId
	 * return null for every custom item.
	 */
	private ArrayList<CustomPage> mCustomPages = new ArrayList<>();

	public CustomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer);
	}

	public void setMenuLinkListener(MenuLinkListener listener) {
		mListener = listener;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setCustomPages(ArrayList<CustomPage> customPages) {
		mCustomPages = customPages;
	}

	/**
	 * Neither this setter nor setCustomPages redraws anything, so initView must run afterwards for
	 * the change to show. A null list here makes the isEmpty check in initView throw.
	 */
	public void setMenuItems(ArrayList<MenuItemData> menuItems) {
		mMenuItems = menuItems;
	}

	/**
	 * Forgets every open group before rebuilding, so all groups show closed again.
	 */
	public void collapseMenu() {
		mExpandedItems.clear();
		initView();
	}

	/** Rebuilds the menu for the current profile, menu set and custom pages. */
	public void initView() {
		// Each call starts from an empty container and redraws the whole menu; the group toggle
		// handler relies on this.
		mContainer.removeAllViews();
		final ResidentProfile profile = Common.getResidentProfile(mActivity);
		// The header row has no link, so it does nothing when tapped. Its text is 1.25 times the
		// default size: 16px becomes 20px.
		addRow(profile.getFullName(), 0, null).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_default) * 1.25f);

		ArrayList<MenuItemData> items = mMenuItems;
		// The fallback list is local and never stored in mMenuItems. A non-empty list passed to
		// setMenuItems therefore replaces it on the next rebuild.
		if (items.isEmpty()) {
			items = new ArrayList<>();
			for (Object[] entry : DEFAULT_MENU) {
				final MenuItemData item = new MenuItemData();
				item.setKey((String) entry[0]);
				item.setCaption(getContext().getString((Integer) entry[1]));
				items.add(item);
			}
		}
		for (MenuItemData item : items) {
			addItem(item, profile, 0);
		}
	}

	private void addItem(MenuItemData item, ResidentProfile profile, int depth) {
		// A leaf becomes one row or none. A Standard item is resolved by its key; any other type
		// is resolved by its object pointer among the custom pages. A null link (unknown key,
		// hidden for this profile, or no matching page) drops the row without notice.
		if (item.getSubItems().isEmpty()) {
			final GridLink link = item.getType() == MenuItemData.MenuItemType.Standard
					? GetLinkForKey(getContext(), profile, item, false)
					: GetCustomPageLinkForId(getContext(), mCustomPages, item.getObjectPointer(), item.getIcon(), item.getCaption());
			if (link != null) {
				addRow(item.getCaption(), depth, link);
			}
			return;
		}

		// Groups are keyed by hmy, so two groups that share one hmy open and close together.
		final boolean isExpanded = mExpandedItems.contains(item.getHmy());
		addRow((isExpanded ? "- " : "+ ") + item.getCaption(), depth, null).setOnClickListener(view -> {
			// remove returns false when the group was closed, so this one test closes an open
			// group and opens a closed one.
			if (!mExpandedItems.remove(item.getHmy())) {
				mExpandedItems.add(item.getHmy());
			}
			initView();
		});
		// Sub-items are drawn only while the group is open, one level deeper, which adds one
		// margin to their left padding.
		if (isExpanded) {
			for (MenuItemData subItem : item.getSubItems()) {
				addItem(subItem, profile, depth + 1);
			}
		}
	}

	private TextView addRow(String text, int depth, GridLink link) {
		final int margin = getResources().getDimensionPixelSize(R.dimen.margin_extra);
		final TextView row = new TextView(getContext());
		row.setText(text);
		// Left padding grows with depth. With a 16px margin, depth 0 gives 16px and depth 2 gives
		// 48px; the other sides stay at one margin.
		row.setPadding(margin * (depth + 1), margin, margin, margin);
		row.setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.c_text_color_base));
		row.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_default));
		if (link != null) {
			row.setContentDescription(link.getContentDescription());
			// mListener is read at tap time, so it must be set before the user taps a link row, or
			// the click fails on null.
			row.setOnClickListener(view -> mListener.onMenuItemClicked(link));
		}
		mContainer.addView(row);
		return row;
	}

	// ---------------------------------------------------------------------------------------------
	// Links
	// ---------------------------------------------------------------------------------------------

	/**
	 * The link to the custom page with that id, or null when there is none: a deep link (for
	 * HomeActivity.navToActivity) or the web page.
	 */
	public static GridLink GetCustomPageLinkForId(Context context, ArrayList<CustomPage> pages, int id, String icon, String caption) {
		// A null list gives null, just as an unmatched id does; when several pages share an id,
		// the first one wins.
		if (pages == null) {
			return null;
		}
		for (CustomPage page : pages) {
			if (page.getId() == id) {
				final Bundle args = new Bundle();
				final Bundle extras = new Bundle();
				// A deep link passes the whole page as a Serializable and flags the extras. A web
				// page instead names WebViewFragment and gives it the url and title under the keys
				// that fragment reads, with JavaScript always on, no script and no fitting.
				if (page.isDeepLink()) {
					args.putSerializable("custom_page_detail", page);
					extras.putBoolean("deepLink", true);
				} else {
					args.putString("url", page.getUrl());
					args.putString("title", caption);
					args.putBoolean("java_script_enabled", true);
					extras.putString("bundle_key_start_with_fragment_name", WebViewFragment.class.getCanonicalName());
					extras.putString("bundle_key_fragment_title", caption);
				}
				// Both kinds travel nested under one key, target BlankActivity, and use the
				// caption as both title and content description.
				extras.putBundle("bundle_key_start_fragment_with_args", args);
				return new GridLink(caption, BlankActivity.class, extras, null, caption);
			}
		}
		return null;
	}

	/**
	 * The link of a standard menu key, or null when the key is unknown or the profile does not
	 * offer it. Home tiles get an icon.
	 */
	public static GridLink GetLinkForKey(Context context, ResidentProfile profile, MenuItemData item, boolean isHomeTile) {
		final String caption = item.getCaption();
		final Bundle extras = new Bundle();
		Class<?> activityClass = BlankActivity.class;
		Integer icon = null;

		// Keys match case-insensitively because of toLowerCase. Each case either returns null to
		// hide the entry for this profile, returns a finished link, or fills the extras and breaks
		// to the shared return at the end.
		switch (item.getKey().toLowerCase()) {
			case "menu_profile":
				// Profile and payments open their fragments in BlankActivity with a result request
				// code; the profile screen also asks for resident profiles to be included.
				putFragment(extras, ProfileFragment.class.getCanonicalName(), caption, HomeActivity.INTENT_REQUEST_CODE_SETTINGS);
				extras.putBoolean("include_res_profiles", true);
				break;
			case "menu_payments_accounts":
				if (profile.isMaintenanceOnlyPortal()) {
					return null;
				}
				putFragment(extras, PaymentAccountsFragment.class.getCanonicalName(), caption, HomeActivity.INTENT_REQUEST_CODE_PAYMENT);
				break;
			case "menu_wo":
				if (profile.shouldHideMaintenanceRequest()) {
					return null;
				}
				// Work orders open CommonActivity type 0 instead of a fragment, so the request
				// code is stored here directly rather than through putFragment.
				activityClass = CommonActivity.class;
				extras.putInt("bundle_key_common_activity_type", 0);
				extras.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", HomeActivity.INTENT_REQUEST_CODE_REQUEST_WORK_ORDER);
				icon = R.drawable.ic_maintenance;
				break;
			case "menu_concierge_reservations":
				if (profile.shouldHideConcierge()) {
					return null;
				}
				putFragment(extras, ConciergeReservationsFragment.class.getCanonicalName(), caption, HomeActivity.INTENT_REQUEST_CODE_CREATE_RESERVATION);
				icon = R.drawable.ic_concierge_tile;
				break;
			case "menu_concierge_packages":
			// Packages and guests share the concierge check; the key picks the fragment, and
			// passing 0 stores no request code.
			case "menu_concierge_authorized_guests":
				if (profile.shouldHideConcierge()) {
					return null;
				}
				putFragment(extras, (item.getKey().equalsIgnoreCase("menu_concierge_packages") ? ConciergePackagesFragment.class : ConciergeAuthorizedGuestsFragment.class).getCanonicalName(), caption, 0);
				break;
			case "menu_smart_home":
				if (!profile.shouldShowSmartHome()) {
					return null;
				}
				putFragment(extras, SmartHomeFragment.class.getCanonicalName(), caption, 0);
				icon = R.drawable.ic_smart_home;
				break;
			case "menu_property_bulletin_board":
				if (!profile.showBulletinBoard()) {
					return null;
				}
				activityClass = CommonActivity.class;
				// The bulletin board opens CommonActivity type 2 with no request code.
				extras.putInt("bundle_key_common_activity_type", 2);
				icon = R.drawable.ic_bulleting_board;
				break;
			case "menu_property_events":
				if (profile.isStudentGuarantor()) {
					return null;
				}
				putFragment(extras, PropertyEventsFragment.class.getCanonicalName(), caption, 0);
				icon = R.drawable.ic_calendar;
				break;
			case "menu_property_announcements":
				if (profile.isStudentGuarantor()) {
					return null;
				}
				putFragment(extras, PropertyAnnouncementFragment.class.getCanonicalName(), caption, 0);
				icon = R.drawable.ic_megaphone;
				break;
			case "menu_settings_pushnotifications":
				putFragment(extras, PushNotificationSettingsFragment.class.getCanonicalName(), caption, 0);
				break;
			case "menu_property_review":
				if (!profile.showPropertyReview() || profile.hasSubmittedPropertyReview()) {
					return null;
				}
				// Review and feedback return early with no activity or extras, so the listener has
				// to act on them itself. The review link takes its title from a fixed string
				// resource, uses the caption as content description, and gets an icon only as a
				// home tile.
				return new GridLink(context.getString(R.string.menu_property_review), null, null, isHomeTile ? R.drawable.ic_star_filled : null, caption);
			case "menu_give_feedback":
				return new GridLink(caption, null, null, null, context.getString(R.string.acc_id_menu_give_feedback));
			default:
				return null;
		}
		// The icons chosen above are kept only for home tiles, so drawer rows always get null.
		return new GridLink(caption, activityClass, extras, isHomeTile ? icon : null, caption);
	}

	/**
	 * A requestCode of 0 means no result is wanted, so the key is left out rather than stored as
	 * 0.
	 */
	private static void putFragment(Bundle extras, String fragmentName, String title, int requestCode) {
		extras.putString("bundle_key_start_with_fragment_name", fragmentName);
		extras.putString("bundle_key_fragment_title", title);
		if (requestCode != 0) {
			extras.putInt("KEY_START_ACTIVITY_FOR_RESULT_CODE", requestCode);
		}
	}
}
