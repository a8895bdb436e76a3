/*
 * Builds a bare WebView in code, sets it up from the arguments Bundle that newInstance fills, and
 * loads the URL in onCreateView. The title is put on the support action bar in onResume, so it is
 * applied again each time the fragment comes back to the front. One flag drives both overview mode
 * and wide viewport. The optional script goes to a WebViewClient, which runs it whenever a page
 * finishes.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Shows a web page under the given title. The page is fitted to the screen when asked (photos),
 * JavaScript runs when asked, and the given script runs once the page has loaded.
 */
public class WebViewFragment extends Fragment {

	/**
	 * CustomNavigationView.GetCustomPageLinkForId writes "url", "title" and "java_script_enabled"
	 * as the same literal strings, so renaming any of these keys breaks those custom page links.
	 */
	private static final String ARG_URL = "url";
	private static final String ARG_TITLE = "title";
	private static final String ARG_FIT_TO_SCREEN = "fit_to_screen";
	private static final String ARG_JAVA_SCRIPT_ENABLED = "java_script_enabled";
	private static final String ARG_JAVA_SCRIPT = "java_script";

	/**
	 * Keeping the values in the fragment's arguments rather than in fields lets the system
	 * recreate the fragment with the same settings.
	 */
	public static WebViewFragment newInstance(String url, String title, boolean fitToScreen, boolean javaScriptEnabled, String javaScript) {
		final WebViewFragment fragment = new WebViewFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putString(ARG_TITLE, title);
		args.putBoolean(ARG_FIT_TO_SCREEN, fitToScreen);
		args.putBoolean(ARG_JAVA_SCRIPT_ENABLED, javaScriptEnabled);
		args.putString(ARG_JAVA_SCRIPT, javaScript);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = requireArguments();
		// Defaults to the empty string, so a missing script (custom page links never set one)
		// makes the length check below skip evaluation instead of failing on null.
		final String javaScript = args.getString(ARG_JAVA_SCRIPT, "");
		final WebView webView = new WebView(getContext());
		// Both settings follow the same flag, so a page is zoomed out to its full width only when
		// fitting was requested.
		webView.getSettings().setLoadWithOverviewMode(args.getBoolean(ARG_FIT_TO_SCREEN));
		webView.getSettings().setUseWideViewPort(args.getBoolean(ARG_FIT_TO_SCREEN));
		webView.getSettings().setJavaScriptEnabled(args.getBoolean(ARG_JAVA_SCRIPT_ENABLED));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished fires for every page that finishes, including later navigations
				// inside the view, so the script runs again after each one.
				if (javaScript.length() > 0) {
					view.evaluateJavascript(javaScript, null);
				}
			}
		});
		webView.loadUrl(args.getString(ARG_URL));
		return webView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cast requires an AppCompatActivity host. The action bar can still be absent, and
		// then the title is not set; turning off the custom view lets the plain title show.
		final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setTitle(requireArguments().getString(ARG_TITLE));
		}
	}
}
