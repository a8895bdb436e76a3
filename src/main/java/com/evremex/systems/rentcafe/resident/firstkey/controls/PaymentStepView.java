package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The steps of a flow in a row, the current one in bold.
 */
public class PaymentStepView extends LinearLayout {

	private int mSelectedIndex = 0;

	public PaymentStepView(Context context) {
		this(context, null);
	}

	public PaymentStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setLabels(String[] labels) {
		removeAllViews();
		for (String label : labels) {
			final TextView step = new TextView(getContext());
			step.setText(label);
			step.setGravity(Gravity.CENTER);
			step.setPadding(8, 16, 8, 16);
			addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setSelectedIndex(mSelectedIndex);
	}

	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			final TextView step = (TextView) getChildAt(i);
			step.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
			step.setSelected(i == index);
		}
	}
}
