/*
 * Configures a NumberPicker for years by passing fixed numbers to its constructor.
 */
package com.solritro.android;

import android.content.Context;
import android.util.AttributeSet;

public class YearNumberPicker extends NumberPicker
{

	public YearNumberPicker(Context context, AttributeSet attrs) {
    	super(context, attrs, 80, 1900, 2100, 2010);
	}
}
