/*
 * Extends the announcement screen to also show the inspection form notice, work orders awaiting a
 * rating and the property review prompt, added as local announcements after the server's pop-up
 * announcements. One background task calls up to three services, and every failure is recorded on
 * the announcements service so onCancelled has one place to look. Entries whose event type is not
 * General get a button that returns that type to HomeActivity and closes the host activity.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.PropertyAnnouncement;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.HomeActivity;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.InspectionInfoGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.PropertyAnnouncementsGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.RequestRatingGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.WebServiceUtil;

import java.util.ArrayList;

/**
 * The announcements that pop up after sign-in (in BlankActivity): the property's new pop-up
 * announcements, the inspection form, work orders waiting for a rating and the property review.
 * Starting the rating or the review returns its event type to HomeActivity, which opens it.
 */
public class PropertyAnnouncementPopupFragment extends PropertyAnnouncementFragment {

	/**
	 * Overridden because the base class starts its own private task; this starts the popup task,
	 * and the base retry dialog also reaches it.
	 */
	@Override
	void load() {
		mTask = new AnnouncementsGetTask();
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showAnnouncements(ArrayList<PropertyAnnouncement> announcements) {
		for (PropertyAnnouncement announcement : announcements) {
			addAnnouncement(announcement);

			// General entries, including the inspection notice, get no button; only rating and
			// review entries have one.
			if (announcement.getEventType() != PropertyAnnouncement.AnnouncementEventType.General) {
				final Button action = new Button(getContext());
				action.setText(R.string.announcement_action);
				action.setOnClickListener(view -> {
					// The enum is passed as its name string under HomeActivity's key.
					getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(HomeActivity.BUNDLE_KEY_ANNOUNCEMENT_TYPE, announcement.getEventType().name()));
					getActivity().finish();
				});
				mContainer.addView(action);
			}
		}
	}

	/** Loads the pop-up announcements (marking them seen), the inspection state and the work orders to rate. */
	private class AnnouncementsGetTask extends AsyncTask<Void, Void, Void> {

		private final PropertyAnnouncementsGetWs mAnnouncementsWs = new PropertyAnnouncementsGetWs();
		private final InspectionInfoGetWs mInspectionWs = new InspectionInfoGetWs();
		private final RequestRatingGetWs mRatingWs = new RequestRatingGetWs();
		/**
		 * Read when the task is constructed on the main thread, before doInBackground uses it.
		 */
		private final ResidentProfile mProfile = Common.getResidentProfile(getActivity());

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mAnnouncementsWs.setIsForPopUps(true);
				// Pop-up mode: the existing comment above the task notes this marks them seen,
				// unlike the base screen.
				mAnnouncementsWs.getPropertyAnnouncements(getActivity(), true);
				mInspectionWs.getInspectionFormInfo(getActivity());
				// The rating service is called only for profiles using work order rating.
				if (mProfile.isUsingWorkOrderRating()) {
					mRatingWs.getMaintenanceForRating(getActivity());
				}
			} catch (RentCafeResidentException e) {
				// Whichever call threw, the error lands on mAnnouncementsWs, the only service
				// onCancelled checks.
				mAnnouncementsWs.setErrorMessage(e.getMessage());
				cancel(true);
			} catch (RentCafeCertificateException e) {
				mAnnouncementsWs.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
				cancel(true);
			} catch (Exception e) {
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (getActivity() == null) {
				return;
			}
			// Services are checked in order; the first timeout or error message ends the loop, and
			// nothing is shown.
			for (WebServiceUtil ws : new WebServiceUtil[] { mAnnouncementsWs, mInspectionWs, mRatingWs }) {
				if (ws.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
					Common.timeoutLogout(getActivity());
					return;
				}
				if (ws.getErrorMessage().length() > 0) {
					Common.createInformationDialog(getActivity(), "", ws.getErrorMessage());
					return;
				}
			}

			// Copied so the locally built entries are not added to the service's own list.
			final ArrayList<PropertyAnnouncement> announcements = new ArrayList<>(mAnnouncementsWs.getAnnouncements());
			if (mInspectionWs.showAnnouncement()) {
				announcements.add(announcement(R.string.inspection_announcement_title, R.string.inspection_announcement_message, PropertyAnnouncement.AnnouncementEventType.General));
			}
			if (!mRatingWs.getRequests().isEmpty()) {
				announcements.add(announcement(R.string.wo_rating_title, R.string.wo_rating_announcement, PropertyAnnouncement.AnnouncementEventType.WoRating));
			}
			// The review prompt appears only while the review is enabled and not yet submitted.
			if (mProfile.showPropertyReview() && !mProfile.hasSubmittedPropertyReview()) {
				announcements.add(announcement(R.string.property_review_title, R.string.property_review_message, PropertyAnnouncement.AnnouncementEventType.PropertyReview));
			}
			showAnnouncements(announcements);
		}

		@Override
		protected void onCancelled() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mAnnouncementsWs.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
				// The retry reruns all three requests, not only the one that failed.
				Common.getInvalidCertificateAlertDialog(getActivity(), () -> load()).show();
			} else {
				Common.createInformationDialog(getActivity(), "", mAnnouncementsWs.getErrorMessage().length() > 0 ? mAnnouncementsWs.getErrorMessage() : getString(R.string.err_msg_general));
			}
		}

		/**
		 * Builds a local announcement from string resources; only the title, description and event
		 * type are set.
		 */
		private PropertyAnnouncement announcement(int title, int description, PropertyAnnouncement.AnnouncementEventType eventType) {
			final PropertyAnnouncement announcement = new PropertyAnnouncement();
			announcement.setTitle(getString(title));
			announcement.setDescription(getString(description));
			announcement.setEventType(eventType);
			return announcement;
		}
	}
}
