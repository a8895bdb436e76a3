package com.evremex.systems.rentcafe.resident.firstkey.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.Photo;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;

import java.util.ArrayList;

/**
 * Shows a request's photos full size, one a page, starting with the tapped one.
 */
public class PhotoFragment extends Fragment {
	private static final String BUNDLE_KEY_PHOTOS = "bundle_key_photos";
	private static final String BUNDLE_KEY_INDEX = "bundle_key_photo_index";

	public static PhotoFragment newInstance(ArrayList<Photo> photos, int index) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_KEY_PHOTOS, photos);
		args.putInt(BUNDLE_KEY_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_photo, container, false);
		@SuppressWarnings("unchecked")
		final ArrayList<Photo> photos = (ArrayList<Photo>) getArguments().getSerializable(BUNDLE_KEY_PHOTOS);
		final int size = getResources().getDisplayMetrics().widthPixels;

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setContentDescription(getString(R.string.photos));
				String encodedPhoto = photos.get(position).getEncodedPhotoString();
				if (encodedPhoto != null && encodedPhoto.length() > 0) {
					imageView.setImageBitmap(Common.decodeBitmap(getActivity(), encodedPhoto, size, size));
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		pager.setCurrentItem(getArguments().getInt(BUNDLE_KEY_INDEX));
		return pager;
	}
}
