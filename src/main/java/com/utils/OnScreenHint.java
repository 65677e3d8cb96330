/*
 * Shows a text hint in its own full-screen, non-focusable, non-touchable toast-type window through
 * WindowManager. makeText builds an instance and inflates the message layout, show adds the view,
 * and cancel removes it. setText can change the message whether or not the hint is showing.
 * addView and removeView are synchronized on the instance, so a remove followed by a re-add does
 * not interleave with another call.
 */
package com.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenranex.shucheng.R;

public class OnScreenHint
{
	private final WindowManager windowManager;

	private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	View hintView;

	/**
	 * Static and set by every constructor; makeText reads it for the bottom margin only after
	 * constructing its instance, so the value is set before use.
	 */
	static int hintMargin;

	public OnScreenHint(Context context)
	{
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		hintMargin = context.getResources().getDimensionPixelSize(R.dimen.float_window_margin);
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 2131296380;
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		layoutParams.setTitle("OnScreenHint");
	}

	public void show()
	{
		if (hintView == null)
		{
			// hintView is set by makeText, so an instance from the bare constructor cannot be
			// shown.
			throw new RuntimeException("setView must have been called");
		}
		addView();
	}

	public void cancel()
	{
		removeView();
	}

	public static OnScreenHint makeText(Context context, CharSequence text, int duration)
	{
		OnScreenHint result = new OnScreenHint(context);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = hintMargin;
		View v = inflate.inflate(R.layout.custom_toast_view, null);
		RelativeLayout mLayout =(RelativeLayout) v.findViewById(R.id.custom_toast_layout);
		
		// The full-screen window holds this inner layout, and these params place it at the bottom
		// centre.
		mLayout.setLayoutParams(params);
		TextView tv = (TextView) v.findViewById(R.id.message);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		tv.setText(builder);
		
		result.hintView = v;

		return result;
	}

	// Changes the text
	public void setText(CharSequence s)
	{
		if (hintView == null)
		{
			throw new RuntimeException("This OnScreenHint was not created with OnScreenHint.makeText()");
		}
		TextView tv = (TextView) hintView.findViewById(R.id.message);
		if (tv == null)
		{
			throw new RuntimeException("This OnScreenHint was not created with OnScreenHint.makeText()");
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(s);

		tv.setText(builder);
	}

	private synchronized void addView()
	{
		try
		{
			// Removing first lets show be called again without adding the same view twice.
			removeView();
			windowManager.addView(hintView, layoutParams);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private synchronized void removeView()
	{
		try
		{
			// removeView fails if the view is not attached, and the empty catch makes cancel a
			// no-op in that case.
			if (hintView != null)
			{
				windowManager.removeView(hintView);
			}
		}
		catch (Exception e)
		{
		}
	}
}
