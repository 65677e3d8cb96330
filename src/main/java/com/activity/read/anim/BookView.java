/*
 * ImageView whose two constructors both force FIT_XY. An image set in code or inflated from XML is
 * therefore stretched to the view's bounds, ignoring its aspect ratio.
 */
package com.activity.read.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A book's cover on the shelf, drawn to fill its frame.
 */
public class BookView extends ImageView {

	public BookView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}
}
