/*
 * Shows a list of single-line texts one at a time, flipping between them every three seconds.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/** A one-line banner that shows its texts in turn. */
public class MarqueeView extends ViewFlipper {

	public MarqueeView(Context context) {
		super(context);
	}

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTexts(List<String> texts) {
		// Flipping stops and the old views are removed first, so calling setTexts again replaces
		// the list instead of adding to it.
		stopFlipping();
		removeAllViews();
		for (String text : texts) {
			TextView textView = new TextView(getContext());
			textView.setSingleLine(true);
			textView.setText(text);
			addView(textView);
		}
		// A single text stays still, and an empty list leaves the view blank.
		if (texts.size() > 1) {
			setFlipInterval(3000);
			startFlipping();
		}
	}
}
