package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of step labels (e.g. amenity, options, verify); the current step is bold and enabled,
 * the others greyed out.
 */
public class PaymentStepView extends LinearLayout
{
	public PaymentStepView(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setLabels(String[] labels)
	{
		removeAllViews();
		for (String label : labels)
		{
			TextView step = new TextView(getContext());
			step.setText(label);
			step.setGravity(Gravity.CENTER);
			addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setSelectedIndex(int index)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			TextView step = (TextView) getChildAt(i);
			step.setEnabled(i == index);
			step.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
		}
	}
}
