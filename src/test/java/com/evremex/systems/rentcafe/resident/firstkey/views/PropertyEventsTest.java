/*
 * Robolectric tests of the property events screen, opened in BlankActivity with
 * PropertyEventsFragment as its start fragment after a signed-in user is set up against a
 * StubServer that setUp starts and tearDown stops. A home-screen widget is created before the
 * activity, so the widget's event label can be read after the events load. setUp blocks until the
 * first pager page lists three events. The tests then compare the week and month tabs with counts
 * derived from today's date, and check the widget text, a refresh after the sign-in has expired,
 * the date strip and the calendar intent.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import static com.evremex.systems.rentcafe.resident.firstkey.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.TestServer;
import com.evremex.systems.rentcafe.resident.firstkey.utils.WidgetProvider;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import stub.StubServer;

/** The events screen as its tile opens it (BlankActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PropertyEventsTest {
	private StubServer mServer;
	private ActivityController<BlankActivity> mController;
	private BlankActivity mActivity;
	private ViewPager mPager;
	private int mWidgetId;

	@Before
	public void setUp() throws Exception {
		mServer = TestServer.start();
		TestServer.signIn(RuntimeEnvironment.getApplication());
		// Created before the activity starts, so the widget's views already exist under this id
		// when the first test reads lbl_widget_event through Robolectric's shadow
		// AppWidgetManager.
		mWidgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(WidgetProvider.class, R.layout.widget_layout);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlankActivity.class)
				.putExtra("bundle_key_start_with_fragment_name", PropertyEventsFragment.class.getCanonicalName());
		// setup() drives the activity through create, start and resume, so the fragment is
		// attached and has begun loading when this returns.
		mController = Robolectric.buildActivity(BlankActivity.class, intent).setup();
		mActivity = mController.get();
		mPager = mActivity.findViewById(R.id.pager_fragment_events_content);
		// page(0) returns null until the pager has added a page, so the wait can poll safely; the
		// three events are the ones the other tests treat as 0, 2 and 40 days from today.
		waitUntil(() -> page(0) != null && page(0).getAdapter().getItemCount() == 3);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The pager's page views in the order it added them. */
	private RecyclerView page(int child) {
		// Measuring and laying out on every call lets the ViewPager create and attach the page
		// views it needs before they are looked up.
		mPager.measure(0, 0);
		mPager.layout(0, 0, 1080, 1920);
		// A negative index counts from the end, so page(-1) is the page added most recently; an
		// index past the end gives null.
		if (child < 0) {
			child += mPager.getChildCount();
		}
		return child < mPager.getChildCount() ? (RecyclerView) mPager.getChildAt(child) : null;
	}

	/**
	 * Counts the day offsets that fall in the same value of field as today. For weeks it also
	 * requires an offset under seven days; for months it requires the same year. Example: on the
	 * 10th, offsets 0, 2 and 40 give 2 for MONTH; on the 30th, +2 lands in the next month and
	 * gives 1. Week results depend on the default locale's first day of the week.
	 */
	private static int inThis(int field, int... days) {
		int count = 0;
		for (int day : days) {
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_YEAR, day);
			count += date.get(field) == Calendar.getInstance().get(field)
					&& (field == Calendar.WEEK_OF_YEAR ? Math.abs(day) < 7 : date.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void listsAllThisWeeksAndThisMonthsEvents() {
		TabLayout tabs = mActivity.findViewById(R.id.tab_fragment_events_links);
		assertEquals(3, tabs.getTabCount());
		assertEquals(mActivity.getString(R.string.property_events_week), tabs.getTabAt(1).getText().toString());
		assertEquals(inThis(Calendar.WEEK_OF_YEAR, 0, 2, 40), page(1).getAdapter().getItemCount());
		mPager.setCurrentItem(2);
		// Selecting tab 2 makes the pager add the month page last, which is why it is read with
		// page(-1) rather than page(2).
		assertEquals(inThis(Calendar.MONTH, 0, 2, 40), page(-1).getAdapter().getItemCount());
		TextView widgetEvent = shadowOf(AppWidgetManager.getInstance(mActivity)).getViewFor(mWidgetId).findViewById(R.id.lbl_widget_event);
		assertTrue(widgetEvent.getText().toString().endsWith("Movie night in the lounge. Vote for the film."));
	}

	@Test
	public void aRefreshThatTimesOutLeavesNoStaleRowsToScroll() throws Exception {
		RecyclerView all = page(0);
		all.measure(0, 0);
		// A 50 px tall list binds only a few rows, so scrolling later shows whether the adapter
		// still holds rows beyond them.
		all.layout(0, 0, 1080, 50);
		TestServer.signIn(mActivity, TestServer.USERNAME, "expired");
		// Restarting with the expired sign-in triggers a refresh that fails and finishes the
		// activity.
		mController.pause().stop().restart();
		waitUntil(() -> mActivity.isFinishing());
		// The page is looked up again because the view held before the restart may not be the one
		// the pager now holds.
		all = (RecyclerView) mPager.getChildAt(0);
		all.measure(0, 0);
		all.layout(0, 0, 1080, 50);
		// After a 1000 px scroll no child rows may remain, meaning the failed refresh emptied the
		// list instead of keeping the old rows.
		all.scrollBy(0, 1000);
		assertEquals(0, all.getChildCount());
	}

	@Test
	public void aDayOfTheDateStripShowsItsEvents() {
		mPager.setCurrentItem(2);
		ViewGroup days = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.container_fragment_events_header)).getChildAt(0);
		// Tapping the strip's child at index 40 on the month tab must bring the pager back to its
		// first page.
		days.getChildAt(40).performClick();
		assertEquals(0, mPager.getCurrentItem());
	}

	@Test
	public void addsAnEventToTheCalendar() {
		RecyclerView all = page(0);
		all.measure(0, 0);
		all.layout(0, 0, 1080, 1920);
		// Row 0 of the first page must exist after the layout above, or
		// findViewHolderForAdapterPosition returns null.
		all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_list_item_event_calendar).performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// ACTION_EDIT with the event item MIME type and the beginTime and endTime extras is the
		// standard Android calendar insert intent; end after begin confirms both times were
		// filled.
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertTrue(intent.getStringExtra("description").contains("Movie night"));
		assertTrue(intent.getLongExtra("endTime", 0) > intent.getLongExtra("beginTime", 0));
	}
}
