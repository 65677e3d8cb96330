/*
 * A ProgressBar that uses the platform horizontal style by default, so it draws a filling bar; it
 * has only the layout-inflation constructor.
 */
package com.widget.numberprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The reader's loading progress bar. */
public class NumberProgressBar extends ProgressBar {

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
