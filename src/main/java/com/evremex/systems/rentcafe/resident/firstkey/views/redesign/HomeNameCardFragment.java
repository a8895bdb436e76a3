package com.evremex.systems.rentcafe.resident.firstkey.views.redesign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;

import com.evremex.systems.rentcafe.resident.firstkey.R;
import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentProfile;
import com.evremex.systems.rentcafe.resident.firstkey.controls.IconActionDropDown;
import com.evremex.systems.rentcafe.resident.firstkey.data.ProfilePhotoTable;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Common;
import com.evremex.systems.rentcafe.resident.firstkey.utils.Formatter;

import java.io.File;
import java.util.Arrays;

/**
 * The home screen's card of the resident: photo, name and balance. Tapping the photo takes a new
 * one with the camera or picks one from the album; HomeActivity stores it and reports it back.
 */
public class HomeNameCardFragment extends Fragment implements HomeActivity.HomeActivityListener {

	private ImageView mPhotoImage;
	private TextView mNameText;
	private TextView mBalanceText;
	private View mBalanceProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_home_name_card, container, false);
		mPhotoImage = view.findViewById(R.id.img_fragment_home_name_card_photo);
		mNameText = view.findViewById(R.id.lbl_fragment_home_name_card_name);
		mBalanceText = view.findViewById(R.id.lbl_fragment_home_name_card_balance);
		mBalanceProgress = view.findViewById(R.id.progress_fragment_home_name_card_balance);
		mPhotoImage.setOnClickListener(v -> choosePhoto());
		showProfile();
		return view;
	}

	@Override
	public void OnEvent(int eventId, Bundle data) {
		if (getActivity() == null || mNameText == null) {
			return;
		}
		if (eventId == HomeActivity.EVENT_PROFILE_UPDATED || eventId == HomeActivity.EVENT_PAYMENT_INFO_LOADED) {
			showProfile();
		} else if (eventId == HomeActivity.EVENT_PAYMENT_INFO_REQUEST_START) {
			mBalanceProgress.setVisibility(View.VISIBLE);
		} else if (eventId == HomeActivity.EVENT_PAYMENT_INFO_REQUEST_END) {
			mBalanceProgress.setVisibility(View.GONE);
		}
	}

	private void showProfile() {
		final ResidentProfile profile = Common.getResidentProfile(getActivity());
		mNameText.setText(profile.getFullName());
		mBalanceText.setText(profile.isPaymentInfoTaskCompleted() ? getString(R.string.name_card_balance, Formatter.getCurrencyFormatter(profile.getCurrencyCode()).format(profile.getAccountBalance())) : "");

		final ProfilePhotoTable table = new ProfilePhotoTable(getActivity());
		table.open();
		final String photo = table.getProfilePhoto(getActivity().getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE).getString(getString(R.string.pref_key_username), ""));
		table.close();
		if (photo != null) {
			final int size = getResources().getDimensionPixelSize(R.dimen.button_height_2_extra_large);
			final RoundedBitmapDrawable drawable = Common.decodeRoundedBitmap(getActivity(), getResources(), photo, size, size);
			if (drawable != null) {
				drawable.setCircular(true);
				mPhotoImage.setImageDrawable(drawable);
			}
		}
	}

	/** Camera results come back to HomeActivity as request 200, album results as 100. */
	private void choosePhoto() {
		final IconActionDropDown dropDown = new IconActionDropDown(getActivity());
		dropDown.setTitle(getString(R.string.name_card_photo));
		dropDown.setOptions(Arrays.asList(getString(R.string.name_card_camera), getString(R.string.name_card_album)));
		dropDown.setOnOptionSelectedListener((view, option, position) -> {
			if (!(getActivity() instanceof HomeActivity)) {
				return;
			}
			final HomeActivity activity = (HomeActivity) getActivity();
			try {
				if (position == 0) {
					final File file = File.createTempFile("Profile", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
					final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file));
					activity.setProfilePhotoPath(file.getAbsolutePath());
					activity.startActivityForResult(intent, 200);
				} else {
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					activity.startActivityForResult(intent, 100);
				}
			} catch (Exception e) {
				Common.logException(e);
			}
		});
		dropDown.showOptionsDialog();
	}
}
