/*
 * Decodes a request's base64 photos into bitmaps sized to the screen width and shows them in a
 * swipeable pager. Photos with no encoded data are skipped, so the starting page is recomputed
 * from the requested index.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.controls.ImageSwiperAdapter;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.util.ArrayList;

/**
 * Shows a request's photos (those held as base64) full size, starting with the tapped one.
 */
public class PhotoFragment extends Fragment {

	/**
	 * The index counts positions in the full photo list, including photos without encoded data.
	 */
	public static PhotoFragment newInstance(ArrayList<Photo> photos, int index) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putSerializable("bundle_key_photos", photos);
		args.putInt("bundle_key_photo_index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_photo, container, false);
		ArrayList<Photo> photos = (ArrayList<Photo>) getArguments().getSerializable("bundle_key_photos");
		int index = getArguments().getInt("bundle_key_photo_index");
		// The screen width is used for both target dimensions passed to decodeBitmap.
		int size = getResources().getDisplayMetrics().widthPixels;

		ArrayList<Bitmap> bitmaps = new ArrayList<>();
		int current = 0;
		for (int i = 0; i < photos.size(); i++) {
			String encodedPhoto = photos.get(i).getEncodedPhotoString();
			if (encodedPhoto != null && encodedPhoto.length() > 0) {
				// Counts the shown photos before the tapped one. For example, with [empty, b, c]
				// and index 2, current becomes 1, which is c's page. If the tapped photo itself is
				// empty, the pager opens on the next shown photo.
				current += i < index ? 1 : 0;
				bitmaps.add(Common.decodeBitmap(getActivity(), encodedPhoto, size, size));
			}
		}
		pager.setAdapter(new ImageSwiperAdapter(bitmaps, getString(R.string.photos), false));
		// Set after the adapter, so the position refers to the bitmaps just supplied.
		pager.setCurrentItem(current);
		return pager;
	}
}
