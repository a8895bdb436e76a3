package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evremex.systems.rentcafe.resident.firstkey.classes.ResidentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down field: tapping it (or calling showOptionsDialog) lists the options in a dialog, and
 * the chosen one is shown and passed to the listener with its index.
 */
public class IconActionDropDown extends AppCompatTextView {

	public interface OnOptionSelectedListener {
		void onOptionSelected(IconActionDropDown view, String option, int position);
	}

	private final ArrayList<String> mOptions = new ArrayList<>();
	private String mTitle;
	private int mSelectedIndex = -1;
	private OnOptionSelectedListener mListener;

	public IconActionDropDown(Context context) {
		this(context, null);
	}

	public IconActionDropDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(view -> showOptionsDialog());
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setOptions(List<String> options) {
		mOptions.clear();
		mOptions.addAll(options);
		mSelectedIndex = -1;
	}

	/** One option per contact: its name, then its phone number or else its email. */
	public void setObjects(ArrayList<ResidentContact> contacts) {
		final ArrayList<String> options = new ArrayList<>();
		for (ResidentContact contact : contacts) {
			options.add(contact.getName() + "\n" + (contact.getPhoneNumber().length() > 0 ? contact.getPhoneNumber() : contact.getEmail()));
		}
		setOptions(options);
	}

	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		mListener = listener;
	}

	public void selectOption(String option) {
		mSelectedIndex = mOptions.indexOf(option);
	}

	/** Selects by index; an index outside the options clears the selection. */
	public void selectOption(int position) {
		mSelectedIndex = position >= 0 && position < mOptions.size() ? position : -1;
	}

	/** The selected option, or null. */
	public String getSelectedOption() {
		return mSelectedIndex >= 0 ? mOptions.get(mSelectedIndex) : null;
	}

	public void showOptionsDialog() {
		new AlertDialog.Builder(getContext())
				.setTitle(mTitle)
				.setSingleChoiceItems(mOptions.toArray(new String[0]), mSelectedIndex, (dialog, which) -> {
					dialog.dismiss();
					onOptionSelected(which, mOptions.get(which), this);
				})
				.show();
	}

	/** Selects the option, shows it and tells the listener. */
	public void onOptionSelected(int position, String value, View view) {
		selectOption(position);
		setText(value);
		if (mListener != null) {
			mListener.onOptionSelected(this, value, position);
		}
	}
}
