package com.solritro.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A minus button, the value and a plus button. The value stays between minimum and maximum.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * The current value; read directly by AddBootle.
	 */
	public int value;

	private final int minimum;
	private final int maximum;
	private final TextView valueText;

	/**
	 * Used by layouts: values from 0 to 999, starting at 1.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 60, 0, 999, 1);
	}

	/**
	 * width is the width in pixels of the value; minimum, maximum and start bound and set it.
	 */
	public NumberPicker(Context context, AttributeSet attrs, int width, int minimum, int maximum, int start) {
		super(context, attrs);
		this.minimum = minimum;
		this.maximum = maximum;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		Button moins = new Button(context);
		moins.setText("-");
		moins.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValue(value - 1);
			}
		});
		addView(moins);

		valueText = new TextView(context);
		valueText.setWidth(width);
		valueText.setGravity(Gravity.CENTER);
		addView(valueText);

		Button plus = new Button(context);
		plus.setText("+");
		plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValue(value + 1);
			}
		});
		addView(plus);

		setValue(start);
	}

	/**
	 * Sets the value, brought back within minimum and maximum, and shows it.
	 */
	public void setValue(int newValue) {
		value = Math.max(minimum, Math.min(maximum, newValue));
		valueText.setText(String.valueOf(value));
	}
}
