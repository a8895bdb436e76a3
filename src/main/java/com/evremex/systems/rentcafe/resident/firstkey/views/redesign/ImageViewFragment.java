/*
 * Shows a swipeable pager of images passed in the fragment arguments, either as bitmaps or as
 * URLs, with an optional content description. onCreate reads the arguments into fields and
 * onCreateView chooses the adapter, preferring bitmaps when both are given. With neither, the
 * pager is left without an adapter.
 */
package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.controls.ImageSwiperAdapter;

import java.util.ArrayList;

public class ImageViewFragment extends Fragment {
    //region Static Keys
    public static final String BUNDLE_KEY_IMAGE_URLS = "image_urls";
    public static final String BUNDLE_KEY_IMAGE_BITMAPS = "image_bitmaps";
    public static final String BUNDLE_KEY_CONTENT_DESC = "image_content_description";
    //endregion

    //region Properties
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ArrayList<Bitmap> mImageBitmaps = new ArrayList<>();
    private String mContentDescription;
    private ImageSwiperAdapter mSwipeAdapter;
    //endregion

    //region Constructor
    public ImageViewFragment() {
    }

    /**
     * Sets only the URL list; bitmaps or a content description must be put into the arguments by
     * the caller under the other keys.
     */
    public static ImageViewFragment newInstance(ArrayList<String> imageUrls) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_IMAGE_URLS, imageUrls);
        ImageViewFragment fragment = new ImageViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_KEY_IMAGE_URLS)) {
                // Replaces the default empty list only when the key is present, so absent keys
                // leave empty lists.
                mImageUrls = (ArrayList<String>) getArguments().getSerializable(BUNDLE_KEY_IMAGE_URLS);
            }

            if (getArguments().containsKey(BUNDLE_KEY_IMAGE_BITMAPS)) {
                mImageBitmaps = (ArrayList<Bitmap>) getArguments().getSerializable(BUNDLE_KEY_IMAGE_BITMAPS);
            }

            if (getArguments().containsKey(BUNDLE_KEY_CONTENT_DESC)) {
                mContentDescription = getArguments().getString(BUNDLE_KEY_CONTENT_DESC);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view, container, false);

        // Bitmaps take precedence over URLs when both lists are non-empty.
        if (mImageBitmaps.size() > 0) {
            mSwipeAdapter = new ImageSwiperAdapter(mImageBitmaps, mContentDescription, false);
        } else if (mImageUrls.size() > 0) {
            mSwipeAdapter = new ImageSwiperAdapter(mImageUrls, mContentDescription);
        }

        // With no images the adapter stays null and the pager shows nothing.
        if (mSwipeAdapter != null) {
            ViewPager viewPager = view.findViewById(R.id.pager_fragment_image_view_content);
            viewPager.setAdapter(mSwipeAdapter);
        }

        return view;
    }

    //endregion

}
