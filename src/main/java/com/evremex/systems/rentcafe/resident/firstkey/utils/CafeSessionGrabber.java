package com.evremex.systems.rentcafe.resident.firstkey.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.evremex.systems.rentcafe.resident.firstkey.webservices.CafeSessionGetWs;
import com.evremex.systems.rentcafe.resident.firstkey.webservices.WebServiceUtil;

/**
 * Opens the web session of the selected resident profile in the background and keeps it as a
 * cookie of the server, for the portal's web pages. Restarted whenever the profile changes.
 */
public class CafeSessionGrabber {

	private static final CafeSessionGrabber INSTANCE = new CafeSessionGrabber();

	private int mResidentIndex = 0;
	private SessionTask mTask;

	public static CafeSessionGrabber getInstance() {
		return INSTANCE;
	}

	/** The index of the selected profile among the user's profiles. */
	public void setResidentIndex(int residentIndex) {
		mResidentIndex = residentIndex;
	}

	public void start(Activity activity) {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new SessionTask(activity.getApplicationContext(), mResidentIndex);
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class SessionTask extends AsyncTask<Void, Void, Void> {

		private final CafeSessionGetWs mWebService = new CafeSessionGetWs();
		private final Context mContext;
		private final int mResidentIndex;

		SessionTask(Context context, int residentIndex) {
			mContext = context;
			mResidentIndex = residentIndex;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mWebService.getSession(mContext, mResidentIndex);
			} catch (Exception e) {
				Common.logException(e);
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mWebService.getErrorMessage().length() == 0 && mWebService.getSessionId().length() > 0) {
				CookieManager.getInstance().setCookie(WebServiceUtil.getUSUrl(), "SessionId=" + mWebService.getSessionId());
			}
		}
	}
}
