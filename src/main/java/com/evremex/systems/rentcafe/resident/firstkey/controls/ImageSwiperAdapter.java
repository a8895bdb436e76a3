/*
 * Serves ViewPager pages that each show one image, either from bitmaps already in memory or from
 * URLs fetched on a background thread. The constructor decides which list is set and the other
 * stays null, and getCount and instantiateItem read whichever list is set. Only URL pages can open
 * the full-screen viewer, and only when a fragment was set before the page was built. A tap builds
 * an intent for BlankActivity that carries ImageViewFragment's name, the URL list and the resident
 * profile.
 */
package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.views.BlankActivity;
import com.evremex.systems.rentcafe.resident.firstkey.views.redesign.ImageViewFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Pages of images, from bitmaps or from URLs loaded in the background. With a host fragment set,
 * tapping a URL image opens the images full screen (ImageViewFragment).
 */
public class ImageSwiperAdapter extends PagerAdapter {

	/**
	 * Exactly one of the two lists is non-null, chosen by the constructor.
	 */
	private final ArrayList<Bitmap> mBitmaps;
	private final ArrayList<String> mUrls;
	private final String mContentDescription;
	/**
	 * The bitmap constructor takes this flag, but its pages never open full screen, because that
	 * also needs mUrls.
	 */
	private final boolean mOpensFullScreen;
	/**
	 * Read when each page is built, so pages built before setFragment have no tap action.
	 */
	private Fragment mFragment;

	public ImageSwiperAdapter(ArrayList<Bitmap> bitmaps, String contentDescription, boolean opensFullScreen) {
		mBitmaps = bitmaps;
		mUrls = null;
		mContentDescription = contentDescription;
		mOpensFullScreen = opensFullScreen;
	}

	public ImageSwiperAdapter(ArrayList<String> urls, String contentDescription) {
		mBitmaps = null;
		mUrls = urls;
		mContentDescription = contentDescription;
		mOpensFullScreen = true;
	}

	/** The fragment that opens the full-screen viewer when an image is tapped. */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}

	@Override
	public int getCount() {
		// Reads whichever list the constructor set.
		return mBitmaps != null ? mBitmaps.size() : mUrls.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// Each page's key object is its ImageView, so a view matches only itself.
		return view == object;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		final ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setContentDescription(mContentDescription);
		if (mBitmaps != null) {
			imageView.setImageBitmap(mBitmaps.get(position));
		} else {
			// Runs on the thread pool, so pages fetch at the same time; the default serial
			// executor would load them one by one. The page stays empty until its image arrives.
			new ImageLoadTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mUrls.get(position));
		}
		// Requires the URL list, so for example a bitmap adapter built with opensFullScreen true
		// still gets no tap action.
		if (mOpensFullScreen && mFragment != null && mUrls != null) {
			imageView.setOnClickListener(view -> openFullScreen());
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Removes the same ImageView that instantiateItem returned.
		container.removeView((View) object);
	}

	private void openFullScreen() {
		final Bundle args = new Bundle();
		// Passes the whole URL list and the content description to the viewer.
		args.putSerializable(ImageViewFragment.BUNDLE_KEY_IMAGE_URLS, mUrls);
		args.putString(ImageViewFragment.BUNDLE_KEY_CONTENT_DESC, mContentDescription);
		final Intent intent = new Intent(mFragment.getActivity(), BlankActivity.class);
		// These extras give BlankActivity the class name of the fragment to start, the fragment's
		// arguments, and the resident profile.
		intent.putExtra("bundle_key_start_with_fragment_name", ImageViewFragment.class.getCanonicalName());
		intent.putExtra("bundle_key_start_fragment_with_args", args);
		intent.putExtra("bundle_key_selected_profile", Common.getResidentProfile(mFragment.getActivity()));
		mFragment.startActivity(intent);
	}

	/** Loads one image from its URL into the page. */
	private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * The task is static, so it holds only this page's view and not the adapter.
		 */
		private final ImageView mImageView;

		ImageLoadTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// try-with-resources closes the stream whether or not decoding works; decodeStream
			// returns null for data it cannot decode.
			try (InputStream in = new URL(urls[0]).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				// Network or decode errors are logged and give null, so a bad URL leaves its page
				// blank instead of failing.
				Common.logException(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves the page empty.
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
