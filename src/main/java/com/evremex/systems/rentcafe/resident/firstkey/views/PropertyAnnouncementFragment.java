/*
 * Builds a scrolling, padded vertical container in code, then starts a background task whose
 * success callback appends a bold title and an HTML-rendered description for each announcement.
 * The subclass reuses mContainer, mTask and addAnnouncement and swaps the task by overriding
 * load(). A timeout logs the user out; other failures show a dialog, and a certificate error
 * offers a retry through load().
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PropertyAnnouncementsGetWs;

/**
 * The property's announcements, opened from a home tile or the drawer (in BlankActivity, under its
 * title): each title and text, loaded as the home screen's pop-up loads them.
 */
public class PropertyAnnouncementFragment extends Fragment {

	/**
	 * Package-visible so the popup subclass can add its action buttons to it.
	 */
	LinearLayout mContainer;
	/**
	 * Whatever task load() started last; onDestroyView cancels it.
	 */
	AsyncTask<Void, Void, Void> mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ScrollView scrollView = new ScrollView(getContext());
		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.VERTICAL);
		final int margin = getResources().getDimensionPixelSize(R.dimen.margin_extra);
		mContainer.setPadding(margin, margin, margin, margin);
		scrollView.addView(mContainer);

		// The container is new on each view creation, so reloading here cannot duplicate entries.
		load();
		return scrollView;
	}

	@Override
	public void onDestroyView() {
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so results never reach
		// the discarded container. mTask is always set here because onCreateView calls load().
		mTask.cancel(true);
		super.onDestroyView();
	}

	/** Starts the task that loads and shows the announcements. */
	void load() {
		mTask = new AnnouncementsGetTask();
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Adds the announcement's title and text. */
	void addAnnouncement(PropertyAnnouncement announcement) {
		// Each title has twice the margin above it and one margin below, which separates
		// consecutive announcements.
		final int margin = getResources().getDimensionPixelSize(R.dimen.margin);
		final TextView title = new TextView(getContext());
		title.setText(announcement.getTitle());
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(0, margin * 2, 0, margin);
		mContainer.addView(title);

		final TextView description = new TextView(getContext());
		description.setText(Common.fromHtml(announcement.getDescription()));
		mContainer.addView(description);
	}

	/** Loads all the property's announcements (not only pop-ups), leaving them unseen. */
	private class AnnouncementsGetTask extends AsyncTask<Void, Void, Void> {

		private final PropertyAnnouncementsGetWs mWebService = new PropertyAnnouncementsGetWs();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.getPropertyAnnouncements(getActivity(), false);
			} catch (RentCafeResidentException e) {
				mWebService.setErrorMessage(e.getMessage());
				cancel(true);
			} catch (RentCafeCertificateException e) {
				mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception e) {
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Detached: there is no context left for dialogs or views.
			if (getActivity() == null) {
				return;
			}
			// A timeout is checked before the error message, so it logs out instead of showing a
			// dialog.
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
				Common.timeoutLogout(getActivity());
				return;
			}
			if (mWebService.getErrorMessage().length() > 0) {
				Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage());
				return;
			}

			for (PropertyAnnouncement announcement : mWebService.getAnnouncements()) {
				addAnnouncement(announcement);
			}
		}

		@Override
		protected void onCancelled() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				// load() is the overridable method, so a retry restarts the task of the subclass
				// in use.
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> load()).show();
			} else {
				// Falls back to the general error text when the failure recorded no message, such
				// as an unexpected exception.
				Common.createInformationDialog(getActivity(), "", mWebService.getErrorMessage().length() > 0 ? mWebService.getErrorMessage() : getString(R.string.err_msg_general));
			}
		}
	}
}
