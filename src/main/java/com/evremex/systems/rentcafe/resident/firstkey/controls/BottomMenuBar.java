package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bar at the bottom of a screen: the screen's narrative (one line; a tap shows it whole in a
 * dialog) and an action button, hidden until a screen that gives it something to do shows it.
 */
public class BottomMenuBar extends LinearLayout {

	private final TextView mNarrativeTextView;
	private final ImageButton mActionButton;

	public BottomMenuBar(Context context) {
		this(context, null);
	}

	public BottomMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mNarrativeTextView = new TextView(context);
		mNarrativeTextView.setMaxLines(1);
		mNarrativeTextView.setPadding(16, 16, 16, 16);
		mNarrativeTextView.setVisibility(View.GONE);
		mNarrativeTextView.setOnClickListener(v -> showNarrativeDialog());
		addView(mNarrativeTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mActionButton = new ImageButton(context);
		mActionButton.setImageResource(android.R.drawable.ic_input_add);
		mActionButton.setVisibility(View.GONE);
		addView(mActionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public View getActionButton() {
		return mActionButton;
	}

	/** Shows the text; an empty text hides the narrative. */
	public void setNarrativeText(String narrative) {
		mNarrativeTextView.setText(narrative);
		mNarrativeTextView.setVisibility(narrative == null || narrative.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void showNarrativeDialog() {
		new AlertDialog.Builder(getContext())
				.setMessage(mNarrativeTextView.getText())
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
