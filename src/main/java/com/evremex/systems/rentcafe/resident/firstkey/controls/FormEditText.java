package com.evremex.systems.rentcafe.resident.firstkey.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

/**
 * A titled text field (TextInputLayout with its EditText) that checks its value with rules. The
 * validation mode is a set of flags: when the text changes, when the field loses focus, and when
 * validate() is called; 0 never checks.
 */
public class FormEditText extends LinearLayout {

	public static final int VALIDATE_ON_CHANGE = 1;
	public static final int VALIDATE_ON_FOCUS_LOST = 2;
	public static final int VALIDATE_ON_SUBMIT = 4;

	/** A check of the field; it shows its own error on the field and returns whether it passed. */
	public interface ValidationRule {
		boolean validate(FormEditText control);
	}

	private final TextInputLayout mTextLayout;
	private final TextInputEditText mEditText;
	private final ArrayList<ValidationRule> mRules = new ArrayList<>();
	private int mValidationMode = 0;

	public FormEditText(Context context) {
		this(context, null);
	}

	public FormEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTextLayout = new TextInputLayout(context);
		mEditText = new TextInputEditText(mTextLayout.getContext());
		mTextLayout.addView(mEditText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mTextLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		final TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
		mTextLayout.setHint(attributes.getText(0));
		attributes.recycle();

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((mValidationMode & VALIDATE_ON_CHANGE) != 0) {
					runRules();
				}
			}
		});
		mEditText.setOnFocusChangeListener((view, hasFocus) -> {
			if (!hasFocus && (mValidationMode & VALIDATE_ON_FOCUS_LOST) != 0) {
				runRules();
			}
		});
	}

	public void setTitle(String title) {
		mTextLayout.setHint(title);
	}

	public void setHintColor(int color) {
		mTextLayout.setDefaultHintTextColor(ColorStateList.valueOf(color));
	}

	public EditText getEditText() {
		return mEditText;
	}

	public TextInputLayout getTextLayout() {
		return mTextLayout;
	}

	public String getValue() {
		return mEditText.getText() == null ? "" : mEditText.getText().toString();
	}

	public void setValue(CharSequence value) {
		mEditText.setText(value);
	}

	/** A read-only field still delivers taps to the EditText's click listener, or to this view's own when it has one. */
	public void setEditable(boolean editable) {
		mEditText.setFocusable(editable);
		mEditText.setFocusableInTouchMode(editable);
		mEditText.setCursorVisible(editable);
	}

	/** Disables the field; this view itself stays enabled, so its own click listener still takes taps. */
	@Override
	public void setEnabled(boolean enabled) {
		mTextLayout.setEnabled(enabled);
		mEditText.setEnabled(enabled);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !mEditText.isFocusable() && hasOnClickListeners();
	}

	public void setValidationMode(int validationMode) {
		mValidationMode = validationMode;
	}

	public void addValidationRule(ValidationRule rule) {
		mRules.add(rule);
	}

	/** Runs every rule (when the mode checks on submit); true when all of them pass. */
	public boolean validate() {
		return (mValidationMode & VALIDATE_ON_SUBMIT) == 0 || runRules();
	}

	private boolean runRules() {
		boolean valid = true;
		for (ValidationRule rule : mRules) {
			valid &= rule.validate(this);
		}
		return valid;
	}
}
